/*
 * Holds its own copy of a byte array as cipher parameters, so later edits to the source array
 * don't reach it.
 */
package app.blob;

import org.bouncycastle.crypto.CipherParameters;

public final class CopiedBytes implements CipherParameters {
    public final byte[] copy;

    public CopiedBytes(byte[] src) {
        this.copy = new byte[src.length];
        System.arraycopy(src, 0, this.copy, 0, src.length);
    }
}
