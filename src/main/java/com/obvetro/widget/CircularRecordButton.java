/*
 * Round button that fills a circle in circleColor and draws an icon chosen by its PlayState: a
 * microphone path, five level bars, a play triangle or a pause pair, with any other ordinal
 * leaving only the circle. setState starts the five staggered animators on entering RECORDING, and
 * on leaving it cancels them and zeroes barHeights. Detaching from the window also cancels the
 * animators. Each animator gets a RecordRingUpdateListener bound to this view and its bar index,
 * and onDraw reads barHeights by that same index. onSizeChanged must run before drawing, because
 * it sets the centre and radius.
 */
package com.obvetro.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.common.CommonUtils;
import app.dialog.PlayState;
import app.dialog.RecordRingUpdateListener;

import java.util.ArrayList;
import java.util.Random;

public class CircularRecordButton extends View {

    public Paint fillPaint;
    public Paint barPaint;
    public Paint iconPaint;
    public PlayState state = PlayState.IDLE;
    /**
     * Set in onSizeChanged; until then all three are zero and the circle has no size.
     */
    public float centerX, centerY, radius;
    public int circleColor = Color.parseColor("#FF8C5A");
    public final int iconColor = Color.WHITE;
    public Path iconPath;
    /**
     * One animator per level bar; the array index matches the barHeights index and the draw loop.
     */
    public ValueAnimator[] animators;
    /**
     * Raw list holding five Float entries; onDraw casts each entry to Float, so anything stored
     * here must be a Float.
     */
    public ArrayList barHeights;
    private final Random random = new Random();
    /**
     * Pixels per dp, read in init and used to size the level bars.
     */
    public float density = 1f;

    public CircularRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        iconPath = new Path();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(circleColor);
        fillPaint.setStyle(Paint.Style.FILL);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(iconColor);
        barPaint.setStrokeCap(Paint.Cap.ROUND);

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setColor(iconColor);
        density = getContext().getResources().getDisplayMetrics().density;

        barHeights = new ArrayList();
        animators = new ValueAnimator[5];
        for (int i = 0; i < 5; i++) {
            barHeights.add(0f);
        }
        for (int i = 0; i < 5; i++) {
            // Each value rises from 0 to 1 and back over 800ms, repeating forever; start delays of
            // 0, 160, ... 640ms stagger the bars.
            animators[i] = ValueAnimator.ofFloat(0f, 1f, 0f);
            animators[i].setDuration(800);
            animators[i].setRepeatCount(ValueAnimator.INFINITE);
            animators[i].setStartDelay(i * 160);
            animators[i].addUpdateListener(new RecordRingUpdateListener(this, i));
        }
    }

    /**
     * Cancels the infinite animators so they stop driving updates once the view leaves the window.
     */
    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animators != null) {
            for (ValueAnimator valueAnimator : animators) {
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                }
            }
        }
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
        invalidate();
    }

    /**
     * Does nothing when the state is unchanged, so repeated RECORDING calls do not restart the
     * animators.
     */
    public void setState(PlayState state) {
        if (this.state != state) {
            this.state = state;
            if (state == PlayState.RECORDING) {
                for (ValueAnimator valueAnimator : animators) {
                    valueAnimator.start();
                }
            } else {
                for (ValueAnimator valueAnimator : animators) {
                    valueAnimator.cancel();
                }
                // Zeroing the heights means a later return to RECORDING starts from flat bars
                // rather than stale values.
                for (int i = 0; i < 5; i++) {
                    barHeights.set(i, 0f);
                }
            }
            invalidate();
        }
    }

    public PlayState getState() {
        return state;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.centerX = w / 2f;
        this.centerY = h / 2f;
        // Keeps a 10px margin inside the smaller side; e.g. 120x100 gives a radius of 40.
        this.radius = Math.min(w, h) / 2f - 10;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The color is reapplied on every draw so setCircleColor takes effect; init only set the
        // first value.
        fillPaint.setColor(circleColor);
        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        // icon chosen by the declaration order of PlayState
        switch (state.ordinal()) {
            case 0: {
                iconPaint.setColor(iconColor);
                iconPaint.setStyle(Paint.Style.FILL);
                // The path is authored in a 24-unit box; scaling by 0.9 * radius / 24 and shifting
                // by -12 centres it, e.g. radius 40 gives iconSize 36 and scale 1.5.
                float iconSize = radius * 0.9f;
                float size = iconSize / 24f;
                // save/restore undoes the translate and scale so nothing drawn later inherits
                // them.
                canvas.save();
                canvas.translate(centerX, centerY);
                canvas.scale(size, size);
                canvas.translate(-12f, -12f);

                // Rebuilt on every draw as two closed contours: the rounded upper body, then the
                // curved lower outline with its stem.
                iconPath.reset();
                iconPath.moveTo(12f, 14f);
                iconPath.cubicTo(13.66f, 14f, 14.99f, 12.66f, 14.99f, 11f);
                iconPath.lineTo(15f, 5f);
                iconPath.cubicTo(15f, 3.34f, 13.66f, 2f, 12f, 2f);
                iconPath.cubicTo(10.34f, 2f, 9f, 3.34f, 9f, 5f);
                iconPath.lineTo(9f, 11f);
                iconPath.cubicTo(9f, 12.66f, 10.34f, 14f, 12f, 14f);
                iconPath.close();
                iconPath.moveTo(17.3f, 11f);
                iconPath.cubicTo(17.3f, 14f, 14.76f, 16.1f, 12f, 16.1f);
                iconPath.cubicTo(9.24f, 16.1f, 6.7f, 14f, 6.7f, 11f);
                iconPath.lineTo(5f, 11f);
                iconPath.cubicTo(5f, 14.41f, 7.72f, 17.23f, 11f, 17.72f);
                iconPath.lineTo(11f, 21f);
                iconPath.lineTo(13f, 21f);
                iconPath.lineTo(13f, 17.72f);
                iconPath.cubicTo(16.28f, 17.24f, 19f, 14.42f, 19f, 11f);
                iconPath.lineTo(17.3f, 11f);
                iconPath.close();

                canvas.drawPath(iconPath, iconPaint);
                canvas.restore();

                break;
            }
            case 1: {
                float barWidth = 2f * density;
                float gap = 3f * density;
                float maxBarHeight = 10f * density;
                // Five bars and four gaps make 5*2 + 4*3 = 22dp, centred on centerX; at density 2
                // that is 44px, so startX = centerX - 22.
                float totalBarWidth = 5f * barWidth + 4 * gap;
                float startX = centerX - totalBarWidth / 2f;

                barPaint.setStrokeWidth(barWidth);

                for (int i = 0; i < 5; i++) {
                    // x is each bar's centre line, since the stroke is centred on it; e.g. at
                    // density 2, bar 1 sits at startX + 10 + 2.
                    float x = startX + i * (barWidth + gap) + barWidth / 2;
                    float offset = (Float) barHeights.get(i);
                    // The length comes from CommonUtils.scaleOffset using the max height, the gap
                    // and this bar's stored value, and is split evenly above and below centerY;
                    // the round caps add half the stroke width at each end.
                    float scaledHeight = CommonUtils.scaleOffset(maxBarHeight, gap, offset, gap);
                    canvas.drawLine(x, centerY - scaledHeight / 2f, x, centerY + scaledHeight / 2f, barPaint);
                }
                break;
            }
            case 3: {
                // Pause bars scale with the radius: e.g. radius 40 gives pauseSize 20, bars 3 wide
                // and 16 tall, each starting 4 from centre, so the bars are 8 apart.
                float pauseSize = radius * 0.5f;
                float barRectWidth = pauseSize * 0.15f;
                float barGap = pauseSize * 0.2f;

                Paint pauseIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                pauseIconPaint.setColor(iconColor);
                pauseIconPaint.setStyle(Paint.Style.FILL);

                float leftBarLeft = centerX - barGap - barRectWidth;
                float leftBarRight = leftBarLeft + barRectWidth;
                float rightBarLeft = centerX + barGap;
                float rightBarRight = rightBarLeft + barRectWidth;
                float top = centerY - (pauseSize * 0.8f) / 2f;
                float bottom = centerY + (pauseSize * 0.8f) / 2f;

                canvas.drawRect(leftBarLeft, top, leftBarRight, bottom, pauseIconPaint);
                canvas.drawRect(rightBarLeft, top, rightBarRight, bottom, pauseIconPaint);
                break;
            }
            case 2: {
                float playSize = radius * 0.5f;

                Paint playIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                playIconPaint.setColor(iconColor);
                playIconPaint.setStyle(Paint.Style.FILL);

                // The triangle spans centerX - 0.3*playSize to centerX + 0.4*playSize, so it sits
                // slightly right of centre, and is 0.8*playSize tall; e.g. radius 40 gives x from
                // -6 to +8 and a height of 16.
                float offset = playSize * 0.3f;

                float leftX = centerX - offset;
                float topY = centerY - playSize * 0.4f;
                float bottomY = centerY + playSize * 0.4f;
                float rightX = centerX + playSize * 0.4f;

                float[] trianglePoints = new float[]{
                        leftX, topY,
                        leftX, bottomY,
                        rightX, centerY
                };

                Path trianglePath = new Path();
                trianglePath.moveTo(trianglePoints[0], trianglePoints[1]);
                trianglePath.lineTo(trianglePoints[2], trianglePoints[3]);
                trianglePath.lineTo(trianglePoints[4], trianglePoints[5]);
                trianglePath.close();

                canvas.drawPath(trianglePath, playIconPaint);
                break;
            }
        }
    }
}
