/*
 * Pairs a private copy of a byte array with a CopiedBytes source as cipher parameters; the source
 * itself is kept by reference, not copied.
 */
package app.blob;

import org.bouncycastle.crypto.CipherParameters;

public final class WrappedBytes implements CipherParameters {
    public final byte[] copy;
    public final CipherParameters source;

    public WrappedBytes(CopiedBytes src, byte[] data) {
        this.copy = new byte[data.length];
        this.source = src;
        System.arraycopy(data, 0, this.copy, 0, data.length);
    }
}
