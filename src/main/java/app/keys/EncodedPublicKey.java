package app.keys;

import app.anim.AnimatorXmlUtils;
import app.decode.PublicKeyDecoder;
import app.nh.NhPublicParams;
import app.util.ArrayUtils;
import app.x509.PublicKeyData;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * keyInfo is transient, so default Java serialization does not write it.
 */
public final class EncodedPublicKey implements Key, PublicKey {
    public final transient NhPublicParams keyInfo;

    public EncodedPublicKey(PublicKeyData mpi) throws IOException {
        // Throws ClassCastException if the decoder returns anything other than NhPublicParams.
        // IOException from decoding reaches the caller.
        this.keyInfo = (NhPublicParams) PublicKeyDecoder.decode(mpi);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof EncodedPublicKey)) {
            EncodedPublicKey encodedPublicKey = (EncodedPublicKey) obj;
            // Equality compares only the key data bytes, and hashCode hashes the same bytes, which
            // keeps the two consistent.
            return Arrays.equals(ArrayUtils.copyBytes(this.keyInfo.data), ArrayUtils.copyBytes(encodedPublicKey.keyInfo.data));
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
            return AnimatorXmlUtils.toPublicKeyInfo(this.keyInfo).getEncoded();
        } catch (IOException unused) {
            // Returns null instead of throwing when encoding fails.
            return null;
        }
    }

    @Override // java.security.Key
    public final String getFormat() {
        return "X.509";
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return ArrayUtils.hashBytes(ArrayUtils.copyBytes(this.keyInfo.data));
    }
}
