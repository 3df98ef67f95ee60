/*
 * Drives up to four scroller animations together on a PhotoView's animMatrix, one frame per
 * postOnAnimation, and applies the matrix after each frame. Each scroller reports an absolute
 * position, so the runner keeps the last position of each and posts only the difference to the
 * matrix. The caller sets running and posts the runner. It reposts itself while any scroller
 * moves; once all have stopped, it lets alignRect start a correcting move and keeps going for that
 * move.
 */
package photo;

import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;
import android.widget.Scroller;

import com.obvetro.widget.zoom.PhotoView;

/**
 * Plays the animations of a PhotoView one frame per post: the zoom (scales times 10000 on
 * scaleScroller), the snap of the rotation, the move that brings the picture back inside the view
 * and the fling. When all have finished, the picture is brought back from any over-scroll.
 */
public final class FlingRunner implements Runnable {
    public final PhotoView photoView;
    public final Scroller scaleScroller;
    public final Scroller rotateScroller;
    public final Scroller translateScroller;
    public final OverScroller flingScroller;
    public boolean running;
    public int lastX;
    public int lastY;
    public int lastTranslateX;
    public int lastTranslateY;
    public int lastDegrees;

    public FlingRunner(PhotoView photoView) {
        this.photoView = photoView;
        // One DecelerateInterpolator is shared by all four scrollers, so every animation eases out
        // the same way.
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        scaleScroller = new Scroller(photoView.getContext(), interpolator);
        rotateScroller = new Scroller(photoView.getContext(), interpolator);
        translateScroller = new Scroller(photoView.getContext(), interpolator);
        flingScroller = new OverScroller(photoView.getContext(), interpolator);
    }

    public void startTranslate(int dx, int dy) {
        // The translate scroller always starts at 0,0, so the last seen position is reset to
        // match. A stale value would add a jump to the first frame.
        lastTranslateX = 0;
        lastTranslateY = 0;
        translateScroller.startScroll(0, 0, dx, dy, photoView.animDuration);
    }

    public void stop() {
        // The pending callback is removed first, so a queued frame cannot run after the scrollers
        // are aborted.
        photoView.removeCallbacks(this);
        scaleScroller.abortAnimation();
        rotateScroller.abortAnimation();
        translateScroller.abortAnimation();
        flingScroller.abortAnimation();
        running = false;
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        boolean active = false;
        if (scaleScroller.computeScrollOffset()) {
            // The scroller carries the scale as an int times 10000, so 12500 means 1.25. With
            // currentScale 1.0 the factor is 1.25; on the next frame at 15000 it is 1.5 / 1.25 =
            // 1.2. Each postScale therefore adds only the step since the last frame.
            float scale = scaleScroller.getCurrX() / 10000.0f;
            float factor = scale / photoView.currentScale;
            photoView.currentScale = scale;
            photoView.animMatrix.postScale(factor, factor, photoView.scaleCenter.x, photoView.scaleCenter.y);
            active = true;
        }
        if (rotateScroller.computeScrollOffset()) {
            // lastDegrees is the rotation the matrix already holds.
            int degrees = rotateScroller.getCurrX();
            photoView.animMatrix.postRotate(degrees - lastDegrees, photoView.rotateCenter.x, photoView.rotateCenter.y);
            lastDegrees = degrees;
            active = true;
        }
        if (translateScroller.computeScrollOffset()) {
            int x = translateScroller.getCurrX();
            int y = translateScroller.getCurrY();
            photoView.animMatrix.postTranslate(x - lastTranslateX, y - lastTranslateY);
            lastTranslateX = x;
            lastTranslateY = y;
            active = true;
        }
        if (flingScroller.computeScrollOffset()) {
            int x = flingScroller.getCurrX();
            int y = flingScroller.getCurrY();
            photoView.animMatrix.postTranslate(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
            active = true;
        }
        // The matrix is applied on every frame, including the last one, where no scroller moved.
        photoView.applyMatrix();
        if (active) {
            photoView.postOnAnimation(this);
            return;
        }
        running = false;
        // A fling may end past an edge; the picture then slides back inside.
        photoView.alignRect(photoView.imageRect);
        // The translate scroller had finished before alignRect ran. If it is running now,
        // alignRect started a move, and the runner goes on for it.
        if (!translateScroller.isFinished()) {
            running = true;
            photoView.postOnAnimation(this);
        }
    }
}
