package app.load;

import app.callback.CouponCallback;

/**
 * One bitmap asked of BitmapLoader: the picture or video, its known size, the size wanted and
 * who is told when it is ready.
 */
public final class LoadRequest {
    public final boolean isVideo;
    public final String path;
    public final int origWidth;
    public final int origHeight;
    public final int reqWidth;
    public final int reqHeight;
    public final CouponCallback callback;
    public final Object[] extras;

    public LoadRequest(boolean isVideo, String path, int origWidth, int origHeight, int reqWidth, int reqHeight, CouponCallback callback, Object[] extras) {
        this.isVideo = isVideo;
        this.path = path;
        this.origWidth = origWidth;
        this.origHeight = origHeight;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.callback = callback;
        this.extras = extras;
    }

    /** The cache key, path_width_height. */
    public final String key() {
        return path + '_' + reqWidth + '_' + reqHeight;
    }

    @Override
    public String toString() {
        return key();
    }
}
