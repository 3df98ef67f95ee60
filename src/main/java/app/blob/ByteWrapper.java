package app.blob;

import app.crypto.CipherParams;

public final class ByteWrapper implements CipherParams {
    public final byte[] payload;

    /**
     * The caller's array is kept as is, so later changes to data show through payload.
     */
    public ByteWrapper(byte[] data) {
        this.payload = data;
    }
}
