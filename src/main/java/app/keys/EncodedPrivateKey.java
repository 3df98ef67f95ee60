/*
 * Adapts a NewHope private key decoded from a PKCS#8 PrivateKeyInfo to the JCA PrivateKey
 * interface. It keeps the info's attribute set so that getEncoded can rebuild the structure with
 * those attributes. Equality and hash code both depend on the secret key data alone.
 */
package app.keys;

import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.pqc.crypto.newhope.NHPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.util.PrivateKeyFactory;
import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Arrays;

public final class EncodedPrivateKey implements Key, PrivateKey {
    /**
     * Both fields are transient, so default Java serialization does not carry the key.
     */
    public final transient ASN1Set params;
    public final transient NHPrivateKeyParameters keyInfo;

    public EncodedPrivateKey(PrivateKeyInfo kpi) throws IOException {
        this.params = kpi.getAttributes();
        // A decoded key of another type makes this cast throw ClassCastException; decoding's
        // IOException goes to the caller.
        this.keyInfo = (NHPrivateKeyParameters) PrivateKeyFactory.createKey(kpi);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof EncodedPrivateKey)) {
            return false;
        }
        EncodedPrivateKey other = (EncodedPrivateKey) obj;
        // Arrays.equals compares content, so two keys decoded separately from the same bytes are
        // equal even with different attributes.
        return Arrays.equals(org.bouncycastle.util.Arrays.clone(this.keyInfo.getSecData()), org.bouncycastle.util.Arrays.clone(other.keyInfo.getSecData()));
    }

    @Override
    public final String getAlgorithm() {
        return "NH";
    }

    @Override
    public final byte[] getEncoded() {
        try {
            // An encoding failure yields null rather than an exception, so callers must check the
            // result.
            return PrivateKeyInfoFactory.createPrivateKeyInfo(this.keyInfo, this.params).getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final int hashCode() {
        return org.bouncycastle.util.Arrays.hashCode(org.bouncycastle.util.Arrays.clone(this.keyInfo.getSecData()));
    }
}
