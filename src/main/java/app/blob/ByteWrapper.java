/*
 * Holds a caller's byte array as cipher parameters, keeping that same array rather than a copy.
 */
package app.blob;

import org.bouncycastle.crypto.CipherParameters;

public final class ByteWrapper implements CipherParameters {
    public final byte[] payload;

    public ByteWrapper(byte[] data) {
        this.payload = data;
    }
}
