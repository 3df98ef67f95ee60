/*
 * Adapts a NewHope public key decoded from an X.509 SubjectPublicKeyInfo to the JCA PublicKey
 * interface. The decoded parameters are its only state. getEncoded re-encodes them, while equals
 * and hashCode both work on the raw public data, so keys with equal bytes match and hash alike.
 * The field is transient, so default Java serialization leaves it out.
 */
package app.keys;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.pqc.crypto.newhope.NHPublicKeyParameters;
import org.bouncycastle.pqc.crypto.util.PublicKeyFactory;
import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

public final class EncodedPublicKey implements Key, PublicKey {
    public final transient NHPublicKeyParameters keyInfo;

    public EncodedPublicKey(SubjectPublicKeyInfo mpi) throws IOException {
        // Throws ClassCastException if the decoder returns anything other than NHPublicKeyParameters.
        // IOException from decoding reaches the caller.
        this.keyInfo = (NHPublicKeyParameters) PublicKeyFactory.createKey(mpi);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof EncodedPublicKey)) {
            EncodedPublicKey encodedPublicKey = (EncodedPublicKey) obj;
            // Compares array content, so two instances decoded from identical bytes are equal;
            // keys of any other class never match, even with the same bytes.
            return Arrays.equals(org.bouncycastle.util.Arrays.clone(this.keyInfo.getPubData()), org.bouncycastle.util.Arrays.clone(encodedPublicKey.keyInfo.getPubData()));
        }
        return false;
    }

    @Override // java.security.Key
    public final String getAlgorithm() {
        return "NH";
    }

    @Override // java.security.Key
    public final byte[] getEncoded() {
        try {
            // Builds a fresh SubjectPublicKeyInfo on each call, so every call returns a new array.
            return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(this.keyInfo).getEncoded();
        } catch (IOException unused) {
            // Returns null when re-encoding throws IOException, so callers must check the result.
            return null;
        }
    }

    @Override // java.security.Key
    public final String getFormat() {
        return "X.509";
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Hashes the public data's content, matching the content comparison in equals.
        return org.bouncycastle.util.Arrays.hashCode(org.bouncycastle.util.Arrays.clone(this.keyInfo.getPubData()));
    }
}
