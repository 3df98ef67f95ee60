/*
 * Computes HmacSHA1 signatures from one lazily created shared Mac prototype. Each call clones the
 * prototype and initialises its own copy with the given key. lock guards the one-time creation of
 * the prototype.
 */
package app.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSigner {
    public static Mac sharedMac;

    /**
     * 为指定消息计算HmacSHA1签名。
     *
     * @param kSecret 密钥。
     * @param canonicalString 符合标准的签名串。
     * @return 签名结果。
     */
    public static byte[] hmacSha1(final byte[] kSecret,
            final byte[] canonicalString) {
        try {
            if (sharedMac == null) {
                synchronized (lock) {
                    if (sharedMac == null) {
                        sharedMac = Mac.getInstance("HmacSHA1");
                    }
                }
            }
            Mac mac;
            try {
                // Cloning gives each call a separate Mac, so concurrent callers never init or
                // doFinal the same instance. Providers that cannot clone fall back to a new
                // instance.
                mac = (Mac) sharedMac.clone();
            } catch (CloneNotSupportedException e) {
                mac = Mac.getInstance("HmacSHA1");
            }
            mac.init(new SecretKeySpec(kSecret, "HmacSHA1"));
            return mac.doFinal(canonicalString);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Unsupported algorithm: HmacSHA1");
        } catch (InvalidKeyException e) {
            throw new RuntimeException("key must not be null");
        }
    }

    public static final Object lock = new Object();

}
