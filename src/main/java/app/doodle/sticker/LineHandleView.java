/*
 * A view that draws a straight line, plus two segments from its end point, and lets the user drag
 * either end or the whole line. Points are kept in unscaled local units, offset so the smaller x
 * and y equal handleRadius. onMeasure sizes the view to the line's box plus a handle radius on
 * each side, times scale. onDraw draws the line with handle dots only while the menu shows, and
 * drawContent draws it onto another canvas at the view's position, rotation and scale. Touch down
 * picks a drag mode, move changes the points or the view position, and up clears the mode.
 */
package app.doodle.sticker;

import app.common.CommonUtils;
import callback.EditViewListener;
import app.ui.misc.UiUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ViewConstructor")
public final class LineHandleView extends BaseStickerView {
    /**
     * Scratch array for the end-handle drag, which maps both endpoints through handleMatrix in one
     * call.
     */
    public final float[] handlePoints;
    public final Matrix handleMatrix;
    /**
     * Touch reach of each handle, the distance a touch may be from the line, and the margin kept
     * around the line inside the view.
     */
    public final float handleRadius;
    public final float dotRadius;
    /**
     * Filled by StickerMath.computeHandlePoints; these are the far ends of the two extra segments
     * drawn from the end point.
     */
    public final PointF startPoint;
    public final PointF endPoint;
    public final Path path;
    public final Paint paint;

    public StickerListener listener;
    /**
     * Line ends in unscaled local units; multiply by scale to get view pixels.
     */
    public float startX;
    public float startY;
    public float endX;
    public float endY;

    /**
     * Zero when no drag is active; it is set on touch down and cleared on touch up.
     */
    public int dragMode;
    /**
     * Raw screen coordinates of the last whole-line move event.
     */
    public float lastX;
    public float lastY;
    /**
     * Stroke colour for the line in both draw paths; each draw overwrites the paint's colour with
     * it.
     */
    public int markColor;

    public LineHandleView(Context context) {
        super(context);
        handlePoints = new float[4];
        handleMatrix = new Matrix();
        handleRadius = UiUtils.dpToPx(15);
        dotRadius = UiUtils.dpToPx(3);
        new Matrix();
        startPoint = new PointF();
        endPoint = new PointF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xFFFF0000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(UiUtils.dpToPx(3));
        setBackgroundColor(0xFF);

        path = new Path();
    }

    @Override
    public void setMarkColor(int markColor) {
        this.markColor = markColor;
    }

    @Override
    public float getHandleRadius() {
        return handleRadius;
    }

    /**
     * Canvas operations apply to points in reverse order. A local point is moved by the view's x
     * and y, scaled about that corner, then rotated about the pivot in parent coordinates, so with
     * x 100 and scale 2 a local x of 20 lands at 140 before rotation. No handle dots are drawn
     * here.
     */
    @Override
    public final void drawContent(Canvas canvas) {
        canvas.save();
        float pivotX = getPivotX() + getX();
        float pivotY = getPivotY() + getY();
        canvas.rotate(getRotation(), pivotX, pivotY);
        canvas.scale(scale, scale, getX(), getY());
        canvas.translate(getX(), getY());

        Path path = this.path;
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        StickerMath.computeHandlePoints(startX, startY, endX, endY, startPoint, endPoint);
        path.lineTo(startPoint.x, startPoint.y);
        path.moveTo(endX, endY);
        path.lineTo(endPoint.x, endPoint.y);

        Paint paint = this.paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(UiUtils.dpToPx(4));
        paint.setColor(markColor);
        canvas.drawPath(path, paint);

        canvas.restore();
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * With handleRadius 15, scale 1 and points (15,15) to (115,65), the view measures 130x80.
     * setLinePoints puts the smaller coordinates at handleRadius, so the far point also gets a
     * handleRadius margin.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float extra = handleRadius * 2 * scale;
        setMeasuredDimension(
                (int) (extra + Math.abs(endX - startX) * scale),
                (int) (extra + Math.abs(endY - startY) * scale));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        float pivotX = getPivotX();
        float pivotY = getPivotY();

        // Only scale is applied, because the view's own canvas is already at its position and the
        // rotation property turns it.
        canvas.scale(scale, scale, 0, 0);

        if (showMenu) {
            Path path = this.path;
            path.reset();
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
            StickerMath.computeHandlePoints(startX, startY, endX, endY, startPoint, endPoint);
            // These locals hold the computed extra points and shadow the fields, so the line end
            // and the dots below use the this-qualified fields.
            float startX = startPoint.x;
            float startY = startPoint.y;
            float endX = endPoint.x;
            float endY = endPoint.y;
            path.lineTo(startX, startY);
            path.moveTo(this.endX, this.endY);
            path.lineTo(endX, endY);

            Paint paint = this.paint;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(UiUtils.dpToPx(4));
            paint.setColor(markColor);
            canvas.drawPath(path, paint);
            // White dots at both ends, and a 1dp white line drawn over the thicker coloured one.
            paint.setColor(0xFFFFFFFF);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(this.startX, this.startY, dotRadius, paint);
            canvas.drawCircle(this.endX, this.endY, dotRadius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(UiUtils.dpToPx(1));
            canvas.drawLine(this.startX, this.startY, this.endX, this.endY, paint);
        }

        canvas.restore();
    }

    /**
     * x and y are view pixels that include scale; rawX and rawY are screen coordinates. The method
     * returns true for every event, so the view keeps the whole gesture once it receives the down.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        float rawX = e.getRawX();
        float rawY = e.getRawY();
        float halfSize = handleRadius;
        // drag modes: 2 = start handle, 3 = end handle, 4 = whole line
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The first touch on an unselected line selects it. The listener must also be a
                // EditViewListener or the cast throws.
                if (!showMenu) {
                    showMenu = true;
                    invalidate();
                    if (listener != null)  ((EditViewListener) listener).addAndRefresh(this);
                }

                // Handles are tested in view pixels, so stored points are multiplied by scale; the
                // start handle wins when both are within reach.
                float scaledStartX = startX * scale;
                float scaledStartY = startY * scale;
                if (hitsHandle(x, y, scaledStartX, scaledStartY)) {
                    dragMode = 2;
                } else {
                    float scaledEndX = endX * scale;
                    float scaledEndY = endY * scale;
                    if (hitsHandle(x, y, scaledEndX, scaledEndY)) {
                        dragMode = 3;
                    } else {
                        // Distance from the touch to the line through the scaled endpoints. A
                        // touch within handleRadius of it starts a whole-line drag.
                        float dx = (endX - startX) * scale;
                        float dy = (endY - startY) * scale;
                        // This tests the infinite line, so a touch past an end but near its
                        // extension also counts. From (0,0) to (100,0), a touch at (50,10) gives
                        // 1000/100 = 10, which is below 15. If the ends coincide, the division
                        // gives NaN or infinity, which fails the test.
                        if (Math.abs(dy * (x - scaledStartX) - dx * (y - scaledStartY)) / Math.hypot(dx, dy) < halfSize) {
                            dragMode = 4;
                            // Raw coordinates are used because the view itself moves under the
                            // finger, which would shift its local coordinates.
                            lastX = e.getRawX();
                            lastY = e.getRawY();
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (dragMode == 2) {
                    // The fixed end is converted to parent coordinates, and the view is moved so
                    // its corner lies handleRadius above and left of the smaller of the two ends.
                    // The results of computeOffset are divided by scale so the stored points stay
                    // unscaled.
                    float oldEndX = endX * scale + getX();
                    float oldEndY = endY * scale + getY();

                    float newStartX = x + getX();
                    float newStartY = y + getY();

                    float newX = Math.min(newStartX, oldEndX) - halfSize;
                    float newY = Math.min(newStartY, oldEndY) - halfSize;
                    setX(newX);
                    setY(newY);
                    startX = CommonUtils.computeOffset(newStartX, oldEndX, newStartX, halfSize) / scale;
                    startY = CommonUtils.computeOffset(newStartY, oldEndY, newStartY, halfSize) / scale;
                    endX = CommonUtils.computeOffset(newStartX, oldEndX, oldEndX, halfSize) / scale;
                    endY = CommonUtils.computeOffset(newStartY, oldEndY, oldEndY, halfSize) / scale;
                    requestLayout();
                } else if (dragMode == 3) {
                    float oldStartX = startX * scale + getX();
                    float oldStartY = startY * scale + getY();

                    float newEndX = x + getX();
                    float newEndY = y + getY();

                    float newX = Math.min(oldStartX, newEndX) - halfSize;
                    float newY = Math.min(oldStartY, newEndY) - halfSize;
                    setTranslationX(newX);
                    setTranslationY(newY);
                    // Same as the start-handle drag, but the view is moved through its
                    // translation. The four results are brought back to unscaled units together by
                    // handleMatrix's 1/scale mapping.
                    float startX = CommonUtils.computeOffset(oldStartX, newEndX, oldStartX, halfSize);
                    float startY = CommonUtils.computeOffset(oldStartY, newEndY, oldStartY, halfSize);
                    float endX = CommonUtils.computeOffset(oldStartX, newEndX, newEndX, halfSize);
                    float endY = CommonUtils.computeOffset(oldStartY, newEndY, newEndY, halfSize);
                    float[] points = handlePoints;
                    points[0] = startX;
                    points[1] = startY;
                    points[2] = endX;
                    points[3] = endY;
                    float pivotX = getPivotX();
                    float pivotY = getPivotY();
                    Matrix matrix = handleMatrix;
                    matrix.setScale(1f / scale, 1f / scale, 0, 0);
                    matrix.mapPoints(points);
                    this.startX = points[0];
                    this.startY = points[1];
                    this.endX = points[2];
                    this.endY = points[3];
                    requestLayout();
                } else if (dragMode == 4) {
                    // The view moves by the raw finger movement, so a move from raw x 300 to 310
                    // adds 10 to translationX.
                    setTranslationX(getTranslationX() + rawX - lastX);
                    setTranslationY(getTranslationY() + rawY - lastY);
                    ((View) getParent()).invalidate();
                    lastX = rawX;
                    lastY = rawY;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                dragMode = 0;
                break;
            }
        }
        return true;
    }

    /**
     * Keeps only the points' offsets from their smaller x and y, then adds handleRadius. With
     * radius 15, (200,50) to (100,150) becomes (115,15) to (15,115).
     */
    @Override
    public final void setLinePoints(float startX, float startY, float endX, float endY) {
        float minX = Math.min(startX, endX);
        float minY = Math.min(startY, endY);
        this.startX = startX - minX + handleRadius;
        this.startY = startY - minY + handleRadius;
        this.endX = endX - minX + handleRadius;
        this.endY = endY - minY + handleRadius;
    }

    /**
     * Coordinates are view pixels; a touch exactly handleRadius away does not count as a hit.
     */
    public final boolean hitsHandle(float x, float y, float handleX, float handleY) {
        double pow = Math.pow(x - handleX, 2) + Math.pow(y - handleY, 2);
        return Math.sqrt(pow) < handleRadius;
    }

    @Override
    public void setListener(StickerListener listener) {
        this.listener = listener;
    }
}
