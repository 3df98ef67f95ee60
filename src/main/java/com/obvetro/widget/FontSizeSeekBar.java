/*
 * Draws a horizontal track with six evenly spaced ticks, each labeled with a font-size string, and
 * a round thumb that the user drags along it. A gesture is kept only if it starts inside the thumb
 * circle. After that, each move shifts thumbX by the finger's delta, and release snaps thumbX to
 * the tick nearest the finger. After every move and release, the thumb's place becomes a 0–100
 * percentage and is passed to FontSizeActivity.applyFontSize through the listener's target. onDraw
 * reads thumbX both to place the thumb and to pick the highlighted label, so each change to thumbX
 * is followed by invalidate().
 */
package com.obvetro.widget;

import app.dialog.PositionChangeListener;
import app.ui.misc.ActionListener;
import app.ui.misc.ViewUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.FontSizeActivity;

public class FontSizeSeekBar extends View {

    public final int labelBaseline;      // 数字基线位置
    public final int trackY;           // 滑轨的Y坐标（数字下方）
    public final int tickHeight;
    public final int thumbRadius = ViewUtils.dpToPx( 12f);     // 滑块半径
    public final int sidePadding = ViewUtils.dpToPx( 30f);  // 两侧边距
    public final int normalColor = 0xff6e6e6e;
    /**
     * Width comes from the screen, not the parent, and onMeasure reports this same value, so all
     * tick positions assume the view spans the full screen width.
     */
    public final int viewW;
    public final int viewH;
    /**
     * Color of the label at the tick nearest the thumb; the first attribute of the FontSizeSeekBar
     * styleable can replace it.
     */
    public int selColor = 0xff5cb9b3;
    public final Paint mainPaint;
    public final Paint thumbFillPaint;
    public final Paint thumbStrokePaint;

    public final float strokeWidth = 0.5f;
    /**
     * Center x of the thumb in view pixels; it starts at the left end of the track, sidePadding.
     */
    public float thumbX;
    /**
     * Finger x at the previous down or move event, so each move applies only the distance covered
     * since the last event.
     */
    public float lastX;
    public float currentX;
    /**
     * Also serves as the route to the activity: it is cast to ActionListener and its target to
     * FontSizeActivity, so any other listener type throws ClassCastException on the first move.
     */
    public PositionChangeListener positionListener;


    /**
     * Label i is drawn above tick i at sidePadding + i * dist, so these six entries must match the
     * five intervals that snapToStep and onDraw divide the track into.
     */
    public final Integer[] fontSizeLabels = {  R.string.fontsize_small,R.string.fontsize_standard,  R.string.fontsize_middle,
            R.string.fontsize_large,R.string.fontsize_super, R.string.fontsize_huge };
    public final Context context;

    public FontSizeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        labelBaseline = ViewUtils.dpToPx( 40f);
        trackY = ViewUtils.dpToPx( 65f);
        tickHeight =  ViewUtils.dpToPx( 2f);
        viewW = ViewUtils.screenWidth();
        // Height leaves room for the lower half of the thumb below the track, plus a 10dp margin.
        viewH = thumbRadius + trackY + ViewUtils.dpToPx( 10f);


        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FontSizeSeekBar);
        final int n = array.getIndexCount();
        // Only attributes present in the XML are visited; styleable index 0 sets selColor and
        // every other index is ignored.
        for (int i = 0; i < n; i++) {
            int attr = array.getIndex(i);
            switch (attr) {
                case 0: {

                    selColor = (array.getInt(attr, ViewUtils.dpToPx(5f)));
                    break;
                }

            }
        }
        // The TypedArray must be recycled once it has been read.
        array.recycle();


        // mainPaint draws both the label text and the track lines; onDraw switches its color per
        // label and resets it before drawing lines.
        mainPaint = new Paint();
        mainPaint.setAntiAlias(true);
        mainPaint.setColor(normalColor);
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setTextSize(ViewUtils.dpToPx(18f));
        mainPaint.setTextAlign(Paint.Align.CENTER);

        thumbFillPaint = new Paint();
        thumbFillPaint.setAntiAlias(true);
        thumbFillPaint.setColor(0xFFF8F8F8);
        thumbFillPaint.setStyle(Paint.Style.FILL);

        thumbStrokePaint = new Paint();
        thumbStrokePaint.setAntiAlias(true);
        thumbStrokePaint.setColor(normalColor);
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(strokeWidth);

        thumbX = sidePadding;
    }

    /**
     * Returns the x of the tick nearest x. The track is cut into five intervals of dist pixels
     * (truncated), the interval holding x is found, and x moves to its nearer end, with ties going
     * right. Example: viewW 1080 and sidePadding 90 give dist 180; x 400 falls in 270..450, is 130
     * from the left end and 50 from the right end, so 450 is returned.
     */
    public final int snapToStep(float x) {
        int dist = (int) ((viewW - 2 * sidePadding) / 5f);
        // 限制在两侧之间
        if (x <= sidePadding) {
            x = sidePadding;
        } else if (x >= viewW - sidePadding) {
            x = viewW - sidePadding;
        }
        // 找到最近的位置
        int int_base = 0;
        for (int i = 0; i < 5; i++) {
            int offset = i * dist;
            if (x >= offset + sidePadding && x <= (i + 1) * dist + sidePadding) {
                int_base = offset + sidePadding;
                break;
            } else if (i == 4 && x > (i + 1) * dist + sidePadding) {
                int_base = offset + sidePadding;
                break;
            }
        }
        if ((x - int_base) < (int_base + dist - x)) {
            return int_base;
        } else {
            return int_base + dist;
        }

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs onTouchEvent for every event; the value returned here matters only for
        // ACTION_DOWN.
        super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            float x = ev.getX();
            float y = ev.getY();
            // A down outside the thumb circle returns false, so the framework does not deliver the
            // rest of that gesture here and the thumb cannot be grabbed from the bare track.
            if (Math.pow(x - thumbX, 2.0) + Math.pow(y - trackY, 2.0) <= Math.pow(thumbRadius, 2.0)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Percentage of the track, 0 at the left end. Example: sidePadding 90, viewW 1080 and thumbX
     * 450 give 360 / 900 * 100 = 40.
     */
    public float getPosition() {
        return (thumbX - sidePadding) / (viewW - sidePadding - sidePadding) * 100f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int baseY = trackY;
        final int dist = (int) ((viewW - 2 * sidePadding) / 5f);
        for (int i = 0; i < fontSizeLabels.length; i++) {
            final int resId = fontSizeLabels[i];
            final String str = context.getString(resId);

            // Finds the tick nearest the thumb the same way snapToStep does, but as an index
            // nHold, so that only that label is drawn in selColor.
            float x = thumbX;
            // 限制在两侧之间
            if (x <= sidePadding) {
                x = sidePadding;
            } else if (x >= viewW - sidePadding) {
                x = viewW - sidePadding;
            }
            // 找到滑块所在的区间
            int nHold = 0;
            int int_base = 0;
            for (int j = 0; j < 5; j++) {
                int offset = j * dist + sidePadding;
                if (x >= offset && x <= (j + 1) * dist + sidePadding) {
                    nHold = j;
                    int_base = offset;
                    break;
                }
            }
            // 更靠近右侧刻度时取下一个
            if (!((x - int_base) < (int_base + dist - x))) {
                nHold++;
            }

            if (nHold == i) {
                //当前滑动游标对应的控件变成深颜色
                mainPaint.setColor(selColor);
            } else {
                mainPaint.setColor(normalColor);
            }


            canvas.drawText(str, sidePadding + i * dist, labelBaseline, mainPaint);
            // Ticks and the track are always drawn in normalColor, whatever color the label used.
            mainPaint.setColor(normalColor);
            canvas.drawLine(sidePadding + i * dist, baseY - tickHeight, sidePadding + i * dist, baseY, mainPaint);

        }
        // 绘制滑轨（在数字下方）
        canvas.drawLine(sidePadding, baseY, viewW - sidePadding, baseY, mainPaint);
        // 绘制滑块
        canvas.drawCircle(thumbX, baseY, thumbRadius, thumbFillPaint);
        // Fill first, then outline, both drawn over the track line so the thumb hides it.
        canvas.drawCircle(thumbX, baseY, thumbRadius, thumbStrokePaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs and always takes the fixed screen-wide size.
        setMeasuredDimension(viewW, viewH);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getX();
                float dx = currentX - lastX;
                float newThumbX = thumbX + dx;
                // A move that would put the thumb outside the open range (sidePadding, viewW -
                // sidePadding) is dropped whole, so a fast drag can leave the thumb short of the
                // end.
                thumbX += (newThumbX > sidePadding && newThumbX < viewW - sidePadding) ? dx : 0;
                invalidate();
                // lastX advances even when a move was dropped, so the lost distance is never
                // replayed.
                lastX = currentX;
                if (positionListener != null) {
                    float pos = (thumbX - sidePadding) / (viewW - sidePadding - sidePadding) * 100f;
                    FontSizeActivity.applyFontSize((FontSizeActivity) ((ActionListener) positionListener).target, pos);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Release snaps to the tick nearest the finger, not the dragged thumb, so a finger
                // that slid past an end still lands on the end tick.
                float x = event.getX();
                if (x <= sidePadding) {
                    x = sidePadding;
                } else if (x >= viewW - sidePadding) {
                    x = viewW - sidePadding;
                }
                thumbX = snapToStep(x);
                invalidate();
                if (positionListener != null) {
                    float pos = (thumbX - sidePadding) / (viewW - sidePadding - sidePadding) * 100f;
                    FontSizeActivity.applyFontSize((FontSizeActivity) ((ActionListener) positionListener).target, pos);

                }
                break;

        }
        // Always consumes the event, so the rest of the gesture keeps arriving after the down.
        return true;
    }

    public void setOnPositionChangeListener(PositionChangeListener listener) {
        this.positionListener = listener;
    }

}
