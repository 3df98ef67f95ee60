/*
 * Holds the geometry and drawing state of an editable picture. contentRect is the whole bitmap in
 * view coordinates, bounds is the kept part, and rotation turns both about the centre of bounds.
 * setSize fits the bitmap into the view the first time and only recentres it afterwards. scaleBy
 * zooms content, bounds, stickers and frames together, commitClip turns a clip window into new
 * bounds, and setFlipped rotates stickers and frames. The draw methods clip to the rotated bounds
 * and paint the selected item last, outside the clip. The matrix field is scratch that each method
 * overwrites before use.
 */
package app.doodle.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import app.common.CommonUtils;
import progress.spinner.CropState;

import com.obvetro.widget.doodle.PictureEditView;
import com.obvetro.widget.doodle.StickerView;

import java.util.ArrayList;
import java.util.Iterator;

public final class CropRegion {
    /**
     * The whole bitmap as laid out in the view, before rotation; getScale divides its width by the
     * bitmap width.
     */
    public final RectF contentRect;
    /**
     * The kept part of the picture, before rotation; rotation pivots on its centre, and drawing
     * clips to its rotated box.
     */
    public final RectF bounds;
    /**
     * Scratch result of mapping bounds, or contentRect while the cropper runs, through the
     * rotation, which is then handed to canvas.clipRect.
     */
    public final RectF clipRect;
    public final RectF targetRect;
    public final Paint strokePaint;
    public final Paint erasePaint;
    public final Path clipPath;
    public final CropState cropper;
    /**
     * The view size as (0,0,width,height), written by setSize.
     */
    public final RectF sizeRect;
    /**
     * Sticker views that are not selected; selectSticker removes a sticker from this list while it
     * is selected, and releaseSticker adds it back.
     */
    public final ArrayList stickers;
    /**
     * BaseStickerView instances; the one with showMenu set is drawn last and without the clip.
     */
    public final ArrayList frames;
    public final ArrayList items;
    public final ArrayList texts;
    public final ArrayList shapes;
    public final ArrayList marks;
    /** Every stroke in drawing order, for undo; each is also in the list of its mode. */
    public final ArrayList<BrushStroke> history = new ArrayList<>();
    public final ArrayList<BrushStroke> doodles = new ArrayList<>();
    public final ArrayList<BrushStroke> mosaics = new ArrayList<>();
    public final ArrayList<BrushStroke> erasers = new ArrayList<>();
    /**
     * Shared scratch matrix; every method sets it fully before mapping, so no value carries over
     * between calls.
     */
    public final Matrix matrix;
    public Bitmap sourceBitmap;
    /**
     * A downscaled copy of sourceBitmap, built once by ensureMosaicBitmap.
     */
    public Bitmap mosaicBitmap;
    public Paint mosaicPaint;
    public Paint clipPaint;
    public boolean visible;
    /**
     * Degrees the picture is turned about the centre of bounds.
     */
    public float rotation;
    /**
     * Angle that setFlipped applies when flipping back; in CLIP mode setSize also passes it to
     * cropper.setRotatedBounds.
     */
    public float savedRotation;
    /** Rotation saved when clipping starts; cancelling the clip restores it. */
    public float backupRotation;
    /** Edges of the clip frame being dragged, as a code for GeometryUtil.mapCode; 0 when none. */
    public int activeEdges;
    /** Set when the clip is cancelled, so the image is fitted back on the next layout. */
    public boolean resetting;
    public boolean cropping;
    public boolean locked;
    public CropMode tool;
    public boolean flipped;
    /**
     * Set once setSize has fitted the bitmap; later calls only recentre it.
     */
    public boolean boundsSet;
    public int index;
    public float zoom;
    /**
     * The sticker being edited; it is kept out of stickers and drawn after them.
     */
    public Transformable selectedSticker;

    public CropRegion() {
        super();
        this.zoom = 0.0f;
        this.visible = true;
        this.rotation = 0.0f;
        this.savedRotation = 0.0f;
        this.cropping = false;
        this.locked = false;
        this.clipPath = new Path();
        this.cropper = new CropState();
        this.tool = CropMode.NONE;
        this.flipped = false;
        this.sizeRect = new RectF();
        this.boundsSet = false;
        this.stickers = new ArrayList();
        this.frames = new ArrayList();
        this.items = new ArrayList();
        this.texts = new ArrayList();
        this.shapes = new ArrayList();
        this.marks = new ArrayList();
        this.matrix = new Matrix();
        this.contentRect = new RectF();
        this.bounds = new RectF();
        this.clipRect = new RectF();
        this.targetRect = new RectF();
        if (CropRegion.this.tool == CropMode.CLIP) {
            if (CropRegion.this.clipPaint == null) {
                final Paint paint = this.clipPaint = new Paint(1);
                paint.setColor(-872415232);
                paint.setStyle(Style.FILL);
            }
        }

        this.clipPath.setFillType(FillType.WINDING);
        this.strokePaint = new Paint(1);
        this.strokePaint.setStyle(Style.STROKE);
        this.strokePaint.setStrokeWidth(StickerDefaults.getInstance().thinWidth);
        this.strokePaint.setColor(-65536);
        this.strokePaint.setPathEffect(new CornerPathEffect(StickerDefaults.getInstance().thinWidth));
        this.strokePaint.setStrokeCap(Cap.ROUND);
        this.strokePaint.setStrokeJoin(Join.ROUND);
        this.erasePaint = new Paint();
        this.erasePaint.setAlpha(0);
        this.erasePaint.setFilterBitmap(false);
        this.erasePaint.setXfermode(
            new PorterDuffXfermode(Mode.SRC_OUT));
        this.erasePaint.setAntiAlias(true);
        this.erasePaint.setDither(true);
        this.erasePaint.setStyle(Style.STROKE);
        this.erasePaint.setStrokeJoin(Join.ROUND);
        this.erasePaint.setStrokeWidth(StickerDefaults.getInstance().thinWidth);
    }

    /**
     * Shifts the cropper's bounds by (left, top), turns the result back by -rotation about the
     * centre of bounds, and adds the movement of its centre to left and top. At rotation 0 the
     * matrix is identity, the shift is zero, and the result is (left, top, getScale(), 0).
     */
    public final CropTransform getItemBounds(float left, float top) {
        RectF frame = this.cropper.bounds;
        RectF bounds = new RectF(frame);
        bounds.offset(left, top);
        Matrix matrix = this.matrix;
        matrix.setRotate(-rotation, this.bounds.centerX(), this.bounds.centerY());
        RectF rect = this.bounds;
        matrix.mapRect(rect, bounds);
        return
            new CropTransform(
            left + (float) (rect.centerX() - bounds.centerX()),
            top + (float) (rect.centerY() - bounds.centerY()),
            (float) this.getScale(), this.rotation);
    }

    /**
     * Compares frames by reference, so exceptView keeps its state; passing null hides the menu on
     * every frame.
     */
    public final void hideMenusExcept(BaseStickerView exceptView) {
        final Iterator iterator = this.frames.iterator();

        while (iterator.hasNext()) {
            final BaseStickerView frame = (BaseStickerView) iterator.next();

            if (frame != exceptView) {
                frame.setShowMenu(false);
            }
        }
    }

    /**
     * Returns the displayed width over the bitmap width; a 1000 px bitmap shown 500 wide gives
     * 0.5. Returns 0 when the bitmap is missing or recycled.
     */
    public final float getScale() {
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            return this.contentRect.width() * 1.0F /
                (float) this.sourceBitmap.getWidth();
        }
        return 0.0F;
    }

    /**
     * Acts only in MOSAIC mode and only while no mosaic bitmap exists, so the copy is built once
     * per bitmap.
     */
    public final void ensureMosaicBitmap() {
        if (this.mosaicBitmap == null && this.sourceBitmap != null &&
            tool == CropMode.MOSAIC) {
            // Width is bitmap width / 30, rounded and capped at 25; height follows the aspect
            // ratio of that value, and both are then raised to at least 8. A 3000x2000 bitmap
            // gives 25x17, and a 120x80 bitmap gives 4x3, which becomes 8x8.
            int size =
                Math.min(25, Math.round((float) this.sourceBitmap.getWidth() / 30.0F));
            int height =
                Math.round(size * 1.0F / (float) this.sourceBitmap.getWidth() *
                    (float) this.sourceBitmap.getHeight());

            size = Math.max(size, 8);
            height = Math.max(height, 8);
            if (this.mosaicPaint == null) {
                final Paint paint = this.mosaicPaint = new Paint(1);
                paint.setFilterBitmap(false);
                paint.setXfermode(
                    new PorterDuffXfermode(Mode.SRC_IN));
            }
            // Passing false to createScaledBitmap turns off filtering, so each cell keeps a picked
            // source pixel instead of an average.
            this.mosaicBitmap =
                Bitmap.createScaledBitmap
                    (this.sourceBitmap, size, height, false);
        }
    }

    /**
     * Null is ignored, and the cast means any Transformable that is not a StickerView throws. A
     * sticker not in editing goes back into stickers without duplicates and stops being the
     * selection. A sticker in editing has editing turned off and its edit frame dropped; its
     * host's region is then asked to release it again, which takes the first branch because
     * editing is now false.
     */
    public final void releaseSticker(Transformable sticker) {
        if (sticker != null) {
            final StickerView view = (StickerView) sticker;

            if (!view.editing) {
                if (!this.stickers.contains(sticker)) {
                    this.stickers.add(sticker);
                }

                if (this.selectedSticker == sticker) {
                    this.selectedSticker = null;
                }
            } else {
                if (view.editing) {
                    view.editing = false;
                    view.editFrame = null;
                    view.invalidate();
                    ScrollHost host = view.host;
                    if (host != null) {
                        PictureEditView editView = (PictureEditView) host;
                        editView.cropRegion.releaseSticker(view);
                        editView.invalidate();
                    }
                }

            }
        }
    }

    /**
     * Releases the current selection first. An editing sticker then becomes the selection and
     * leaves stickers. A sticker not yet editing is only told to beginEditing, and selectedSticker
     * is not set here. Null is ignored.
     */
    public final void selectSticker(Transformable sticker) {
        if (sticker != null) {
            this.releaseSticker(this.selectedSticker);
            if (((StickerView) sticker).editing) {
                this.selectedSticker = sticker;
                ArrayList stickers = this.stickers;

                stickers.remove(sticker);
            } else {
                ((StickerView) sticker).beginEditing();
            }
        }
    }

    /**
     * A sticker just added to the editor starts selected.
     */
    public final void onStickerAdded(Transformable sticker) {
        if (sticker != null) {
            this.selectSticker(sticker);
        }
    }

    /**
     * Makes the clip window (cropper.bounds, in view coordinates of a view scrolled by scrollX,
     * scrollY) the new bounds. The window is turned back by the rotation; then contentRect and
     * bounds move so that turning about the new bounds' centre leaves the picture where it is.
     */
    public final void commitClip(float scrollX, float scrollY) {
        RectF window = new RectF(this.cropper.bounds);
        window.offset(scrollX, scrollY);
        RectF clip = new RectF();
        Matrix matrix = this.matrix;
        matrix.setRotate(-rotation, this.bounds.centerX(), this.bounds.centerY());
        matrix.mapRect(clip, window);
        // intersect cuts clip down to contentRect in place; if the turned window misses the
        // picture entirely, nothing is changed.
        if (!clip.intersect(this.contentRect)) {
            return;
        }
        // The clip centre is turned forward about the old pivot. Shifting contentRect and clip by
        // the difference makes turning about the new centre draw the picture where turning about
        // the old one did; at rotation 0 the shift is zero.
        float[] center = {clip.centerX(), clip.centerY()};
        matrix.setRotate(rotation, this.bounds.centerX(), this.bounds.centerY());
        matrix.mapPoints(center);
        float dx = center[0] - clip.centerX();
        float dy = center[1] - clip.centerY();
        this.contentRect.offset(dx, dy);
        clip.offset(dx, dy);
        this.bounds.set(clip);
    }

    /**
     * When noClip is false, frames are clipped to the box around the rotated bounds. If several
     * frames show their menu, only the last one in list order is drawn, after the clip is
     * restored.
     */
    public final void drawFrames(Canvas canvas, boolean noClip) {
        final ArrayList frames = (ArrayList) this.frames;

        if (!frames.isEmpty() || frames != null) {
            BaseStickerView selected = null;

            if (!noClip) {
                canvas.save();
                Matrix matrix = this.matrix;
                float rotation = this.rotation;
                RectF bounds = this.bounds;
                matrix.setRotate(rotation, bounds.centerX(), bounds.centerY());
                RectF clipRect = this.clipRect;
                RectF source;

                // While the cropper runs, the clip widens to the whole picture so parts outside
                // the kept area stay visible.
                if (this.cropper.running) {
                    source = this.contentRect;
                } else {
                    source = this.bounds;
                }

                // mapRect of a turned rectangle gives its axis-aligned bounding box, so at 45
                // degrees the clip is larger than the turned picture.
                matrix.mapRect(clipRect, source);
                canvas.clipRect(this.clipRect);
            }

            final Iterator iterator = frames.iterator();

            while (iterator.hasNext()) {
                final BaseStickerView frame = (BaseStickerView) iterator.next();

                if (!frame.showMenu) {
                    frame.drawContent(canvas);
                } else {
                    selected = frame;
                }
            }

            if (!noClip) {
                canvas.restore();
            }

            // the frame showing its menu is drawn last, outside the clip
            if (selected != null) {
                selected.drawContent(canvas);
            }

        }
    }

    public final void drawStickers(Canvas canvas, boolean noClip) {
        ArrayList stickers = this.stickers;

        // Drawing is skipped only when the list is empty and nothing is selected.
        if (!stickers.isEmpty() || this.selectedSticker != null) {
            if (!noClip) {
                canvas.save();
                Matrix matrix = this.matrix;
                float rotation = this.rotation;
                RectF source = this.bounds;
                matrix.setRotate(rotation, source.centerX(), source.centerY());
                RectF clipRect = this.clipRect;
                if (this.cropper.running) {
                    source = this.contentRect;
                } else {
                    source = this.bounds;
                }

                matrix.mapRect(clipRect, source);
                canvas.clipRect(this.clipRect);
            }

            canvas.getClipBounds().height();

            final Iterator iterator = stickers.iterator();

            while (iterator.hasNext()) {
                final Transformable sticker = (Transformable) iterator.next();

                // Stickers that are in editing, and the selected one, are left out here; only the
                // selected one is drawn below, on top of the others and outside the clip.
                if (!((StickerView) sticker).editing && !sticker.equals(this.selectedSticker)) {
                    ((StickerView) sticker).drawOn(canvas);
                }
            }

            if (!noClip) {
                canvas.restore();
            }

            Transformable selected = this.selectedSticker;
            if (selected != null) {
                ((StickerView) selected).drawOn(canvas);
            }

        }
    }

    /**
     * A factor of exactly 1 does nothing.
     */
    public final void scaleBy(float factor, float pivotX, float pivotY) {
        if (factor != 1.0F) {
            RectF bounds = this.bounds;
            // damp the factor once the bounds are very large or very small
            if (Math.max(bounds.width(), bounds.height()) >= 10000.0F
                || Math.min(bounds.width(), bounds.height()) <= 360.0F) {
                factor = CommonUtils.divideOffset(1.0F, factor, 2.0F, factor);
            }

            // One matrix scales contentRect, bounds and every sticker about the same pivot, so
            // their positions relative to each other are kept.
            Matrix matrix = this.matrix;
            matrix.setScale(factor, factor, pivotX, pivotY);
            matrix.mapRect(this.contentRect);
            matrix.mapRect(bounds);
            this.contentRect.contains(bounds);
            Iterator iterator = this.stickers.iterator();

            while (iterator.hasNext()) {
                final Transformable sticker = (Transformable) iterator.next();

                // The selected sticker is skipped in the loop so it is scaled exactly once, even
                // if it is also in the list.
                if (!sticker.equals(this.selectedSticker)) {
                    ((StickerView) sticker).applyScale(matrix, factor);
                }
            }

            Transformable selected = this.selectedSticker;
            if (selected != null) {
                ((StickerView) selected).applyScale(matrix, factor);
            }

            iterator = this.frames.iterator();

            // Each frame multiplies its own scale by the factor and scales its cached frame in
            // place about the same pivot. The view is then moved so its pivot sits on the new
            // centre. With factor 2 and pivot (0,0), a frame of (10,10,20,20) becomes
            // (20,20,40,40), centred at (30,30).
            while (iterator.hasNext()) {
                final BaseStickerView frame = (BaseStickerView) iterator.next();
                frame.scale = frame.scale * factor;
                Matrix frameMatrix = frame.frameTempMatrix;
                frameMatrix.setScale(factor, factor, pivotX, pivotY);
                frameMatrix.mapRect(frame.getFrame());
                frame.requestLayout();
                float x = frame.getFrame().centerX() - frame.getPivotX();
                float y = frame.getFrame().centerY() - frame.getPivotY();
                frame.setX(x);
                frame.setY(y);
                frame.invalidate();
            }
        }

    }

    /**
     * Zero width or height is ignored.
     */
    public final void setSize(float width, float height) {
        if (width != 0.0F && height != 0.0F) {
            RectF sizeRect = this.sizeRect;
            sizeRect.set(0.0F, 0.0F, width, height);
            RectF contentRect = this.contentRect;
            RectF bounds = this.bounds;
            Matrix matrix = this.matrix;
            // Without a bitmap, the first calls only record the size; fitting waits for a call
            // made after the bitmap is set, because boundsSet stays false until then.
            if (!this.boundsSet) {
                if (this.sourceBitmap != null) {
                    contentRect.set(0.0F, 0.0F, (float) this.sourceBitmap.getWidth(),
                        (float) this.sourceBitmap.getHeight());
                    bounds.set(contentRect);
                    this.cropper.setViewportSize(width, height);

                    if (!bounds.isEmpty()) {
                        if (!bounds.isEmpty()) {
                            // fit the bitmap into the view and center it
                            float fitScale =
                                Math.min(sizeRect.width() / bounds.width(),
                                    sizeRect.height() / bounds.height());

                            matrix.setScale(fitScale, fitScale, bounds.centerX(), bounds.centerY());
                            matrix.postTranslate(sizeRect.centerX() - bounds.centerX(),
                                sizeRect.centerY() - bounds.centerY());
                            matrix.mapRect(contentRect);
                            matrix.mapRect(bounds);
                        }

                        this.boundsSet = true;
                        if (this.tool == CropMode.CLIP) {
                            this.cropper.setRotatedBounds(bounds, this.savedRotation);
                        }

                    }
                }
            } else {
                // Later calls only translate so the centre of bounds meets the view centre, which
                // keeps zoom and rotation.
                matrix.setTranslate(sizeRect.centerX() - bounds.centerX(),
                    sizeRect.centerY() - bounds.centerY());
                matrix.mapRect(contentRect);
                matrix.mapRect(bounds);
            }

            // The viewport is updated on every accepted call, so on the first fit it is set twice.
            this.cropper.setViewportSize(width, height);
        }

    }

    /**
     * Does nothing when the state already matches. Turning the flip on rotates by -rotation, and
     * turning it off rotates by savedRotation, both about the centre of bounds. Each item's cached
     * frame is mapped in place, its rotation is raised by the same angle, and it is moved so its
     * pivot sits on the new frame centre. mapRect keeps the bounding box, so at 90 degrees a
     * 100x50 frame becomes 50x100 around the same centre.
     */
    public final void setFlipped(boolean state) {
        if (state != this.flipped) {
            float stickerAngle;

            if (state) {
                stickerAngle = -this.rotation;
            } else {
                stickerAngle = this.savedRotation;
            }

            Matrix matrix = this.matrix;
            RectF bounds = this.bounds;
            matrix.setRotate(stickerAngle, bounds.centerX(), bounds.centerY());
            Iterator stickerIterator = this.stickers.iterator();

            while (stickerIterator.hasNext()) {
                Transformable sticker = (Transformable) stickerIterator.next();
                matrix.mapRect(sticker.getFrame());
                sticker.setRotation(sticker.getRotation() + stickerAngle);
                sticker.setX(sticker.getFrame().centerX() - sticker.getPivotX());
                sticker.setY(sticker.getFrame().centerY() - sticker.getPivotY());
            }

            Transformable selected = this.selectedSticker;
            // The selected sticker is turned here only if it is not in stickers, so it is never
            // turned twice.
            if (selected != null && !this.stickers.contains(selected)) {
                matrix.mapRect(selected.getFrame());
                selected.setRotation(selected.getRotation() + stickerAngle);
                selected.setX(selected.getFrame().centerX() - selected.getPivotX());
                selected.setY(selected.getFrame().centerY() - selected.getPivotY());
            }

            float frameAngle;
            if (state) {
                frameAngle = -this.rotation;
            } else {
                frameAngle = this.savedRotation;
            }

            matrix.setRotate(frameAngle, this.bounds.centerX(),
                this.bounds.centerY());
            final Iterator frameIterator = this.frames.iterator();

            while (frameIterator.hasNext()) {
                final BaseStickerView view = (BaseStickerView) frameIterator.next();
                final RectF frame = view.getFrame();
                matrix.mapRect(frame);
                view.setRotation(view.getRotation() + frameAngle);
                view.setX(frame.centerX() - view.getPivotX());
                view.setY(frame.centerY() - view.getPivotY());
            }

            this.flipped = state;
        }

    }
}
