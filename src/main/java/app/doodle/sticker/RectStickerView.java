/*
 * A selectable rectangle sticker whose corners are kept in the view's own unscaled coordinates,
 * padded by handleRadius. setLinePoints seeds the corners and a bounds rectangle in the caller's
 * coordinates. ACTION_DOWN picks a mode from the top-left handle (rotate), the bottom-right handle
 * (resize) or the centre (move), and ACTION_MOVE applies it, keeping bounds in step when resizing
 * or moving. onDraw shows the border, an outer frame and both handle icons while showMenu is set;
 * drawContent draws only the border onto a canvas in parent space. edgeRect and paint are shared
 * scratch objects, reset before each use.
 */
package app.doodle.sticker;

import app.common.ColorUtils;
import app.common.CommonUtils;
import callback.EditViewListener;
import app.ui.misc.UiUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.memoir.R;

public final class RectStickerView extends BaseStickerView {

    // 监听
    public StickerListener listener;

    // 矩形位置
    public float left;
    public float top;
    public float right;
    public float bottom;
    /**
     * Scratch rectangle reused for the border, the outer frame and each icon's destination.
     */
    public final RectF edgeRect = new RectF();
    /**
     * Sticker area plus handleRadius on every side, in the caller's or parent pixel coordinates;
     * it stays null until setLinePoints or a resize drag sets it.
     */
    public RectF bounds;

    // 矩形到视图边缘的距离，也是触摸判定半径
    public final float handleRadius = UiUtils.dp(15);
    /**
     * Radius of the filled handle circles, and half the side of each icon's square.
     */
    public final float iconRadius = UiUtils.dp(10);

    public final Bitmap spinIcon;
    public final Bitmap rotateIcon;

    public final Matrix dragMatrix = new Matrix();

    /**
     * 0 means none, 2 rotates from the top-left handle, 3 resizes from the bottom-right handle and
     * 4 moves the whole view.
     */
    public int dragMode;
    public float dragStartX;
    public float dragStartY;
    public final Paint paint = new Paint();
    /**
     * Angle in degrees from the pivot to the touch when a rotate drag starts.
     */
    public double dragAngle;
    public float rotationDelta = 0;

    public int markColor;

    public RectStickerView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Style.STROKE);
        paint.setStrokeCap(Cap.ROUND);
        paint.setStrokeWidth(UiUtils.dp(3));
        // 透明背景 (alpha 为 0)
        setBackgroundColor(0x00FF00);

        // Both handle icons are loaded once here with the theme color.
        int themeColor = ColorUtils.getThemeColor();

        spinIcon = UiUtils.loadBitmap(R.mipmap.widget_sticker_spin, themeColor);
        rotateIcon = UiUtils.loadBitmap(R.mipmap.widget_sticker_rotate, themeColor);
    }

    @Override
    public final void drawContent(Canvas canvas) {
        // Rotate about the pivot mapped to parent space, then scale about the view origin and
        // translate to it, so the local corners land where the view shows them; restore undoes all
        // three.
        canvas.save();
        
        // 形状是按照父容器空间进行旋转的 因此需要知道形状中心点坐标
        float pivotXMapped = getX() + getPivotX();
        float pivotYMapped = getY() + getPivotY();
        canvas.rotate(getRotation(), pivotXMapped, pivotYMapped);
        
        // 做一个以视图原点为基准的缩放
        canvas.scale(scale, scale, getX(), getY());
        canvas.translate(getX(), getY());
        
        // 边框绘制
        paint.setStyle(Style.STROKE);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeWidth(UiUtils.dp(4));
        paint.setColor(markColor);
        edgeRect.left = left;
        edgeRect.top = top;
        edgeRect.right = right;
        edgeRect.bottom = bottom;
        
        canvas.drawRect(edgeRect, paint);
        canvas.restore();
    }

    @Override
    public final void setLinePoints(float left,float top, float right, float bottom){
        // Example: (30, 40, 130, 90) gives bounds (30 - r, 40 - r, 130 + r, 90 + r) and local
        // corners (r, r, 100 + r, 50 + r), where r is handleRadius. The parameters shadow the
        // fields, so Math.min uses the inputs.
        bounds = new RectF(left - handleRadius, top - handleRadius, right + handleRadius, bottom + handleRadius);
        this.left = left - Math.min(left, right) + handleRadius;
        this.top = top - Math.min(top, bottom) + handleRadius;
        this.right = right - Math.min(left, right) + handleRadius;
        this.bottom = bottom - Math.min(top, bottom) + handleRadius;
    }

    public final boolean isNearPoint(float touchX, float touchY, float centerX,
            float centerY) {
        return Math.sqrt(Math.pow(touchX - centerX, 2)
                + Math.pow(touchY - centerY, 2)) < handleRadius;
    }

    @Override
    public float getHandleRadius() {
        return handleRadius;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored; the size is the scaled rectangle plus handleRadius on each
        // side.
        setMeasuredDimension(
                (int) ((Math.abs(right - left) * scale) + (handleRadius * 2)),
                (int) ((Math.abs(bottom - top) * scale) + (handleRadius * 2)));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // 先缩放 以原点为参考的缩放
        canvas.scale(scale, scale);

        if (showMenu) {
            // 边框绘制
            paint.setStyle(Style.STROKE);
            paint.setStrokeJoin(Join.ROUND);
            paint.setStrokeWidth(UiUtils.dp(4));
            paint.setColor(markColor);
            edgeRect.left = left;
            edgeRect.top = top;
            edgeRect.right = right;
            edgeRect.bottom = bottom;

            // 绘制边框 主要体现选中状态
            canvas.drawRect(edgeRect, paint);
            // 绘制操作区域框 主要体现操作位置
            paint.setColor(Color.WHITE);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(UiUtils.dp(1));
            // Grows the frame by half the 4 dp border stroke on each side, in whichever direction
            // the corners are ordered, so the 1 dp frame runs along the border's outer edge.
            if (edgeRect.left < edgeRect.right) {
                edgeRect.left -= UiUtils.dp(4)/2;
                edgeRect.right += UiUtils.dp(4)/2;
            }else{
                edgeRect.left += UiUtils.dp(4)/2;
                edgeRect.right -= UiUtils.dp(4)/2;
            }
            if (edgeRect.top < edgeRect.bottom) {
                edgeRect.top -= UiUtils.dp(4)/2;
                edgeRect.bottom += UiUtils.dp(4)/2;
            }else{
                edgeRect.top += UiUtils.dp(4)/2;
                edgeRect.bottom -= UiUtils.dp(4)/2;
            }
            canvas.drawRect(edgeRect, paint);
            paint.setStyle(Style.FILL);
            // Filled white circles back the icons; the top-left one marks the rotate handle and
            // the bottom-right one the resize handle, as onTouchEvent tests them.
            canvas.drawCircle(left, top, iconRadius,paint);
            canvas.drawCircle(right, bottom, iconRadius,paint);
            //绘制旋转操作位置icon
            edgeRect.left = left - iconRadius;
            edgeRect.top = top - iconRadius;
            edgeRect.right = left + iconRadius;
            edgeRect.bottom = top + iconRadius; 
            canvas.drawBitmap(spinIcon, null, edgeRect, paint);
            //绘制缩放操作位置icon
            edgeRect.left = right - iconRadius;
            edgeRect.top = bottom - iconRadius;
            edgeRect.right = right + iconRadius;
            edgeRect.bottom = bottom + iconRadius; 
            canvas.drawBitmap(rotateIcon, null, edgeRect, paint);
        }

        canvas.restore();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                dragMode = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                // The first touch selects the sticker and notifies the listener, which must also
                // be an EditViewListener or the cast throws.
                if (!showMenu) {
                    showMenu = true;
                    invalidate();
                    if (listener != null) {
                        ((EditViewListener) listener).addAndRefresh(this);
                    }
                }
                float touchX = event.getX();
                float touchY = event.getY();

                // Top-left is tested before bottom-right, so on a tiny rectangle the rotate handle
                // wins.
                if (isNearPoint(touchX, touchY, left * scale, top * scale)) {
                    dragMode = 2;// 拖动左上角按钮 调整角度
                    // 当前角度
                    float mapX = touchX - getPivotX();
                    float mapY = touchY - getPivotY();
                    dragAngle = Math.toDegrees(Math.atan2(mapY, mapX));
                } else if (isNearPoint(touchX, touchY, right * scale, bottom * scale)) {
                    dragMode = 3;// 拖动右下角按钮 调整长宽
                } else {
                    // Only touches within handleRadius of the view centre start a move; the rest
                    // of the interior does nothing.
                    double distance = Math.sqrt(Math.pow(touchX - getWidth() / 2.0f, 2)
                            + Math.pow(touchY - getHeight() / 2.0f, 2));
                    if (distance < handleRadius) {
                        dragMode = 4;// 拖动 整体平移
                        dragStartX = event.getRawX();
                        dragStartY = event.getRawY();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 2) {
                    float touchX0 = event.getX();
                    float touchY0 = event.getY();
                    // Java's % keeps the sign, so rotationDelta lies strictly between -360 and
                    // 360, and it is added to the current rotation on every move event.
                    float centerX = getWidth() / 2.0f;
                    float centerY = getHeight() / 2.0f;
                    // Rotation changes by the angle between the current touch and the start angle,
                    // both measured from the view centre with atan2; dragAngle is not updated
                    // during the drag.
                    rotationDelta = (float) (Math.toDegrees(Math.atan2((touchY0 - centerY),
                            (touchX0 - centerX))) - dragAngle) % 360;
                    // 改变angle并刷新
                    setRotation(getRotation() + rotationDelta);
                    ((View) getParent()).invalidate();
                } else if (dragMode == 3) {
                    // 右下角调整长宽
                    //左上角位置不变化位移 调整缩放
                    float touchX0 = event.getX();
                    float touchY0 = event.getY();
                    // The top-left corner stays fixed while the touch becomes the new
                    // bottom-right, and the view is re-placed handleRadius outside the smaller
                    // corner.
                    float xa = left * scale + getX();
                    float ya = top * scale + getY();
                    
                    // Both corners are taken into parent pixels, as in the line sticker, and
                    // divided by scale again below.
                    float xb = touchX0 + getX();
                    float yb = touchY0 + getY();
                    
                    float the_left = Math.min(xa, xb) - handleRadius;
                    float the_top = Math.min(ya, yb) - handleRadius;
                    
                    setTranslationX(the_left);
                    setTranslationY(the_top);

                    
                    // Results are divided by scale back into the unscaled units that onDraw scales
                    // again; bounds is rebuilt in parent pixels with the same padding, and
                    // requestLayout lets onMeasure resize the view.
                    left = CommonUtils.computeOffset(xa, xb, xa, handleRadius) / scale;
                    top = CommonUtils.computeOffset(ya, yb, ya, handleRadius) / scale;
                    right = CommonUtils.computeOffset(xa, xb, xb, handleRadius) / scale;
                    bottom = CommonUtils.computeOffset(ya, yb, yb, handleRadius) / scale;
                    
                    bounds = new RectF(the_left, the_top, Math.max(xa, xb) + handleRadius, Math.max(ya, yb) + handleRadius);
                    
                    requestLayout();
                } else if (dragMode == 4) {
                    float curX = event.getRawX();
                    float curY = event.getRawY();
                    
                    // Moves by the raw finger delta since the last event, since raw coordinates
                    // stay steady while the view itself moves.
                    setTranslationX(getTranslationX() + curX - dragStartX);
                    setTranslationY(getTranslationY() + curY - dragStartY);
                    ((View) getParent()).invalidate();
 
                    // bounds is shifted by the same step so it keeps tracking the view; this needs
                    // bounds to be already set.
                    dragMatrix.setTranslate(curX - dragStartX, curY - dragStartY);
                    dragMatrix.mapRect(bounds);
                    dragStartX = curX;
                    dragStartY = curY;
                }
                break;
        }
        // Returning true keeps this view receiving the rest of each gesture it saw start.
        return true;
    }

	@Override
	public void setListener(StickerListener listener) {
		this.listener = listener;
		
	}

	@Override
	public void setMarkColor(int color) {
		this.markColor = color;
		
	}

}
