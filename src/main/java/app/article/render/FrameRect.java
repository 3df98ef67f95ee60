/*
 * A mutable box for a media frame on a page. Only childIndex is fixed; the four float fields are
 * public so that other code can move or resize the frame in place after it is built.
 */
package app.article.render;

/**
 * Place of one media item (image, video or audio) on a book page. childIndex points into the
 * page's children; left/top/width/height are page coordinates in px and may be refitted once the
 * media file is known (DownloadCallback centres the fitted picture inside the frame).
 */
public final class FrameRect {
    public final int childIndex;
    public float left;
    public float top;
    public float width;
    public float height;

    public FrameRect(int childIndex, int left, float top, int width, int height) {
        this.childIndex = childIndex;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
