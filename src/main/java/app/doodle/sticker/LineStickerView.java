/*
 * A draggable straight-line sticker. Its two endpoints are kept in the view's own unscaled
 * coordinates, padded by handleRadius, and the view is sized and placed around them. setLinePoints
 * seeds the points. ACTION_DOWN picks a drag target: the start point, the end point or the line.
 * ACTION_MOVE then either moves one endpoint, re-placing and remeasuring the view, or shifts the
 * whole view. onDraw shows the line only while showMenu is set, and drawContent draws it onto a
 * canvas in the parent's space. linePath and linePaint are shared scratch objects, reset before
 * each use.
 */
package app.doodle.sticker;

import app.common.CommonUtils;
import callback.EditViewListener;
import app.ui.misc.UiUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

public final class LineStickerView extends BaseStickerView {

    // 监听
    public StickerListener listener;

    // 线条起始位置
    public float startX;
    public float startY;
    public float endX;
    public float endY;

    // 线条端点到视图边缘的距离，也是触摸判定半径
    public final float handleRadius = UiUtils.dp(15);
    /**
     * Radius of the white dots drawn on each endpoint while selected.
     */
    public final float endpointRadius = UiUtils.dp(3);

    /**
     * Holds only the latest whole-line drag step as a translation and is overwritten on every
     * move.
     */
    public final Matrix dragMatrix = new Matrix();

    /**
     * 0 means no drag, 2 drags the start point, 3 the end point and 4 the whole view; it is set on
     * ACTION_DOWN and cleared on ACTION_UP.
     */
    public int dragMode;
    /**
     * Last raw screen position of a whole-line drag; raw coordinates are used because the view
     * moves under the finger, which would shift its local event coordinates.
     */
    public float dragStartX;
    public float dragStartY;
    public final Paint linePaint = new Paint();

    /**
     * Line color for both drawing paths; the red set in the constructor is replaced before each
     * draw.
     */
    public int markColor;
	public final Path linePath;

    public LineStickerView(Context context) {
        super(context);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.RED);
        linePaint.setStyle(Style.STROKE);
        linePaint.setStrokeCap(Cap.ROUND);
        linePaint.setStrokeWidth(UiUtils.dp(3));
        // 透明背景 (alpha 为 0)
        setBackgroundColor(0x00FF00);
        linePath = new Path();

    }

    @Override
    public final void drawContent(Canvas canvas) {
        // Rotate first, then scale about the view origin, then translate to it, so the stored
        // local points land where the view shows them; save and restore leave the caller's canvas
        // as it was.
        canvas.save();
        // 形状是按照父容器空间进行旋转的 因此需要知道形状中心点坐标
        float pivotXMapped = getX() + getPivotX();
        float pivotYMapped = getY() + getPivotY();
        canvas.rotate(getRotation(), pivotXMapped, pivotYMapped);

        // 做一个以视图原点为基准的缩放
        canvas.scale(scale, scale, getX(), getY());
        canvas.translate(getX(), getY());

        // 路线绘制
        linePath.reset();
        linePath.moveTo(startX, startY);
        linePath.lineTo(endX, endY);

        linePaint.setStyle(Style.STROKE);
        linePaint.setStrokeJoin(Join.ROUND);
        linePaint.setStrokeWidth(UiUtils.dp(4));
        linePaint.setColor(markColor);
        canvas.drawPath(linePath, linePaint);

        canvas.restore();
    }
    
    @Override
    public final void setLinePoints(float startX,float startY, float endX, float endY){
        // Shifts both points so the smaller coordinate on each axis sits at handleRadius; the
        // parameters shadow the fields, so Math.min sees the raw inputs. Example: start (100, 50)
        // and end (40, 200) become (60 + r, r) and (r, 150 + r), where r is handleRadius.
        this.startX = startX - Math.min(startX, endX) + handleRadius;
        this.startY = startY - Math.min(startY, endY) + handleRadius;
        this.endX = endX - Math.min(startX, endX) + handleRadius;
        this.endY = endY - Math.min(startY, endY) + handleRadius;
    }

    public final boolean isNearPoint(float touchX, float touchY, float centerX,
            float centerY) {
        // Strict distance test: a touch exactly handleRadius away does not count.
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
        // Measure specs are ignored; the size is the scaled line extent plus handleRadius on each
        // side, so points 60 apart at scale 2 give a width of 120 + 2r.
        setMeasuredDimension(
                (int) ((Math.abs(endX - startX) * scale) + (handleRadius * 2)),
                (int) ((Math.abs(endY - startY) * scale) + (handleRadius * 2)));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // 先缩放 以原点为参考的缩放
        canvas.scale(scale, scale);

        if (showMenu) {
            // 路线绘制
            linePath.reset();
            linePath.moveTo(startX, startY);
            linePath.lineTo(endX, endY);

            linePaint.setStyle(Style.STROKE);
            linePaint.setStrokeJoin(Join.ROUND);
            linePaint.setStrokeWidth(UiUtils.dp(4));
            linePaint.setColor(markColor);
            canvas.drawPath(linePath, linePaint);

            // White dots mark the draggable endpoints, then a 1 dp white line is drawn down the
            // middle of the 4 dp colored stroke.
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Style.FILL);
            canvas.drawCircle(startX, startY, endpointRadius, linePaint);
            canvas.drawCircle(endX, endY, endpointRadius, linePaint);

            linePaint.setStyle(Style.STROKE);
            linePaint.setStrokeWidth(UiUtils.dp(1));
            canvas.drawLine(startX, startY, endX, endY, linePaint);
        }

        canvas.restore();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Ends any drag, so later move events do nothing until the next down picks a
                // target.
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

                // The start point is tested first, so when both endpoints are in reach the start
                // point wins.
                if (isNearPoint(touchX, touchY, startX * scale, startY * scale)) {
                    dragMode = 2;// 拖动起点
                } else if (isNearPoint(touchX, touchY, endX * scale, endY * scale)) {
                    dragMode = 3;// 拖动终点
                } else {
                    // 计算触点到线条所在直线的距离，小于handleRadius时认为点中了线
                    float dx = (endX - startX) * scale;
                    float dy = (endY - startY) * scale;
                    float B = dy * (touchX - startX * scale) - dx * (touchY - startY * scale);
                    double C = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                    double distance = Math.abs(B) / C;
                    if (distance < handleRadius) {
                        dragMode = 4;// 拖动 整体平移
                        dragStartX = event.getRawX();
                        dragStartY = event.getRawY();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The end point is held fixed in parent coordinates while the touch, divided by
                // scale, becomes the new start; the view is re-placed handleRadius above and left
                // of the smaller corner.
                if (dragMode == 2) {
                    float touchX0 = event.getX();
                    float touchY0 = event.getY();
                    float xb = endX + getX();
                    float yb = endY + getY();
                    
                    // 起点拖动
                    float xa = touchX0 / scale + getX();
                    float ya = touchY0 / scale + getY();
                    
                    float the_left = Math.min(xa, xb) - handleRadius;
                    float the_top = Math.min(ya, yb) - handleRadius;
                    
                    setTranslationX(the_left);
                    setTranslationY(the_top);
 
                    // computeOffset rebuilds each local coordinate from both parent-space corners,
                    // the corner being set and handleRadius; requestLayout then lets onMeasure
                    // resize the view.
                    startX = CommonUtils.computeOffset(xa, xb, xa, handleRadius);
                    startY = CommonUtils.computeOffset(ya, yb, ya, handleRadius);
                    endX = CommonUtils.computeOffset(xa, xb, xb, handleRadius);
                    endY = CommonUtils.computeOffset(ya, yb, yb, handleRadius);

                    requestLayout();
                }else if (dragMode == 3) {
                    // 终点拖动 起点位置不变
                    float touchX0 = event.getX();
                    float touchY0 = event.getY();
                    float xa = startX + getX();
                    float ya = startY + getY();
                    
                    float xb = touchX0 / scale + getX();
                    float yb = touchY0 / scale + getY();
                    
                    float the_left = Math.min(xa, xb) - handleRadius;
                    float the_top = Math.min(ya, yb) - handleRadius;
                    
                    setTranslationX(the_left);
                    setTranslationY(the_top);
 
                    startX = CommonUtils.computeOffset(xa, xb, xa, handleRadius);
                    startY = CommonUtils.computeOffset(ya, yb, ya, handleRadius);
                    endX = CommonUtils.computeOffset(xa, xb, xb, handleRadius);
                    endY = CommonUtils.computeOffset(ya, yb, yb, handleRadius);

                    requestLayout();
                } else if (dragMode == 4) {
                    float curX = event.getRawX();
                    float curY = event.getRawY();
                    
                    // Moves by the raw finger delta since the last event and invalidates the
                    // parent so the drawing follows.
                    setTranslationX(getTranslationX() + curX - dragStartX);
                    setTranslationY(getTranslationY() + curY - dragStartY);
                    ((View) getParent()).invalidate();
 
                    dragMatrix.setTranslate(curX - dragStartX, curY - dragStartY);

                    dragStartX = curX;
                    dragStartY = curY;
                    
                }
                break;
        }
        // Returning true keeps this view receiving the move and up events of each gesture it saw
        // start.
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
