/*
 * An editing canvas whose state all lives in cropRegion. setImageBitmap loads a picture, and
 * setMode switches tools, fitting the picture to the crop window or the view through
 * applyCropChange. Every touch goes to the scale detector first, then either to draw, for the
 * drawing modes, or to the gesture detector. When a finger lifts, a dragged crop window is
 * committed and the picture is refitted if it became too small. onDraw and getBitmap render
 * through the same drawPicture, so the screen and the exported bitmap match. Edits are stored in
 * bitmap pixels and converted back through contentRect and getScale.
 */
package com.obvetro.widget.doodle;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import app.doodle.sticker.BaseStickerView;
import app.doodle.sticker.BrushStroke;
import app.doodle.sticker.CropMode;
import app.doodle.sticker.CropRegion;
import app.doodle.sticker.CropTransform;
import app.doodle.sticker.LineHandleView;
import app.doodle.sticker.LineStickerView;
import app.doodle.sticker.RectStickerView;
import app.doodle.sticker.ScrollHost;
import app.doodle.sticker.StickerControlView;
import app.doodle.sticker.StickerListener;
import app.gesture.ViewGestureListener;
import app.ui.misc.UiUtils;

/**
 * The picture editor's canvas. cropRegion holds the picture and its edits; this view draws them
 * and turns touches into edits by mode: pen, mosaic and eraser strokes (kept in the bitmap's
 * pixels, so they follow zoom and crop), shapes (a drag makes a line, arrow, circle or rectangle
 * sticker), and the crop window (CLIP). Two fingers zoom and move the picture in every mode; in
 * NONE and CLIP one finger moves it (ViewGestureListener kind 3). The view is scrolled rather than
 * the picture moved, so content coordinates are view coordinates plus the scroll.
 */
public class PictureEditView extends FrameLayout implements ScrollHost, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Holds the picture, the strokes, the stickers, the crop state and the current tool; this view
     * only reads and drives it.
     */
    public final CropRegion cropRegion = new CropRegion();
    /**
     * The mode that was in force when CLIP was entered.
     */
    public CropMode previousMode = CropMode.NONE;
    /**
     * Handed to every shape sticker that addShape creates.
     */
    public StickerListener listener;
    /**
     * Only new strokes take penColor; each BrushStroke keeps the colour it was made with.
     */
    public int penColor = 0xFFFF5151;
    public int markColor = 0xFFFF5151;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint windowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix tempMatrix = new Matrix();
    /**
     * The single animation that brings the picture back to its fit; starting a new one cancels the
     * old.
     */
    private ValueAnimator homing;
    /**
     * The stroke or shape in progress, in content coordinates. Null means nothing is being drawn,
     * and onDraw then skips the preview.
     */
    private Path currentPath;
    /**
     * Set when a pinch begins and cleared only on UP or CANCEL, so the rest of that gesture draws
     * nothing.
     */
    private boolean scaling;
    /**
     * The start and latest end points of the current drag, in content coordinates.
     */
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    /**
     * The pinch focus at the previous scale event, used to pan along with the fingers.
     */
    private float lastFocusX;
    private float lastFocusY;

    public PictureEditView(Context context) {
        this(context, null);
    }

    public PictureEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; this turns drawing on.
        setWillNotDraw(false);
        gestureDetector = new GestureDetector(context, new ViewGestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, this);
        previewPaint.setStyle(Paint.Style.STROKE);
        previewPaint.setStrokeCap(Paint.Cap.ROUND);
        previewPaint.setStrokeJoin(Paint.Join.ROUND);
        shadePaint.setColor(0xCC000000);
        windowPaint.setStyle(Paint.Style.STROKE);
        windowPaint.setColor(0xFFFFFFFF);
        windowPaint.setStrokeWidth(UiUtils.dp(1.5f));
    }

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    /**
     * The colour of the next shape, and of the shape now selected.
     */
    public void setMarkColor(int color) {
        markColor = color;
        // The sticker whose menu is shown is the selected one, and only that sticker takes the new
        // colour.
        for (Object frame : cropRegion.frames) {
            BaseStickerView view = (BaseStickerView) frame;
            if (view.showMenu) {
                view.setMarkColor(color);
                view.invalidate();
            }
        }
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        // The mosaic bitmap is cleared and rebuilt for the new picture. The scroll returns to 0
        // because content coordinates include it, and any leftover scroll would shift the new
        // picture. Before layout the size is 0; onSizeChanged passes the real size later.
        cropRegion.sourceBitmap = bitmap;
        cropRegion.mosaicBitmap = null;
        cropRegion.boundsSet = false;
        scrollTo(0, 0);
        cropRegion.setSize(getWidth(), getHeight());
        cropRegion.ensureMosaicBitmap();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cropRegion.setSize(w, h);
    }

    public CropMode getMode() {
        return cropRegion.tool;
    }

    /**
     * Entering CLIP remembers the mode to go back to, the rotation and the crop bounds (in the
     * bitmap's pixels, targetRect) for a cancel, and fits the picture to the crop window. Leaving
     * CLIP fits the picture back to the view.
     */
    public void setMode(CropMode mode) {
        CropRegion region = cropRegion;
        CropMode current = region.tool;
        // Choosing the current mode again does nothing, and in particular keeps the selection.
        if (mode == current) {
            return;
        }
        // Whatever is selected is released before the tool changes.
        endSelection();
        if (mode == CropMode.CLIP) {
            previousMode = current;
            region.backupRotation = region.savedRotation;
            // The bounds are mapped from content coordinates to bitmap pixels by subtracting
            // contentRect's corner and dividing by the scale. For example, bounds.left 150 with
            // contentRect.left 100 at scale 0.5 gives 100. With no scale, targetRect keeps its
            // earlier value.
            float scale = region.getScale();
            if (scale > 0) {
                tempMatrix.setTranslate(-region.contentRect.left, -region.contentRect.top);
                tempMatrix.postScale(1 / scale, 1 / scale);
                tempMatrix.mapRect(region.targetRect, region.bounds);
            }
            // The tool and cropper.bounds are set before applyCropChange, because it chooses the
            // window to fit by the tool.
            region.tool = mode;
            region.cropper.setRotatedBounds(region.bounds, region.savedRotation);
            region.cropper.running = true;
            applyCropChange();
        } else {
            region.tool = mode;
            // Leaving CLIP stops the cropper and clears any edge drag, then fits the picture to
            // the view again.
            if (current == CropMode.CLIP) {
                region.cropper.running = false;
                region.activeEdges = 0;
                region.resetting = false;
                applyCropChange();
            }
            // Every mode other than CLIP makes sure the mosaic bitmap exists.
            region.ensureMosaicBitmap();
        }
        invalidate();
    }

    /**
     * Deselects the text sticker and the shape being edited.
     */
    private void endSelection() {
        cropRegion.releaseSticker(cropRegion.selectedSticker);
        cropRegion.hideMenusExcept(null);
    }

    /**
     * Brings the picture, over a short animation, to savedRotation and to fit the crop window (in
     * CLIP) or the view, centred on it.
     */
    public void applyCropChange() {
        CropRegion region = cropRegion;
        // In CLIP the picture fits cropper.bounds; in every other mode it fits sizeRect.
        RectF window = region.tool == CropMode.CLIP ? region.cropper.bounds : region.sizeRect;
        if (window.isEmpty() || region.bounds.isEmpty() || region.getScale() <= 0) {
            return;
        }
        RectF rotated = new RectF();
        // Fitting uses the rotated bounds at savedRotation. For example, bounds of 400 x 300
        // turned by 90 become 300 x 400; in a 1000 x 800 window the fit is min(1000/300, 800/400)
        // = 2, so the target scale doubles.
        tempMatrix.setRotate(region.savedRotation, region.bounds.centerX(), region.bounds.centerY());
        tempMatrix.mapRect(rotated, region.bounds);
        float fit = Math.min(window.width() / rotated.width(), window.height() / rotated.height());
        // Content x equals view x plus scroll, so this scroll puts the centre of the bounds on the
        // centre of the window. applyTransform scales about that same centre, so the translation
        // stays valid while the scale changes.
        final CropTransform target = new CropTransform(region.bounds.centerX() - window.centerX(),
                region.bounds.centerY() - window.centerY(), region.getScale() * fit, region.savedRotation);
        final CropTransform start = new CropTransform(getScrollX(), getScrollY(), region.getScale(), region.rotation);
        // A running animation is cancelled so that two animations never drive the transform at
        // once.
        if (homing != null) {
            homing.cancel();
        }
        homing = ValueAnimator.ofFloat(0, 1);
        homing.setDuration(200);
        homing.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every value is interpolated linearly. For example, at f = 0.5 a scale going from
                // 1 to 2 is 1.5, and a rotation going from 0 to 270 passes through 135 rather than
                // turning the short way.
                float f = animation.getAnimatedFraction();
                applyTransform(new CropTransform(
                        start.translateX + (target.translateX - start.translateX) * f,
                        start.translateY + (target.translateY - start.translateY) * f,
                        start.scale + (target.scale - start.scale) * f,
                        start.rotation + (target.rotation - start.rotation) * f));
            }
        });
        homing.start();
    }

    public boolean isAnimating() {
        return homing != null && homing.isRunning();
    }

    /**
     * Shows the picture at the transform's scale and rotation, the view scrolled to its
     * translation. The scale is taken about the centre of the crop bounds.
     */
    public void applyTransform(CropTransform transform) {
        CropRegion region = cropRegion;
        float scale = region.getScale();
        // The transform holds an absolute scale, so the region is scaled by the ratio of target to
        // current. For example, going from 1.5 to 2 applies a factor of 1.333.
        if (scale > 0 && transform.scale > 0) {
            region.scaleBy(transform.scale / scale, region.bounds.centerX(), region.bounds.centerY());
        }
        region.rotation = transform.rotation;
        // The scroll is rounded to whole pixels; any fraction of the translation is dropped.
        scrollTo(Math.round(transform.translateX), Math.round(transform.translateY));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CropRegion region = cropRegion;
        // Without a picture the gesture is not taken, so no later events of it arrive.
        if (region.sourceBitmap == null) {
            return false;
        }
        int action = event.getActionMasked();
        // Content coordinates: the view coordinates plus the scroll.
        float x = event.getX() + getScrollX();
        float y = event.getY() + getScrollY();
        if (action == MotionEvent.ACTION_DOWN) {
            // Every new touch releases the selection. In CLIP, the edge hit test uses raw view
            // coordinates, because drawWindow draws cropper.bounds in view coordinates.
            endSelection();
            if (region.tool == CropMode.CLIP) {
                region.activeEdges = edgesAt(event.getX(), event.getY());
            }
        }
        // The scale detector sees every event in every mode, so two fingers always zoom.
        scaleDetector.onTouchEvent(event);
        CropMode mode = region.tool;
        boolean drawingMode = mode != CropMode.NONE && mode != CropMode.CLIP;
        if (drawingMode) {
            // A second finger or an active pinch drops the stroke in progress. With currentPath
            // null, later MOVE and UP events add nothing.
            if (event.getPointerCount() > 1 || scaling) {
                currentPath = null;
            } else {
                draw(action, x, y);
            }
        } else {
            // In NONE and CLIP, one finger is handled by the gesture detector instead of drawing.
            gestureDetector.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only a gesture that began on a window edge changes the crop.
            if (mode == CropMode.CLIP && region.activeEdges != 0) {
                // The dragged window becomes the crop bounds, and is fitted to the view again.
                region.commitClip(getScrollX(), getScrollY());
                region.cropper.setRotatedBounds(region.bounds, region.savedRotation);
                applyCropChange();
            }
            region.activeEdges = 0;
            // After a pinch in any mode, or any gesture outside CLIP, the picture is refitted if
            // it became too small.
            if (scaling || mode != CropMode.CLIP) {
                homeIfSmall();
            }
            scaling = false;
        }
        return true;
    }

    /**
     * After a pinch the picture may not be smaller than the view (or crop window) fits it.
     */
    private void homeIfSmall() {
        CropRegion region = cropRegion;
        RectF window = region.tool == CropMode.CLIP ? region.cropper.bounds : region.sizeRect;
        RectF rotated = new RectF();
        // Unlike applyCropChange, this uses the current rotation, so the check reflects what is on
        // screen now.
        tempMatrix.setRotate(region.rotation, region.bounds.centerX(), region.bounds.centerY());
        tempMatrix.mapRect(rotated, region.bounds);
        // Both sides must be smaller, with a 1 px margin for rounding. For example, in a 1000 x
        // 800 window a picture of 900 x 790 is refitted, while 900 x 810 is left as it is.
        if (rotated.width() < window.width() - 1 && rotated.height() < window.height() - 1) {
            applyCropChange();
        }
    }

    /**
     * Which edges of the crop window a touch at (x, y) in view coordinates takes: the code read by
     * GeometryUtil.mapCode (1 left, 2 right, 3 top, 4 bottom, 5-8 the corners), 0 for none.
     */
    private int edgesAt(float x, float y) {
        RectF window = cropRegion.cropper.bounds;
        // Touches within 24 dp of an edge take that edge; anything outside the window grown by
        // that margin takes none.
        float r = UiUtils.dp(24);
        if (x < window.left - r || x > window.right + r || y < window.top - r || y > window.bottom + r) {
            return 0;
        }
        boolean left = Math.abs(x - window.left) < r;
        // When the window is narrower than twice the margin, left wins over right; top wins over
        // bottom in the same way.
        boolean right = !left && Math.abs(x - window.right) < r;
        boolean top = Math.abs(y - window.top) < r;
        boolean bottom = !top && Math.abs(y - window.bottom) < r;
        // For example, a touch near both the left and the top edges gives 5; a touch near neither
        // edge of a pair but inside the window gives 0.
        if (left) {
            return top ? 5 : bottom ? 7 : 1;
        }
        if (right) {
            return top ? 6 : bottom ? 8 : 2;
        }
        return top ? 3 : bottom ? 4 : 0;
    }

    /**
     * One finger in a drawing mode: a stroke for pen, mosaic and eraser, a shape otherwise.
     */
    private void draw(int action, float x, float y) {
        CropMode mode = cropRegion.tool;
        // DOODLE, MOSAIC and ERASER build a freehand path; every other drawing mode only tracks
        // the start and end points for a shape.
        boolean stroke = mode == CropMode.DOODLE || mode == CropMode.MOSAIC || mode == CropMode.ERASER;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startX = endX = x;
                startY = endY = y;
                currentPath = new Path();
                currentPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    if (stroke) {
                        // Each segment curves to the midpoint between the previous and the current
                        // point, with the previous point as the control. For example, going from
                        // (0, 0) to (10, 20) adds a curve to (5, 10).
                        currentPath.quadTo(endX, endY, (x + endX) / 2, (y + endY) / 2);
                    }
                    endX = x;
                    endY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    endX = x;
                    endY = y;
                    if (stroke) {
                        // The last curve stops at a midpoint, so a line reaches the final finger
                        // position.
                        currentPath.lineTo(x, y);
                        addStroke(currentPath, mode);
                    } else if (Math.hypot(endX - startX, endY - startY) > UiUtils.dp(10)) {
                        addShape(mode);
                    }
                }
                currentPath = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                currentPath = null;
                break;
        }
        // Every event redraws, so the preview follows the finger.
        invalidate();
    }

    /**
     * Keeps a finished stroke in the bitmap's pixels: turned back by the rotation, moved to the
     * picture's corner and divided by the display scale.
     */
    private void addStroke(Path path, CropMode mode) {
        CropRegion region = cropRegion;
        float scale = region.getScale();
        // A path of zero length, such as a tap, is not kept.
        if (scale <= 0 || new PathMeasure(path, false).getLength() <= 0) {
            return;
        }
        // The order matters: undo the rotation about the centre of the bounds, move the origin to
        // the picture's corner, then divide by the scale. For example, at rotation 0 with
        // contentRect.left 100 and scale 0.5, x = 300 becomes 400 bitmap pixels.
        tempMatrix.setRotate(-region.rotation, region.bounds.centerX(), region.bounds.centerY());
        tempMatrix.postTranslate(-region.contentRect.left, -region.contentRect.top);
        tempMatrix.postScale(1 / scale, 1 / scale);
        path.transform(tempMatrix);
        BrushStroke brushStroke = new BrushStroke(path, mode, penColor);
        // The width is divided by the scale like the coordinates, so drawPicture, which multiplies
        // by the scale, shows it at the width it was drawn at this zoom.
        brushStroke.width = brushStroke.width / scale;
        // history keeps all strokes in order, which drawDoodles needs for the erasers; the lists
        // by kind are kept as well.
        region.history.add(brushStroke);
        if (mode == CropMode.DOODLE) {
            region.doodles.add(brushStroke);
        } else if (mode == CropMode.MOSAIC) {
            region.mosaics.add(brushStroke);
        } else {
            region.erasers.add(brushStroke);
        }
    }

    /**
     * A drag in a shape mode becomes that shape's sticker, selected.
     */
    private void addShape(CropMode mode) {
        BaseStickerView view;
        // Modes map to classes as written; RECTANGLE, and any mode not listed, gives a
        // RectStickerView.
        if (mode == CropMode.LINE) {
            view = new LineStickerView(getContext());
        } else if (mode == CropMode.ARROW) {
            view = new LineHandleView(getContext());
        } else if (mode == CropMode.ROUND) {
            view = new StickerControlView(getContext());
        } else {
            view = new RectStickerView(getContext());
        }
        view.setLinePoints(startX, startY, endX, endY);
        // The sticker is placed at the top-left of the drag, less its handle radius.
        view.setX(Math.min(startX, endX) - view.getHandleRadius());
        view.setY(Math.min(startY, endY) - view.getHandleRadius());
        view.setMarkColor(markColor);
        view.setListener(listener);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // frames is what setMarkColor and drawFrames walk; the new sticker is left as the only one
        // with its menu shown.
        cropRegion.frames.add(view);
        cropRegion.hideMenusExcept(view);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // A pinch cancels any stroke in progress and records the focus for panning.
        scaling = true;
        currentPath = null;
        lastFocusX = detector.getFocusX();
        lastFocusY = detector.getFocusY();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // A degenerate scale factor is ignored, so it cannot turn the region's scale into NaN or
        // infinity.
        if (Float.isNaN(factor) || Float.isInfinite(factor) || cropRegion.sourceBitmap == null) {
            return false;
        }
        // The focus is converted to content coordinates before scaling.
        cropRegion.scaleBy(factor, detector.getFocusX() + getScrollX(), detector.getFocusY() + getScrollY());
        // the fingers' midpoint moves the picture as well
        scrollBy(Math.round(lastFocusX - detector.getFocusX()), Math.round(lastFocusY - detector.getFocusY()));
        // The focus is saved so the next event pans by the change since this one.
        lastFocusX = detector.getFocusX();
        lastFocusY = detector.getFocusY();
        invalidate();
        return true;
    }

    /**
     * The scaling flag is not cleared here but on UP, so one finger left after a pinch does not
     * start drawing.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CropRegion region = cropRegion;
        if (region.sourceBitmap == null || region.sourceBitmap.isRecycled()) {
            return;
        }
        // In CLIP the picture is drawn without clipping, so the part outside the crop window shows
        // under the shade, and stickers and shapes are hidden.
        boolean clipping = region.tool == CropMode.CLIP;
        drawPicture(canvas, !clipping);
        if (!clipping) {
            region.drawStickers(canvas, false);
            region.drawFrames(canvas, false);
        }
        if (currentPath != null) {
            drawPreview(canvas);
        }
        // The crop window is drawn last so it lies on top of everything else.
        if (clipping) {
            drawWindow(canvas);
        }
    }

    /**
     * The picture with its strokes, turned by the rotation and, unless clip is false, cut to the
     * crop bounds. Strokes are drawn in the bitmap's pixels over the picture's rect.
     */
    private void drawPicture(Canvas canvas, boolean clip) {
        CropRegion region = cropRegion;
        float scale = region.getScale();
        canvas.save();
        // The rotation is about the centre of the bounds, the same pivot that addStroke undoes.
        canvas.rotate(region.rotation, region.bounds.centerX(), region.bounds.centerY());
        if (clip) {
            canvas.clipRect(region.bounds);
        }
        // The whole bitmap is stretched into contentRect.
        canvas.drawBitmap(region.sourceBitmap, null, region.contentRect, bitmapPaint);
        if (!region.mosaics.isEmpty() && region.mosaicBitmap != null) {
            // Mosaic strokes are drawn in black into an offscreen layer, then mosaicBitmap is
            // drawn over them with mosaicPaint. How the two combine stays within that layer until
            // it is merged onto the picture.
            int layer = canvas.saveLayer(region.contentRect, null);
            // Translating to contentRect's corner and multiplying by the scale lets strokes stored
            // in bitmap pixels land on the picture.
            canvas.translate(region.contentRect.left, region.contentRect.top);
            canvas.scale(scale, scale);
            for (BrushStroke stroke : region.mosaics) {
                region.strokePaint.setColor(0xFF000000);
                region.strokePaint.setStrokeWidth(stroke.width);
                canvas.drawPath(stroke.path, region.strokePaint);
            }
            canvas.drawBitmap(region.mosaicBitmap, null,
                    new RectF(0, 0, region.sourceBitmap.getWidth(), region.sourceBitmap.getHeight()), region.mosaicPaint);
            canvas.restoreToCount(layer);
        }
        if (!region.doodles.isEmpty()) {
            // Pen strokes get their own layer, so eraser strokes drawn into it affect the pen
            // strokes and not the picture underneath.
            int layer = canvas.saveLayer(region.contentRect, null);
            canvas.translate(region.contentRect.left, region.contentRect.top);
            canvas.scale(scale, scale);
            drawDoodles(canvas);
            canvas.restoreToCount(layer);
        }
        canvas.restore();
    }

    /**
     * Pen strokes in their colours and, in order, the eraser strokes that clear them.
     */
    private void drawDoodles(Canvas canvas) {
        CropRegion region = cropRegion;
        // Going through history keeps the order of strokes: an eraser clears only the pen strokes
        // made before it, and a pen stroke made afterwards stays. Mosaic strokes are skipped here.
        for (BrushStroke stroke : region.history) {
            if (stroke.mode == CropMode.DOODLE) {
                region.strokePaint.setColor(stroke.color);
                region.strokePaint.setStrokeWidth(stroke.width);
                canvas.drawPath(stroke.path, region.strokePaint);
            } else if (stroke.mode == CropMode.ERASER) {
                region.erasePaint.setStrokeWidth(stroke.width);
                canvas.drawPath(stroke.path, region.erasePaint);
            }
        }
    }

    /**
     * The stroke or shape being drawn, in content coordinates.
     */
    private void drawPreview(Canvas canvas) {
        CropMode mode = cropRegion.tool;
        // The preview is drawn in view pixels, 20 dp wide for mosaic, 3 dp for pen and eraser, and
        // 4 dp for shapes.
        previewPaint.setStrokeWidth(mode == CropMode.MOSAIC ? UiUtils.dp(20) : UiUtils.dp(mode == CropMode.DOODLE || mode == CropMode.ERASER ? 3 : 4));
        if (mode == CropMode.DOODLE) {
            previewPaint.setColor(penColor);
            canvas.drawPath(currentPath, previewPaint);
        } else if (mode == CropMode.MOSAIC || mode == CropMode.ERASER) {
            previewPaint.setColor(0x88FFFFFF);
            canvas.drawPath(currentPath, previewPaint);
        } else {
            previewPaint.setColor(markColor);
            // The rectangle is normalised so a drag in any direction gives the same oval or
            // rectangle; LINE, ARROW and other shapes draw a straight line.
            RectF rect = new RectF(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY));
            if (mode == CropMode.ROUND) {
                canvas.drawOval(rect, previewPaint);
            } else if (mode == CropMode.RECTANGLE) {
                canvas.drawRect(rect, previewPaint);
            } else {
                canvas.drawLine(startX, startY, endX, endY, previewPaint);
            }
        }
    }

    /**
     * The crop window, in view coordinates: the picture outside it shaded, a frame round it.
     */
    private void drawWindow(Canvas canvas) {
        RectF window = cropRegion.cropper.bounds;
        canvas.save();
        // The canvas is in content coordinates, and adding the scroll back lets the window and the
        // shade be drawn in view coordinates, fixed on the screen.
        canvas.translate(getScrollX(), getScrollY());
        float w = getWidth();
        float h = getHeight();
        // The top and bottom bands cover the full width, and the side bands cover only the
        // window's height, so nothing is shaded twice.
        canvas.drawRect(0, 0, w, window.top, shadePaint);
        canvas.drawRect(0, window.bottom, w, h, shadePaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, w, window.bottom, shadePaint);
        canvas.drawRect(window, windowPaint);
        float third = window.width() / 3;
        float thirdY = window.height() / 3;
        canvas.drawLine(window.left + third, window.top, window.left + third, window.bottom, windowPaint);
        canvas.drawLine(window.right - third, window.top, window.right - third, window.bottom, windowPaint);
        canvas.drawLine(window.left, window.top + thirdY, window.right, window.top + thirdY, windowPaint);
        canvas.drawLine(window.left, window.bottom - thirdY, window.right, window.bottom - thirdY, windowPaint);
        canvas.restore();
    }

    /**
     * The pen strokes alone, on a transparent bitmap the size of the picture.
     */
    public Bitmap getDoodleBitmap() {
        Bitmap source = cropRegion.sourceBitmap;
        if (source == null) {
            return null;
        }
        // The strokes are already in bitmap pixels, so they are drawn without a transform, erasers
        // included, and are not cut to the crop.
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        drawDoodles(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The edited picture at the bitmap's resolution: cut to the crop bounds, turned, with its
     * strokes, stickers and shapes.
     */
    public Bitmap getBitmap() {
        CropRegion region = cropRegion;
        float displayScale = region.getScale();
        // With no display scale there is no picture to export, and null is returned.
        if (displayScale <= 0) {
            return null;
        }
        // The selection is released first, so the export is drawn with nothing selected.
        endSelection();
        float scale = 1 / displayScale;
        RectF frame = new RectF();
        // The output size is the rotated bounds divided by the display scale. For example, bounds
        // of 400 x 300 at a display scale of 0.5 and rotation 0 give an 800 x 600 bitmap.
        tempMatrix.setRotate(region.rotation, region.bounds.centerX(), region.bounds.centerY());
        tempMatrix.mapRect(frame, region.bounds);
        tempMatrix.setScale(scale, scale, frame.left, frame.top);
        tempMatrix.mapRect(frame);
        // Each side is at least 1 px, because a bitmap cannot have a zero side.
        int width = Math.max(1, Math.round(frame.width()));
        int height = Math.max(1, Math.round(frame.height()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Together these send the frame's corner to the origin and enlarge the content by 1 over
        // the display scale, so the canvas sees the same content coordinates as onDraw.
        canvas.translate(-frame.left, -frame.top);
        canvas.scale(scale, scale, frame.left, frame.top);
        drawPicture(canvas, true);
        // Stickers and shapes are drawn with the same content transform, on top of the clipped
        // picture.
        region.drawStickers(canvas, false);
        region.drawFrames(canvas, false);
        return bitmap;
    }
}
