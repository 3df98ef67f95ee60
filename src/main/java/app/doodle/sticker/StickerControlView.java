/*
 * Draws an oval sticker outline with two handles and lets the user rotate, resize or drag it by
 * touch. setLinePoints places both handles in unscaled local pixels, offset by handleRadius from
 * the smaller corner, and records bounds in parent coordinates. onMeasure sizes the view from the
 * handle span, and onDraw and drawContent both build the oval from those same handle fields. On
 * ACTION_DOWN, onTouchEvent picks a touch mode from where the finger lands. ACTION_MOVE then
 * rotates the view, moves the end handle and repositions the view, or translates the view together
 * with bounds.
 */
package app.doodle.sticker;

import app.ui.misc.ViewUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.common.ColorUtils;
import app.common.CommonUtils;
import callback.EditViewListener;

import com.obvetro.memoir.R;

public final class StickerControlView extends BaseStickerView
{

    /**
     * Scratch rectangle shared by both draw methods; its contents are overwritten before every
     * use.
     */
    private final RectF outlineRect = new RectF();

    private int markColor;

    private final float handleRadius = ViewUtils.dpToPx(15.0F);

    /**
     * Start handle position in unscaled view pixels; it is drawn under canvas.scale and hit-tested
     * after being multiplied by scale.
     */
    private float handleStartX;
    private float handleStartY;

    /**
     * End handle position, kept in the same unscaled frame as the start handle.
     */
    private float handleEndX;
    private float handleEndY;

    private final float handleDotRadius = ViewUtils.dpToPx(10.0F);

    private float rotationDelta = 0;

    /**
     * Sticker area in parent coordinates, widened by handleRadius on each side; setLinePoints sets
     * it, a resize replaces it and a drag shifts it.
     */
    private RectF bounds;

    /**
     * Last screen position seen while dragging, so each move applies only the change since the
     * previous event.
     */
    private float lastRawX;
    private float lastRawY;

    /**
     * 0 means no gesture, 2 rotate from the start handle, 3 resize from the end handle, 4 drag
     * from the center; ACTION_DOWN sets it and ACTION_UP clears it.
     */
    private int touchMode;

    /**
     * Angle in degrees from the view center to the touch-down point, used as the reference for
     * rotation.
     */
    private double startAngle;

    private final Paint paint = new Paint();
    private final Bitmap spinIcon, rotateIcon;

    private StickerListener listener;

    /**
     * Reused on each drag step to shift bounds by the same offset as the view.
     */
    private final Matrix mapMatrix = new Matrix();

    public StickerControlView(Context context)
    {
        super(context);

        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(ViewUtils.dpToPx(3.0F));

        // 完全透明的绿色，即不可见
        setBackgroundColor(0x00FF00);

        // Both icons are loaded once here with the theme color and reused on every draw.
        int color = ColorUtils.getThemeColor();
        spinIcon = ViewUtils.loadBitmap(R.mipmap.widget_sticker_spin, color);
        rotateIcon = ViewUtils.loadBitmap(R.mipmap.widget_sticker_rotate, color);
    }

    @Override
    public float getHandleRadius()
    {
        return handleRadius;
    }

    @Override
    public void drawContent(Canvas canvas)
    {
        // Draws onto a canvas in parent coordinates: a local point p lands at the view position
        // plus p times scale, then turns by the view's rotation about its pivot.
        canvas.save();
        canvas.rotate(getRotation(), getX() + getPivotX(), getY() + getPivotY());
        canvas.scale(scale, scale, getX(), getY());
        canvas.translate(getX(), getY());

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(ViewUtils.dpToPx(4.0F));
        paint.setColor(markColor);
        outlineRect.left = handleStartX;
        outlineRect.top = handleStartY;
        outlineRect.right = handleEndX;
        outlineRect.bottom = handleEndY;

        canvas.drawOval(outlineRect, paint);

        canvas.restore();
    }

    @Override
    public void setLinePoints(float left, float top, float right, float bottom)
    {
        // Bounds takes the given points in parent coordinates, pushed out by handleRadius on each
        // side.
        bounds = new RectF(
                left - handleRadius, top - handleRadius,
                right + handleRadius, bottom + handleRadius);

        // Example with handleRadius 15: left 100, top 50, right 40, bottom 200 give start (75, 15)
        // and end (15, 165); subtracting the minimum keeps which handle lies left or right, and
        // adding the radius keeps both handles a full radius inside the view.
        handleStartX = left - Math.min(left, right) + handleRadius;
        handleStartY = top - Math.min(top, bottom) + handleRadius;

        handleEndX = right - Math.min(left, right) + handleRadius;
        handleEndY = bottom - Math.min(top, bottom) + handleRadius;
    }

    private boolean isTouchingHandle(float testX, float testY, float handleX, float handleY)
    {
        // The test is strictly inside the circle, so a touch exactly handleRadius away misses.
        double distance = Math.sqrt(Math.pow(testX - handleX, 2) + Math.pow(testY - handleY, 2));
        if (distance < handleRadius)
        {
            return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.save();
        // Handles are stored unscaled, so the whole menu is drawn under this scale.
        canvas.scale(scale, scale);
        if (showMenu)
        {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            int strokeWidth = ViewUtils.dpToPx(4.0F);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(markColor);
            outlineRect.left = handleStartX;
            outlineRect.top = handleStartY;
            outlineRect.right = handleEndX;
            outlineRect.bottom = handleEndY;

            canvas.drawOval(outlineRect, paint);

            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ViewUtils.dpToPx(1.0F));
            // The 1dp white frame is pushed out by half the oval's stroke on every side so it
            // traces the stroke's outer edge; the branches keep that outward even when start lies
            // right of or below end. Integer division applies, so a 12px stroke moves each edge by
            // 6px.
            if (outlineRect.left < outlineRect.right)
            {
                outlineRect.left -= strokeWidth / 2;
                outlineRect.right += strokeWidth / 2;
            }
            else
            {
                outlineRect.left += strokeWidth / 2;
                outlineRect.right -= strokeWidth / 2;
            }
            if (outlineRect.top < outlineRect.bottom)
            {
                outlineRect.top -= strokeWidth / 2;
                outlineRect.bottom += strokeWidth / 2;
            }
            else
            {
                outlineRect.top += strokeWidth / 2;
                outlineRect.bottom -= strokeWidth / 2;
            }
            canvas.drawRect(outlineRect, paint);

            // Filled white dots sit under the icons, which are drawn into the square of side 2 ×
            // handleDotRadius around each handle.
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(handleStartX, handleStartY, handleDotRadius, paint);
            canvas.drawCircle(handleEndX, handleEndY, handleDotRadius, paint);

            // 绘制旋转点击区域
            outlineRect.left = handleStartX - handleDotRadius;
            outlineRect.top = handleStartY - handleDotRadius;
            outlineRect.right = handleStartX + handleDotRadius;
            outlineRect.bottom = handleStartY + handleDotRadius;
            canvas.drawBitmap(spinIcon, null, outlineRect, paint);

            // 绘制缩放点击区域
            outlineRect.left = handleEndX - handleDotRadius;
            outlineRect.top = handleEndY - handleDotRadius;
            outlineRect.right = handleEndX + handleDotRadius;
            outlineRect.bottom = handleEndY + handleDotRadius;
            canvas.drawBitmap(rotateIcon, null, outlineRect, paint);

        }
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Ignores the measure specs. Example: handles at 15 and 165 with scale 1 give a span of
        // 150 and a size of 150 + 2 × 15 = 180, matching the radius margin setLinePoints leaves on
        // each side.
        setMeasuredDimension(
                (int)(handleRadius * 2 + Math.abs(handleEndX - handleStartX) * scale),
                (int)(handleRadius * 2 + Math.abs(handleEndY - handleStartY) * scale));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            // Handle when our view is first touched
            case MotionEvent.ACTION_DOWN:
            {
                // The first touch selects the sticker and registers it with the listener, which
                // must be an EditViewListener or the cast throws.
                if (!showMenu)
                {
                    showMenu = true;
                    invalidate();

                    if (listener != null)
                    {
                        ((EditViewListener)listener).addAndRefresh(this);
                    }
                }

                float ex = event.getX();
                float ey = event.getY();

                // Handle positions are multiplied by scale to compare them with touch pixels; the
                // start handle is tested first, so it wins where the two overlap.
                if (isTouchingHandle(ex, ey, handleStartX * scale, handleStartY * scale))
                {
                    touchMode = 2;
                    // atan2 keeps the quadrant, so the angle covers -180..180 degrees around the
                    // view center.
                    startAngle = Math.toDegrees(
                            Math.atan2(
                                    (ey - (getHeight() / 2.0F)), (ex - (getWidth() / 2.0F))));
                }
                else if (isTouchingHandle(ex, ey, handleEndX * scale, handleEndY * scale))
                {
                    touchMode = 3;
                }
                else
                {
                    // Dragging starts only within handleRadius of the view center; elsewhere
                    // touchMode keeps its previous value, which is 0 after ACTION_UP.
                    double distance = Math.sqrt(Math.pow(ex - (getWidth() / 2.0F), 2) + Math.pow(ey - (getHeight() / 2.0F), 2));
                    if (distance < handleRadius)
                    {
                        touchMode = 4;
                        lastRawX = event.getRawX();
                        lastRawY = event.getRawY();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                touchMode = 0;
                break;
            }

            // Handle moving/resizing
            case MotionEvent.ACTION_MOVE:
            {
                if (touchMode == 2)
                {
                    float ex = event.getX();
                    float ey = event.getY();

                    double currentAngle = Math.toDegrees(Math.atan2(
                            ((float)ey - getHeight() / 2.0F), ((float)ex - getWidth() / 2.0F)));

                    // startAngle stays at its touch-down value, so each move adds the whole angle
                    // swept since touch-down. Java's % keeps the sign: going from 170 to -170
                    // degrees gives -340, which turns the view the same way as +20.
                    rotationDelta = (float)(currentAngle - startAngle) % 360;

                    setRotation(getRotation() + rotationDelta);
                    ((View)getParent()).invalidate();
                }
                else if (touchMode == 3)
                {
                    float newX = event.getX();
                    float newY = event.getY();

                    // 计算出缩放后的大小
                    float x1 = getX() + handleRadius;
                    float y1 = getY() + handleRadius;
                    // x1, y1 is the start handle in parent coordinates and stays fixed; x2, y2 is
                    // the finger position, scaled and offset by the view position, and becomes the
                    // new end handle.
                    float x2 = getX() + newX * scale;
                    float y2 = getY() + newY * scale;

                    // The new top-left is the smaller corner minus handleRadius, so the view flips
                    // sides when the finger crosses the start handle.
                    float left = Math.min(x1, x2);
                    left = left - handleRadius;
                    float top = Math.min(y1, y2);
                    top = top - handleRadius;
                    setX(left);
                    setY(top);

                    // 更新操作点位置
                    handleStartX = CommonUtils.computeOffset(x1, x2, x1, handleRadius);
                    // Handle offsets are recomputed from both corners so they stay relative to the
                    // new top-left.
                    handleStartY = CommonUtils.computeOffset(y1, y2, y1, handleRadius);

                    handleEndX = CommonUtils.computeOffset(x1, x2, x2, handleRadius);
                    handleEndY = CommonUtils.computeOffset(y1, y2, y2, handleRadius);

                    // 更新锚点区域
                    float left2 = Math.min(x1, x2);
                    left2 = left2 - handleRadius;
                    float top2 = Math.min(y1, y2);
                    top2 = top2 - handleRadius;
                    float right2 = Math.max(x1, x2);
                    right2 = right2 + handleRadius;
                    float bottom2 = Math.max(y1, y2);
                    bottom2 = bottom2 + handleRadius;
                    // Unlike setLinePoints, this uses min and max, so these bounds are always
                    // ordered.
                    bounds = new RectF(left2, top2, right2, bottom2);

                    // 重新测量并布局
                    requestLayout();
                }
                else if (touchMode == 4)
                {
                    // Raw screen coordinates are used because the view moves under the finger, and
                    // view-local coordinates would shift with every step. Example: lastRawX 100
                    // and newX 112 move both the view and bounds 12px right.
                    float newX = event.getRawX();
                    float newY = event.getRawY();

                    setTranslationX(getTranslationX() + newX - lastRawX);
                    setTranslationY(getTranslationY() + newY - lastRawY);
                    ((View)getParent()).invalidate();

                    mapMatrix.setTranslate(newX - lastRawX, newY - lastRawY);
                    // Keeps bounds in step with the translation; it assumes bounds was set by
                    // setLinePoints or a resize beforehand, since it is null until then.
                    mapMatrix.mapRect(bounds);

                    lastRawX = newX;
                    lastRawY = newY;
                }
                break;
            }
        }

        // Returns true for every event so this view keeps receiving the gesture even when no touch
        // mode was chosen.
        return true;
    }

    @Override
    public void setListener(StickerListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void setMarkColor(int color)
    {
        // Takes effect at the next draw; nothing is invalidated here.
        markColor = color;
    }

}
