/*
 * Draws a loading spinner of count dots spaced evenly on a ring, each with a radius that depends
 * on the current frame. onSizeChanged must run first: it fills points and sets startRadius and
 * endRadius from the view size. onDraw then reads row frame of frames to size each dot. It also
 * queues message 0 on handler after 50 ms unless one is already pending.
 */
package com.obvetro.widget;

import app.ui.misc.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.f_2;

import java.util.ArrayList;

public class ProgressCustom extends View {

    //控件内所有圆的圆心
    public final ArrayList<Point> points = new ArrayList<>();
    //每一个圆的颜色
    public final int[] colors = {0xcccccccc, 0xcccccccc, 0xcccccccc, 0xcccccccc, 0xcccccccc, 0xcccccccc, 0xcccccccc, 0xcccccccc};

    public final int count = 8; //圆点的个数
    /**
     * Each row is the previous one shifted right by one, so the size ranks, 0 smallest to 7
     * largest, move one dot along per frame.
     */
    public final int[][] frames = {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {7, 0, 1, 2, 3, 4, 5, 6},
            {6, 7, 0, 1, 2, 3, 4, 5},
            {5, 6, 7, 0, 1, 2, 3, 4},
            {4, 5, 6, 7, 0, 1, 2, 3},
            {3, 4, 5, 6, 7, 0, 1, 2},
            {2, 3, 4, 5, 6, 7, 0, 1},
            {1, 2, 3, 4, 5, 6, 7, 0}};
    public int frame = 0;//用于记录当前第几帧
    //画笔
    public final Paint paint;

    public final f_2 handler;

    public float startRadius;//开始时圆的半径
    public float endRadius;//在圆环上各个圆的半径


    public ProgressCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        handler = new f_2(this, 0);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < count; i++) {
            paint.setColor(colors[i]);
            int value = frames[frame][i];
            // Interpolates linearly in 7 steps: rank 0 gives startRadius and rank 7 gives
            // endRadius. With 1 and 3.5, rank 2 gives 1 + 2.5/7*2, about 1.71, which the int cast
            // truncates to 1.
            float r = startRadius + (endRadius - startRadius) / (count - 1) * value;
            canvas.drawCircle(points.get(i).x, points.get(i).y, (int) (r), paint);
        }
        if (!handler.hasMessages(0)) {
            handler.sendEmptyMessageDelayed(0, 50);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        points.clear();
        // startRadius scales with the width and endRadius with the height, both relative to 30dp,
        // so a 30dp view gets dots between about 1dp and 3.5dp.
        int radius = w;//整个圆环的半径
        //圆环越小，开始时的小圆半径就越小
        startRadius = ViewUtils.dp(1.0f) * radius * 1.0f / ViewUtils.dp(30.0f);
        //圆环越小，中间在圆环上移动的小圆半径越小
        endRadius = ViewUtils.dp(3.5f) * h * 1.0f / ViewUtils.dp(30.0f);
        //中心点
        Point center = new Point((int) (getWidth() / 2.0f), (int) (getHeight() / 2.0f));
        //保存每个圆的圆心
        //作用就是将一个圆分成count个等分，从0度角开始，顺时针

        //内切圆
        float r = (float) (getWidth() / 2 - endRadius);
        RectF rectf = new RectF(center.x - r, center.y - r, center.x + r, center.y + r);
        Path path = new Path();//将一个空心圆的路径存在path中
        path.addArc(rectf, 0, 360);//第二个参数是起始角度，第三个参数是旋转角度
        PathMeasure pm = new PathMeasure(path, false);//测量路径
        float d = pm.getLength();//该圆路径总长度

        for (int i = 0; i < count; i++) {
            float[] point = {0, 0};//记录圆点左边
            // Steps of d/count along the measured arc put the centres at equal angles, starting at
            // 3 o'clock.
            pm.getPosTan(i * d / count, point, null);//获取圆上每个等份的坐标
            Point p = new Point();
            p.x = (int) point[0];
            p.y = (int) point[1];
            points.add(p);
        }
    }
}
