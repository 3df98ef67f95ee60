/*
 * Lets a host expose its vertical scroll offset and accept redraw requests.
 */
package app.doodle.sticker;

public interface ScrollHost {

    int getScrollY();

    void invalidate();
}
