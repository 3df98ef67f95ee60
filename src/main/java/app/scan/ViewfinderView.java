package app.scan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.common.ColorUtils;
import app.ui.misc.ViewUtils;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan screen's overlay: it dims everything outside the centred square the code is held in,
 * marks the square's corners in the theme colour, and draws the points the decoder found in the
 * last frames as dots.
 */
public final class ViewfinderView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public List<ResultPoint> possiblePoints = new ArrayList<>();
    // Size of the camera frames the points come from; 0 until the camera is open.
    public int frameWidth;
    public int frameHeight;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (this) {
            possiblePoints.add(point);
            if (possiblePoints.size() > 20) {
                possiblePoints.remove(0);
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int side = Math.min(width, height) * 7 / 10;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;

        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);

        paint.setColor(ColorUtils.getThemeColor());
        int len = side / 10;
        int thick = ViewUtils.dp(3f);
        canvas.drawRect(left, top, left + len, top + thick, paint);
        canvas.drawRect(left, top, left + thick, top + len, paint);
        canvas.drawRect(right - len, top, right, top + thick, paint);
        canvas.drawRect(right - thick, top, right, top + len, paint);
        canvas.drawRect(left, bottom - thick, left + len, bottom, paint);
        canvas.drawRect(left, bottom - len, left + thick, bottom, paint);
        canvas.drawRect(right - len, bottom - thick, right, bottom, paint);
        canvas.drawRect(right - thick, bottom - len, right, bottom, paint);

        if (frameWidth > 0 && frameHeight > 0) {
            List<ResultPoint> points;
            synchronized (this) {
                points = possiblePoints;
                possiblePoints = new ArrayList<>();
            }
            float radius = ViewUtils.dp(3f);
            for (ResultPoint point : points) {
                // The preview is shown turned 90 degrees clockwise and stretched over the view, so
                // frame point (x, y) lands at (frameHeight - y, x) in frame units.
                float x = (frameHeight - point.getY()) * width / frameHeight;
                float y = point.getX() * height / frameWidth;
                canvas.drawCircle(x, y, radius, paint);
            }
        }
    }
}
