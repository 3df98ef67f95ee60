/*
 * Tracks several rectangles together with a lazily created CropBounds. setRotatedBounds measures
 * an input rectangle after rotating it about its centre, stores that size at the origin in bounds,
 * passes arrowBounds, bounds and baseSize to StickerMath.layoutInside, and snapshots bounds in
 * lastBounds. setViewportSize resets arrowBounds to the full size, sets viewport to the upper 80%
 * of the height, and recentres a non-empty bounds there. A single Matrix is reused for each
 * rotation.
 */
package progress.spinner;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import app.doodle.sticker.StickerDefaults;
import app.doodle.sticker.StickerMath;

public final class CropState {

    public final RectF arrowBounds = new RectF();

    public final RectF lastBounds = new RectF();

    public CropBounds config;

    public final RectF bounds = new RectF();

    public final RectF arcBounds = new RectF();

    public final RectF viewport = new RectF();

    public boolean running = false;
    public boolean needsUpdate = true;
    public boolean rotating = false;

    public final Matrix rotationMatrix;

    public CropState() {
        rotationMatrix = new Matrix();
        new Path();
    }

    /**
     * The first call creates the CropBounds, and later calls return that same object.
     */
    public final CropBounds getConfig() {
        if (config == null) {
            StickerDefaults.getInstance();

            CropBounds bounds = null;
            config = bounds;
            config = new CropBounds();
        }
        return config;
    }

    public final void setRotatedBounds(RectF insetBounds, float angle) {
        RectF rotatedBounds = new RectF();

        Matrix matrix = rotationMatrix;
        // Mapping the rectangle after rotating it about its own centre yields the axis-aligned box
        // that encloses it; for example, 100 by 50 at 90 degrees gives 50 by 100.
        matrix.setRotate(angle, insetBounds.centerX(), insetBounds.centerY());
        matrix.mapRect(rotatedBounds, insetBounds);

        float width = rotatedBounds.width();
        float height = rotatedBounds.height();

        boolean updated = true;
        // Set on every call, whatever the angle.
        needsUpdate = updated;

        // Only the size is kept, placed at the origin; setViewportSize later moves bounds to the
        // viewport centre.
        this.bounds.set(0f, 0f, width,  height);

        StickerMath.layoutInside(arrowBounds, this.bounds, getConfig().baseSize);

        lastBounds.set(this.bounds);
    }

    public final void setViewportSize(float width, float height) {
        arrowBounds.set(0f, 0f, width, height);

        RectF bounds = viewport;
        // Full width but 80% of the height: a 1000 by 2000 size gives 0,0 to 1000,1600.
        bounds.set(0f, 0f, width, height * 0.8f);

        RectF rectF = this.bounds;

        // An empty bounds, such as before any setRotatedBounds call, is left where it is.
        if (!rectF.isEmpty()) {
            Matrix tempMatrix = StickerMath.tempMatrix;

            // Center the current bounds inside the viewport.
            float centerX = (float) bounds.centerX();
            float centerY = (float) bounds.centerY();
            // Offsets by the difference between the centres. For example, viewport centre (500,
            // 800) and bounds 0,0 to 200,100 (centre 100, 50) shift bounds by (400, 750) to
            // 400,750 to 600,850.
            rectF.offset(centerX - rectF.centerX(), centerY - rectF.centerY());
            lastBounds.set(rectF);
        }
    }
}
