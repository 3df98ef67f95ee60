/*
 * Draws a ring chart of up to three segments, valueA, valueB and valueC, each taken as a share of
 * total, with the percent for valueA in the middle. The constructors build the paints through
 * initPaints. onDraw recomputes the ring bounds from the current size on every call. The public
 * fields are set from outside, and nothing here redraws the view when they change.
 */
package com.obvetro.widget;

import app.ui.misc.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.common.ColorUtils;

public class ProgressRingView extends View {

    public Paint progressPaint;
    public Paint secondPaint;
    public Paint thirdPaint;
    public Paint trackPaint;
    public Paint textPaint;
    public RectF bounds;

    public int valueA = 0;
    public int valueB = 0;
    public int valueC = 0;
    public int total = 0;

    public ProgressRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProgressRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 初始化画笔和样式
     */
    public final void initPaints() {

        int colorPrimary = ColorUtils.getThemeColor();
        int strokeWidth = ViewUtils.dp(10.0f);
        // 进度画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 启用抗锯齿
        progressPaint.setColor(colorPrimary);// 设置颜色
        progressPaint.setStyle(Paint.Style.STROKE); // 设置绘制风格为描边
        progressPaint.setStrokeWidth(strokeWidth); // 设置描边宽度
        progressPaint.setStrokeCap(Paint.Cap.ROUND); // 设置描边线帽为圆头


        secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 启用抗锯齿
        // Same RGB as the theme colour with alpha 100 of 255, a lighter shade for the second
        // segment.
        int secondColor = Color.argb(100, Color.red(colorPrimary), Color.green(colorPrimary), Color.blue(colorPrimary));
        secondPaint.setColor(secondColor);// 设置颜色
        secondPaint.setStyle(Paint.Style.STROKE); // 设置绘制风格为描边
        secondPaint.setStrokeWidth(strokeWidth); // 设置描边宽度
        secondPaint.setStrokeCap(Paint.Cap.ROUND); // 设置描边线帽为圆头

        thirdPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 启用抗锯齿
        thirdPaint.setColor(Color.parseColor("#f2f2f2"));// 设置颜色
        thirdPaint.setStyle(Paint.Style.STROKE); // 设置绘制风格为描边
        thirdPaint.setStrokeWidth(strokeWidth); // 设置描边宽度
        thirdPaint.setStrokeCap(Paint.Cap.ROUND); // 设置描边线帽为圆头

        // 背景环形画笔
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 启用抗锯齿
        trackPaint.setColor(Color.parseColor("#f2f2f2"));// 设置颜色
        trackPaint.setStyle(Paint.Style.STROKE); // 设置绘制风格为描边
        trackPaint.setStrokeWidth(strokeWidth); // 设置描边宽度

        // 文本画笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 启用抗锯齿
        textPaint.setColor(Color.parseColor("#000000"));// 设置颜色
        textPaint.setTextSize(ViewUtils.sp(5.0f)); // 设置字体大小
        textPaint.setTextAlign(Paint.Align.CENTER); // 设置文本绘制对齐方式为居中
        textPaint.setFakeBoldText(true);

        bounds = new RectF(); // 创建一个矩形对象用于描述圆环边界
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        int centerX = width / 2;//圆的中心点坐标
        int centerY = height / 2;//圆的中心点坐标

        int offset = 30;
        // The radius is half the smaller side minus 30 pixels.
        int radius = Math.min(width, height) / 2 - offset; // 圆环半径

        bounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius); // 设置圆环边界矩形

        // A total of 0 would divide by zero below, so only the full track and "--" are drawn. The
        // track paint appears only in this case.
        if (total == 0) {
            canvas.drawCircle(centerX, centerY, radius, trackPaint);
            canvas.drawText("--", centerX, centerY + 16, textPaint);
            return;
        }


        float valuePercentA = (valueA * 100f) / total;
        float valuePercentB = (valueB * 100f) / total;
        float valuePercentC = (valueC * 100f) / total;

        int index = 0;

        if (valuePercentA > 0) {
            index++;
        }
        if (valuePercentB > 0) {
            index++;
        }
        if (valuePercentC > 0) {
            index++;
        }

        // Each non-empty segment takes a 12 degree gap before it. For A=30, B=10, C=0 and
        // total=50, the percents are 60, 20 and 0, and the index is 2. That gives a span of 336
        // degrees, markA 201.6 and markB 67.2. A runs from -78 to 123.6, and B from 135.6 to
        // 202.8. The rest stays empty, since the values need not add up to total.
        float blank = index * 12;//空白距离

        // This local total, now a span in degrees, shadows the field for the rest of the method.
        float total = 360 - blank;

        float markA = total * (valuePercentA / 100);
        float markB = total * (valuePercentB / 100);
        float markC = total * (valuePercentC / 100);

        // Arc angles run clockwise from 3 o'clock, so -90 starts at 12 o'clock.
        float startAngle = -90;

        if (markA > 0) {
            startAngle += 12;
            canvas.drawArc(bounds, startAngle, markA, false, progressPaint);
            startAngle += markA;
        }

        if (markB > 0) {
            startAngle += 12;
            canvas.drawArc(bounds, startAngle, markB, false, secondPaint); // 绘制二级情报圆弧
            startAngle += markB;
        }

        if (markC > 0) {
            // The gap is added inline because no arc follows.
            canvas.drawArc(bounds, startAngle + 12, markC, false, thirdPaint); // 绘制第三段圆弧
        }

        // The cast truncates, so 59.9 shows as "59%".
        String value = ((int) valuePercentA) + "%";
        canvas.drawText(value, centerX, centerY + 16, textPaint); // 绘制文本
    }
}
