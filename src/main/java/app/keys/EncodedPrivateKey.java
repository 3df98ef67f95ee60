package app.keys;

import app.anim.AnimatorXmlUtils;
import app.asn1.KeyAttributes;
import app.nh.NhPrivateParams;
import app.pkcs8.PrivateKeyData;
import app.util.ArrayUtils;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Arrays;

/**
 * Both fields are transient, so default Java serialization does not write them.
 */
public final class EncodedPrivateKey implements Key, PrivateKey {
    public final transient KeyAttributes params;
    public final transient NhPrivateParams keyInfo;

    public EncodedPrivateKey(PrivateKeyData kpi) throws IOException {
        this.params = kpi.attributes;
        // Throws ClassCastException if the converted parameters are not NhPrivateParams.
        this.keyInfo = (NhPrivateParams) AnimatorXmlUtils.toPrivateKeyParams(kpi);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof EncodedPrivateKey)) {
            return false;
        }
        EncodedPrivateKey other = (EncodedPrivateKey) obj;
        // Equality and hashCode use only the key data, not params, so keys that differ only in
        // attributes compare equal and hash the same.
        return Arrays.equals(ArrayUtils.copyArray(this.keyInfo.data), ArrayUtils.copyArray(other.keyInfo.data));
    }

    @Override
    public final String getAlgorithm() {
        return "NH";
    }

    @Override
    public final byte[] getEncoded() {
        try {
            return AnimatorXmlUtils.toPrivateKeyInfo(this.keyInfo, this.params).getEncoded();
        } catch (IOException e) {
            // Returns null instead of throwing when encoding fails.
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final int hashCode() {
        return ArrayUtils.hashArray(ArrayUtils.copyArray(this.keyInfo.data));
    }
}
