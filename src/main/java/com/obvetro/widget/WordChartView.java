/*
 * Draws a line chart of integer counts keyed by string labels, with one point per entry, ordered
 * from highest count to lowest. setData sorts the map entries, fills the parallel values and
 * labels lists and sets maxValue, then asks for a new layout and a redraw. onMeasure sizes
 * leftMargin from the printed width of maxValue, places each point's x in xPositions so
 * neighbouring labels do not overlap, and sets the view width from the last point. onDraw reads
 * these index-aligned lists to draw the grid, axes, points, polyline and text, so it relies on
 * onMeasure having run after the latest setData.
 */
package com.obvetro.widget;

import app.ui.misc.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.common.ColorUtils;
import app.common.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class WordChartView extends View {

    public final float textSize = ViewUtils.spToPx(2.5f);
    /**
     * Holds Integer counts in descending order; labels holds the matching String at the same
     * index.
     */
    public final ArrayList values = new ArrayList();
    public final ArrayList labels = new ArrayList();
    /**
     * Largest value given to setData, or 0 with no data; it scales the y axis, and its printed
     * width sets leftMargin.
     */
    public int maxValue = 0;

    /**
     * Set in onMeasure to the printed width of maxValue plus 10 px, leaving room for the
     * right-aligned y-axis numbers that end 10 px left of it.
     */
    public int leftMargin;

    /**
     * Float x centres, one per point, rebuilt in onMeasure; setData clears it.
     */
    public final ArrayList xPositions = new ArrayList();
    /**
     * Gap kept between the facing edges of two neighbouring x-axis labels.
     */
    public final int labelSpacing = ViewUtils.dpToPx(10);

    public Paint linePaint;
    public Paint pointPaint;
    public Paint textPaint;
    public Paint axisPaint;
    public Paint gridPaint;

    public WordChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WordChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Builds anti-aliased paints (flag 1); the point colour is read from the current theme only
     * once, at construction.
     */
    public final void initPaints() {
        // 线条画笔
        this.linePaint = new Paint(1);
        this.linePaint.setColor(0xFF666666);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setStrokeWidth(ViewUtils.dpToPx(1));
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.linePaint.setStrokeJoin(Paint.Join.ROUND);

        // 点画笔
        this.pointPaint = new Paint(1);
        this.pointPaint.setColor(ColorUtils.getThemeColor());
        this.pointPaint.setStyle(Paint.Style.FILL);

        // 文本画笔
        this.textPaint = new Paint(1);
        this.textPaint.setColor(Color.parseColor("#666666"));
        this.textPaint.setTextSize(this.textSize);
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        // 坐标轴画笔
        this.axisPaint = new Paint(1);
        this.axisPaint.setColor(Color.parseColor("#aaaaaa"));
        this.axisPaint.setStrokeWidth(2);

        // 网格线画笔
        this.gridPaint = new Paint(1);
        this.gridPaint.setColor(Color.parseColor("#cccccc"));
        this.gridPaint.setStrokeWidth(1);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();

        final ArrayList values = this.values;
        if (values.isEmpty()) {
            // Alignment is reset because the previous draw leaves the text paint right-aligned
            // after the y-axis numbers.
            this.textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("暂无数据", width / 2, height / 2, this.textPaint);
            return;
        }

        // 1. 计算坐标轴区域
        final int topMargin = 60, bottomMargin = 60, rightMargin = 40;
        final int axisHeight = height - topMargin - bottomMargin;

        // 2. 绘制网格线（水平线，5等分）
        for (int i = 0; i <= 5; i++) {
            // Six lines at fifths of axisHeight, from the top margin down to the x axis.
            final float y = topMargin + (axisHeight * i / 5f);
            canvas.drawLine(this.leftMargin, y, width - rightMargin, y, this.gridPaint);
        }

        // 3. 绘制Y轴（垂直主轴线）
        canvas.drawLine(this.leftMargin, topMargin, this.leftMargin, height - bottomMargin, this.axisPaint);

        // 4. 绘制X轴（水平主轴线）
        canvas.drawLine(this.leftMargin, height - bottomMargin, width - rightMargin, height - bottomMargin, this.axisPaint);

        final Path path = new Path();

        final int xMarkHeight = ViewUtils.dpToPx(5);

        final int xMarkStrokeWidth = ViewUtils.dpToPx(1);

        boolean firstPoint = true;

        // 5. 绘制折线和数据点
        for (int i = 0; i < values.size(); i++) {
            final Integer value = (Integer) values.get(i);
            final String label = (String) this.labels.get(i);
            final float x = ((Float) this.xPositions.get(i)).floatValue();
            // Scales so maxValue reaches the top margin; e.g. axisHeight 200, maxValue 50 and
            // value 20 give a point 80 px above the baseline. A maxValue of 0 or less puts every
            // point on the baseline and avoids dividing by zero.
            final float y = this.maxValue <= 0 ? ((height - bottomMargin)) : ((height - bottomMargin) - (float) (axisHeight * value) / this.maxValue);


            if (firstPoint) {
                firstPoint = false;
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }

            final float d = 8;
            // 绘制数据点
            canvas.drawCircle(x, y, d, this.pointPaint);

            // 绘制X轴刻度
            this.axisPaint.setStrokeWidth(xMarkStrokeWidth);
            // The shared axis paint is thinned for this tick and set back to 2 so the axes of the
            // next draw keep their width.
            canvas.drawLine(x, height - bottomMargin + xMarkHeight, x, height - bottomMargin, this.axisPaint);
            this.axisPaint.setStrokeWidth(2);

            this.textPaint.setTextAlign(Paint.Align.CENTER);
            // 绘制数据值
            if (value > 0) {
                // Zero counts get no number; the text sits 20 px above the centre of the 8 px
                // circle.
                canvas.drawText(String.valueOf(value), x, y - d * 2.5f, this.textPaint);
            }

            // 绘制X轴标签
            final float labelY = height - bottomMargin + this.textPaint.getTextSize() + 10;
            // Commas become dots, as in onMeasure, so the drawn label has the width that was
            // measured for spacing.
            canvas.drawText(label.replace(",", "."), x, labelY, this.textPaint);
        }


        // 6. 绘制折线
        canvas.drawPath(path, this.linePaint);

        // 7. 绘制Y轴刻度值
        this.textPaint.setTextAlign(Paint.Align.RIGHT);
        // The three y-axis numbers are right-aligned to end 10 px left of the y axis.
        final int legendY = topMargin + 10;
        canvas.drawText(String.valueOf(this.maxValue), this.leftMargin - 10, legendY, this.textPaint);
        // Integer division, so a maxValue of 5 prints 2 at the middle grid line.
        canvas.drawText(String.valueOf(this.maxValue / 2), this.leftMargin - 10, topMargin + axisHeight / 2 + 10, this.textPaint);
        canvas.drawText("0", this.leftMargin - 10, height - bottomMargin + 10, this.textPaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        // Recomputed on each measure so a larger maxValue after setData widens the margin.
        this.leftMargin = Math.round(this.textPaint.measureText(String.valueOf(this.maxValue)) * 1) + 10;
        final ArrayList values = this.values;
        if (values.isEmpty()) {
            // With no data the view takes the full width the parent offers.
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            final ArrayList xPositions = this.xPositions;
            xPositions.clear();
            float textRightEdge = this.leftMargin;
            for (int i = 0; i < this.labels.size(); i++) {
                final float labelWidth = this.textPaint.measureText(((String) this.labels.get(i)).replace(",", "."));
                // The first point sits past leftMargin by half its label or half its value text,
                // whichever is wider.
                if (i == 0) {
                    final float currentWith = this.textPaint.measureText(String.valueOf(values.get(0)));
                    final float t = labelWidth / 2.0f;
                    textRightEdge += Math.max(t, (currentWith / 2.0f));
                } else {
                    final float prevLabelWidth = this.textPaint.measureText(((String) this.labels.get(i - 1)).replace(",", "."));
                    // Adds half of each neighbour's label width plus labelSpacing; e.g. labels 20
                    // and 40 px wide with a 30 px spacing put this x at the previous x + 10 + 20 +
                    // 30.
                    textRightEdge = textRightEdge + (labelWidth / 2.0f) + (prevLabelWidth / 2.0f) + this.labelSpacing;
                }
                xPositions.add(textRightEdge);
            }
            // Width is the last x plus half the maxValue text plus 40 px; the width spec is
            // ignored, so it can exceed what the parent offers, while height is the offered size.
            width = Math.round((((Float) CommonUtils.getFromEnd(xPositions, 1)).floatValue() + (this.textPaint.measureText(String.valueOf(this.maxValue)) / 2.0f)) + 40);
        }
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Replaces all chart data; null or empty input leaves an empty chart with maxValue 0.
     */
    public void setData(Map<String, Integer> data) {
        this.values.clear();
        this.labels.clear();
        this.xPositions.clear();
        this.maxValue = 0;
        if (data != null && !data.isEmpty()) {
            final List<Map.Entry<String, Integer>> entries = new ArrayList<>(data.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
                @Override
                public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                    // Sorts by count, highest first; Collections.sort is stable, so equal counts
                    // keep the map's iteration order.
                    return o2.getValue().compareTo(o1.getValue());
                }
            });
            for (Map.Entry<String, Integer> entry : entries) {
                final String label = entry.getKey();
                final Integer freq = entry.getValue();
                final int imax = freq.intValue();
                this.values.add(freq);
                this.labels.add(label);
                if (imax > this.maxValue) {
                    this.maxValue = imax;
                }
            }
            // A new layout is needed so onMeasure rebuilds xPositions before onDraw indexes it.
            requestLayout();
            invalidate();
            return;
        }

        // Cleared data still goes through layout and redraw so the placeholder text replaces the
        // old chart.
        requestLayout();
        invalidate();
    }
}
