/*
 * Draws a bitmap fitted into the view with a crop window over it, and lets one finger move the
 * window's edges or the whole window. The window lives in CropHandle's static values, in bitmap
 * pixels, so every instance of this view reads and writes the same window. onLayout sets that
 * window to the whole bitmap when the first bitmap appears, unless a window with positive size
 * already exists. onDraw and onTouchEvent both call updateBitmapRect first, to map between bitmap
 * pixels and view pixels. On a move, moveWindow or dragEdges clamp the window to the bitmap, and
 * keepRatio then restores a fixed ratio. getCroppedRange and getCroppedImage read the result.
 */
package com.obvetro.widget.cropper;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.crop.CropHandle;

import com.obvetro.memoir.R;

/**
 * Shows a bitmap with a crop window over it. The window's edges are CropHandle's values, in the
 * bitmap's pixels. A corner drag moves two edges, an edge drag one, a drag inside the window moves
 * it whole; with a fixed aspect ratio the window keeps aspectRatioX:aspectRatioY. An edge that
 * comes within framePadding of the picture's border snaps onto it.
 */
public class CropImageView extends ImageView {
    /**
     * Values of guidelines. onDraw shows the thirds grid always for GUIDELINES_ON, only while a
     * drag is active for GUIDELINES_ON_TOUCH, and never for any other value.
     */
    private static final int GUIDELINES_ON_TOUCH = 1;
    private static final int GUIDELINES_ON = 2;
    /**
     * Smallest gap that dragEdges leaves between opposite edges. It is in bitmap pixels, so on
     * screen it shrinks as the bitmap is shown smaller.
     */
    private static final float MIN_CROP_LENGTH = 40;

    /**
     * Read as integers from the layout, with 1 as the default. Only their quotient is used, as
     * width over height, so 4 and 3 give the same window as 8 and 6.
     */
    public float aspectRatioX;
    public float aspectRatioY;
    public boolean fixAspectRatio;
    /**
     * Set once, by onLayout, when a bitmap is first present; this class never sets it back to
     * false. Before it is set, setFixedAspectRatio only stores the flag.
     */
    public boolean initialized;
    /**
     * dragEdges snaps a dragged edge onto the bitmap's border when the edge ends up closer to it
     * than this value.
     */
    public float framePadding;
    public int guidelines;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint surroundingPaint = new Paint();
    /**
     * In view pixels; onTouchEvent divides it by the display scale to compare it with touch points
     * in bitmap pixels.
     */
    private final float handleRadius;
    /**
     * Length of the corner marks; onDraw caps it at half the window's shorter side.
     */
    private final float cornerLength;
    /**
     * The bitmap's bounds in view coordinates, recomputed by updateBitmapRect before every draw
     * and every touch.
     */
    private final RectF bitmapRect = new RectF();
    /**
     * The crop window in view coordinates; onDraw rebuilds it from CropHandle on every draw.
     */
    private final RectF window = new RectF();

    // The edges being dragged (null for none) and, for a whole-window move, the last touch point.
    private CropHandle dragX;
    private CropHandle dragY;
    /**
     * Set only when ACTION_DOWN found no edge near the touch, so it is never true together with
     * dragX or dragY.
     */
    private boolean dragWhole;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes must be read before a.recycle(); reading after recycling is not allowed.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
        aspectRatioX = a.getInteger(R.styleable.CropImageView_aspectRatioX, 1);
        aspectRatioY = a.getInteger(R.styleable.CropImageView_aspectRatioY, 1);
        fixAspectRatio = a.getBoolean(R.styleable.CropImageView_fixAspectRatio, false);
        guidelines = a.getInteger(R.styleable.CropImageView_guidelines, GUIDELINES_ON_TOUCH);
        a.recycle();

        // Dimensions are resolved to pixels once, here; framePadding is public and may be changed
        // later.
        Resources res = context.getResources();
        handleRadius = res.getDimension(R.dimen.handle_radius);
        cornerLength = res.getDimension(R.dimen.corner_radius);
        framePadding = res.getDimension(R.dimen.snap_radius);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(res.getDimension(R.dimen.border_thickness));
        borderPaint.setColor(res.getColor(R.color.border));
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(res.getDimension(R.dimen.guideline_thickness));
        guidelinePaint.setColor(res.getColor(R.color.guideline));
        cornerPaint.setStyle(Paint.Style.STROKE);
        // Corner marks are twice as thick as the border so they stand out from it.
        cornerPaint.setStrokeWidth(res.getDimension(R.dimen.border_thickness) * 2);
        cornerPaint.setColor(res.getColor(R.color.corner));
        surroundingPaint.setColor(res.getColor(R.color.surrounding_area));
        // FIT_CENTER scales both axes by the same factor, which is why updateBitmapRect can return
        // one scale for x and y alike.
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Turning the ratio on refits the window at once if a window already exists. Turning it off
     * leaves the window as it is.
     */
    public void setFixedAspectRatio(boolean fixed) {
        fixAspectRatio = fixed;
        if (fixed && initialized) {
            fitWindowToRatio();
        }
        invalidate();
    }

    /**
     * Null for no drawable or for a drawable that is not a BitmapDrawable. Every caller treats
     * null as having no picture.
     */
    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Where the bitmap lies in this view and how many view pixels one bitmap pixel takes.
     */
    private float updateBitmapRect() {
        Bitmap bitmap = getBitmap();
        // With no bitmap the rect is emptied and the scale is 1, so callers never divide by zero.
        if (bitmap == null) {
            bitmapRect.setEmpty();
            return 1;
        }
        bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The image matrix places the bitmap inside the padded content box. The padding is added
        // next so that the rect is in the view's own coordinates, the same ones as touch events
        // and the canvas in onDraw.
        getImageMatrix().mapRect(bitmapRect);
        bitmapRect.offset(getPaddingLeft(), getPaddingTop());
        // For example, a bitmap 1000 px wide shown 500 view px wide gives a scale of 0.5.
        return bitmapRect.width() / bitmap.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Bitmap bitmap = getBitmap();
        // Only the first layout with a bitmap does this; later layouts and bitmap changes leave
        // the window as it is.
        if (!initialized && bitmap != null) {
            initialized = true;
            // A window left from earlier with positive size is kept. Otherwise the window becomes
            // the whole bitmap, for example 0, 0, 800, 600 for an 800 x 600 bitmap.
            if (CropHandle.width() <= 0 || CropHandle.height() <= 0) {
                CropHandle.LEFT.value = 0;
                CropHandle.TOP.value = 0;
                CropHandle.RIGHT.value = bitmap.getWidth();
                CropHandle.BOTTOM.value = bitmap.getHeight();
                if (fixAspectRatio) {
                    fitWindowToRatio();
                }
            }
        }
    }

    /**
     * The largest window of the fixed ratio that fits the picture, centred on the current one.
     */
    private void fitWindowToRatio() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        // Try the full width first, then fall back to the full height. For a 1000 x 600 bitmap at
        // 1:1, the height would be 1000, which is more than 600, so the size becomes 600 x 600. At
        // 16:9 the height is 562.5, which fits, so the size is 1000 x 562.5.
        float ratio = aspectRatioX / aspectRatioY;
        float width = bitmap.getWidth();
        float height = width / ratio;
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height * ratio;
        }
        // The current centre is clamped so that the new window stays inside the bitmap. In the 1:1
        // example above, with the whole bitmap as the current window, cx stays at 500 (within 300
        // to 700) and cy becomes 300, giving a window from 200, 0 to 800, 600.
        float cx = Math.max(width / 2, Math.min((CropHandle.LEFT.value + CropHandle.RIGHT.value) / 2, bitmap.getWidth() - width / 2));
        float cy = Math.max(height / 2, Math.min((CropHandle.TOP.value + CropHandle.BOTTOM.value) / 2, bitmap.getHeight() - height / 2));
        CropHandle.LEFT.value = cx - width / 2;
        CropHandle.RIGHT.value = cx + width / 2;
        CropHandle.TOP.value = cy - height / 2;
        CropHandle.BOTTOM.value = cy + height / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getBitmap() == null) {
            return;
        }
        // The window is mapped from bitmap pixels to view pixels on every draw, so any change to
        // CropHandle appears on the next invalidate.
        float scale = updateBitmapRect();
        window.set(bitmapRect.left + CropHandle.LEFT.value * scale, bitmapRect.top + CropHandle.TOP.value * scale,
                bitmapRect.left + CropHandle.RIGHT.value * scale, bitmapRect.top + CropHandle.BOTTOM.value * scale);

        // the picture outside the window is dimmed
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, window.top, surroundingPaint);
        // The top and bottom bands span the full width, and the side bands only cover the height
        // between the window's top and bottom, so no area is dimmed twice.
        canvas.drawRect(bitmapRect.left, window.bottom, bitmapRect.right, bitmapRect.bottom, surroundingPaint);
        canvas.drawRect(bitmapRect.left, window.top, window.left, window.bottom, surroundingPaint);
        canvas.drawRect(window.right, window.top, bitmapRect.right, window.bottom, surroundingPaint);

        // The drag fields are cleared on ACTION_UP and ACTION_CANCEL, so the GUIDELINES_ON_TOUCH
        // grid disappears with the redraw that follows.
        if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && (dragX != null || dragY != null || dragWhole))) {
            // Two lines each way split the window into thirds.
            float w3 = window.width() / 3;
            float h3 = window.height() / 3;
            canvas.drawLine(window.left + w3, window.top, window.left + w3, window.bottom, guidelinePaint);
            canvas.drawLine(window.right - w3, window.top, window.right - w3, window.bottom, guidelinePaint);
            canvas.drawLine(window.left, window.top + h3, window.right, window.top + h3, guidelinePaint);
            canvas.drawLine(window.left, window.bottom - h3, window.right, window.bottom - h3, guidelinePaint);
        }
        canvas.drawRect(window, borderPaint);

        // For example, with cornerLength 30 and a window 40 px tall, the marks are 20 long, so the
        // marks from opposite corners meet but do not cross.
        float c = Math.min(cornerLength, Math.min(window.width(), window.height()) / 2);
        canvas.drawLine(window.left, window.top, window.left + c, window.top, cornerPaint);
        canvas.drawLine(window.left, window.top, window.left, window.top + c, cornerPaint);
        canvas.drawLine(window.right, window.top, window.right - c, window.top, cornerPaint);
        canvas.drawLine(window.right, window.top, window.right, window.top + c, cornerPaint);
        canvas.drawLine(window.left, window.bottom, window.left + c, window.bottom, cornerPaint);
        canvas.drawLine(window.left, window.bottom, window.left, window.bottom - c, cornerPaint);
        canvas.drawLine(window.right, window.bottom, window.right - c, window.bottom, cornerPaint);
        canvas.drawLine(window.right, window.bottom, window.right, window.bottom - c, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false does not take the gesture, so this view receives no further events from
        // it.
        if (!isEnabled() || getBitmap() == null) {
            return false;
        }
        float scale = updateBitmapRect();
        // touch point in bitmap pixels
        float x = (event.getX() - bitmapRect.left) / scale;
        float y = (event.getY() - bitmapRect.top) / scale;
        // The grab radius is converted to bitmap pixels. For example, 24 view px at a scale of 0.5
        // becomes 48 bitmap px.
        float radius = handleRadius / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any drag state left from the previous gesture is cleared before a new hit test.
                dragX = null;
                dragY = null;
                dragWhole = false;
                // A vertical edge can only be grabbed within the window's height, widened by the
                // radius, and not anywhere along its extended line; inX does the same for
                // horizontal edges.
                boolean inY = y > CropHandle.TOP.value - radius && y < CropHandle.BOTTOM.value + radius;
                boolean inX = x > CropHandle.LEFT.value - radius && x < CropHandle.RIGHT.value + radius;
                // When the window is narrower than twice the radius, both vertical edges are in
                // reach and the left one wins; TOP wins over BOTTOM in the same way.
                if (inY && Math.abs(x - CropHandle.LEFT.value) < radius) {
                    dragX = CropHandle.LEFT;
                } else if (inY && Math.abs(x - CropHandle.RIGHT.value) < radius) {
                    dragX = CropHandle.RIGHT;
                }
                // The two axes are tested independently, so a touch near a corner sets both dragX
                // and dragY and drags that corner.
                if (inX && Math.abs(y - CropHandle.TOP.value) < radius) {
                    dragY = CropHandle.TOP;
                } else if (inX && Math.abs(y - CropHandle.BOTTOM.value) < radius) {
                    dragY = CropHandle.BOTTOM;
                }
                // With no edge in reach, a touch strictly inside the window moves the whole
                // window. A touch outside returns false and leaves the gesture to other views.
                if (dragX == null && dragY == null) {
                    if (x > CropHandle.LEFT.value && x < CropHandle.RIGHT.value && y > CropHandle.TOP.value && y < CropHandle.BOTTOM.value) {
                        dragWhole = true;
                    } else {
                        return false;
                    }
                }
                lastX = x;
                lastY = y;
                // Keeps a parent such as a scrolling container from taking over the drag; this is
                // undone on UP and CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // moveWindow receives the movement since the last event, while dragEdges uses the
                // absolute touch point. lastX and lastY are therefore updated after either call.
                if (dragWhole) {
                    moveWindow(x - lastX, y - lastY);
                } else {
                    dragEdges(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragX = null;
                dragY = null;
                dragWhole = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                return true;
            // Other actions, such as a second finger coming down, are consumed and change nothing.
            default:
                return true;
        }
    }

    /**
     * The offsets are clamped so that the window keeps its size and stays inside the bitmap. For
     * example, with LEFT at 10 a dx of -30 becomes -10. This is called only from onTouchEvent,
     * after the bitmap was checked to be non-null.
     */
    private void moveWindow(float dx, float dy) {
        Bitmap bitmap = getBitmap();
        dx = Math.max(-CropHandle.LEFT.value, Math.min(dx, bitmap.getWidth() - CropHandle.RIGHT.value));
        dy = Math.max(-CropHandle.TOP.value, Math.min(dy, bitmap.getHeight() - CropHandle.BOTTOM.value));
        CropHandle.LEFT.value += dx;
        CropHandle.RIGHT.value += dx;
        CropHandle.TOP.value += dy;
        CropHandle.BOTTOM.value += dy;
    }

    /**
     * Each dragged edge is clamped between the bitmap border and the opposite edge less
     * MIN_CROP_LENGTH, and then snapped. For example, with framePadding 20 and RIGHT at 500, a
     * LEFT drag to x = 12 gives 12, which is below 20, so LEFT becomes 0.
     */
    private void dragEdges(float x, float y) {
        Bitmap bitmap = getBitmap();
        float maxX = bitmap.getWidth();
        float maxY = bitmap.getHeight();
        float snap = framePadding;
        if (dragX == CropHandle.LEFT) {
            float v = Math.max(0, Math.min(x, CropHandle.RIGHT.value - MIN_CROP_LENGTH));
            CropHandle.LEFT.value = v < snap ? 0 : v;
        } else if (dragX == CropHandle.RIGHT) {
            float v = Math.min(maxX, Math.max(x, CropHandle.LEFT.value + MIN_CROP_LENGTH));
            // The right and bottom edges snap by their distance to the far border. For example,
            // with maxX 1000 and v 985, the gap of 15 is less than a snap of 20, so RIGHT becomes
            // 1000.
            CropHandle.RIGHT.value = maxX - v < snap ? maxX : v;
        }
        if (dragY == CropHandle.TOP) {
            float v = Math.max(0, Math.min(y, CropHandle.BOTTOM.value - MIN_CROP_LENGTH));
            CropHandle.TOP.value = v < snap ? 0 : v;
        } else if (dragY == CropHandle.BOTTOM) {
            float v = Math.min(maxY, Math.max(y, CropHandle.TOP.value + MIN_CROP_LENGTH));
            CropHandle.BOTTOM.value = maxY - v < snap ? maxY : v;
        }
        // The ratio is restored after the free edge moves, so keepRatio sees edges that are
        // already clamped and snapped.
        if (fixAspectRatio) {
            keepRatio(maxX, maxY);
        }
    }

    /**
     * After a drag the window is brought back to the fixed ratio: the dragged side leads, the
     * other follows (a horizontal edge grows the width about the centre, a vertical one the
     * height); if that does not fit in the picture, the window shrinks to fit.
     */
    private void keepRatio(float maxX, float maxY) {
        float ratio = aspectRatioX / aspectRatioY;
        float width = CropHandle.width();
        float height = CropHandle.height();
        // Whenever a vertical edge moved, including at a corner, the width leads and the height
        // follows; otherwise the height leads. For example, a width of 400 at 4:3 gives a height
        // of 300.
        if (dragX != null) {
            height = width / ratio;
        } else {
            width = height * ratio;
        }
        if (dragX != null && dragY != null) {
            // a corner: the opposite corner stays put
            float top = dragY == CropHandle.TOP ? CropHandle.BOTTOM.value - height : CropHandle.TOP.value;
            // If the new height would leave the bitmap, the height becomes the room between the
            // fixed edge and the border, and the dragged vertical edge moves to match. For
            // example, dragging the top-left corner with BOTTOM at 500 while 600 would be needed
            // gives a height of 500 and a width of 500 x ratio.
            if (top < 0 || top + height > maxY) {
                height = dragY == CropHandle.TOP ? CropHandle.BOTTOM.value : maxY - CropHandle.TOP.value;
                width = height * ratio;
                if (dragX == CropHandle.LEFT) {
                    CropHandle.LEFT.value = CropHandle.RIGHT.value - width;
                } else {
                    CropHandle.RIGHT.value = CropHandle.LEFT.value + width;
                }
                top = dragY == CropHandle.TOP ? CropHandle.BOTTOM.value - height : CropHandle.TOP.value;
            }
            CropHandle.TOP.value = top;
            CropHandle.BOTTOM.value = top + height;
            return;
        }
        // A vertical edge alone keeps the window's vertical centre. If the height no longer fits,
        // it is capped at the bitmap height and the dragged edge is pulled back to match.
        if (dragX != null) {
            float cy = (CropHandle.TOP.value + CropHandle.BOTTOM.value) / 2;
            if (height > maxY) {
                height = maxY;
                width = height * ratio;
                if (dragX == CropHandle.LEFT) {
                    CropHandle.LEFT.value = CropHandle.RIGHT.value - width;
                } else {
                    CropHandle.RIGHT.value = CropHandle.LEFT.value + width;
                }
            }
            // The centre is clamped so that the window lies within 0 and maxY. For example, with a
            // height of 300 in a bitmap 600 tall, cy is kept between 150 and 450.
            cy = Math.max(height / 2, Math.min(cy, maxY - height / 2));
            CropHandle.TOP.value = cy - height / 2;
            CropHandle.BOTTOM.value = cy + height / 2;
        } else {
            // Mirrors the branch above for a dragged horizontal edge: the horizontal centre is
            // kept and the width is capped at maxX.
            float cx = (CropHandle.LEFT.value + CropHandle.RIGHT.value) / 2;
            if (width > maxX) {
                width = maxX;
                height = width / ratio;
                if (dragY == CropHandle.TOP) {
                    CropHandle.TOP.value = CropHandle.BOTTOM.value - height;
                } else {
                    CropHandle.BOTTOM.value = CropHandle.TOP.value + height;
                }
            }
            cx = Math.max(width / 2, Math.min(cx, maxX - width / 2));
            CropHandle.LEFT.value = cx - width / 2;
            CropHandle.RIGHT.value = cx + width / 2;
        }
    }

    /**
     * The window's part of the bitmap, in the bitmap's pixels.
     */
    public RectF getCroppedRange() {
        // Returns a new RectF on each call, so the caller may keep or change it without moving the
        // window.
        return new RectF(CropHandle.LEFT.value, CropHandle.TOP.value, CropHandle.RIGHT.value, CropHandle.BOTTOM.value);
    }

    public Bitmap getCroppedImage() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return null;
        }
        // Edges are rounded to whole pixels and clamped to the bitmap. For example, LEFT 10.4 with
        // a width of 299.7 gives a left of 10 and a width of 300.
        int left = Math.max(0, Math.round(CropHandle.LEFT.value));
        int top = Math.max(0, Math.round(CropHandle.TOP.value));
        int width = Math.min(bitmap.getWidth() - left, Math.round(CropHandle.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(CropHandle.height()));
        // A window with no area gives null instead of a bitmap.
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
