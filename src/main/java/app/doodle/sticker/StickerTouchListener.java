/*
 * Turns drags on two handle views into scale and rotation changes on a StickerView. The
 * constructor registers this one listener on both handles, and onTouch tells them apart by
 * comparing the touched view with the scale handle. ACTION_DOWN records the distance or angle of
 * the touch from the origin. ACTION_MOVE then multiplies the sticker's scale by the change in
 * distance, or shifts its rotation by the change in angle.
 */
package app.doodle.sticker;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.obvetro.widget.doodle.StickerView;

public final class StickerTouchListener implements View.OnTouchListener
{
    private final StickerView stickerView;
    private final View scaleHandle;
    private final Matrix matrix = new Matrix();
    private double lastAngle;
    private double lastDistance;

    public StickerTouchListener(StickerView sticker, ImageView iv_scale, ImageView iv_rotate)
    {
        this.scaleHandle = iv_scale;
        this.stickerView = sticker;

        iv_scale.setOnTouchListener(this);
        iv_rotate.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                float[] di = new float[2];
                di[0] = event.getX();
                di[1] = event.getY();

                // The handle's position plus the touch point gives the touch in the handle
                // parent's coordinates, so every distance and angle here is measured from that
                // parent's origin.
                float xDiff = v.getX() + di[0];
                float yDiff = v.getY() + di[1];

                if (v == scaleHandle)
                {
                    float dx = 0 - xDiff;
                    float dy = 0 - yDiff;
                    lastDistance = Math.sqrt(dx * dx + dy * dy);

                    matrix.setTranslate(xDiff - di[0], yDiff - di[1]);
                }
                else
                {
                    // atan2 yields an angle between -180 and 180 degrees around that origin.
                    lastAngle = Math.toDegrees(Math.atan2(yDiff, xDiff));
                    float degrees = -(float)Math.toDegrees(Math.atan2(yDiff, xDiff));

                    matrix.postRotate(degrees, 0, 0);

                }
                return true;
            }

            case MotionEvent.ACTION_MOVE:
            {
                float[] di = new float[2];
                di[0] = event.getX();
                di[1] = event.getY();

                float xDiff = v.getX() + di[0];
                float yDiff = v.getY() + di[1];

                if (v == scaleHandle)
                {
                    xDiff = 0 - xDiff;
                    yDiff = 0 - yDiff;
                    double dist = Math.sqrt(xDiff * xDiff + yDiff * yDiff);
                    // Example: lastDistance 100 and dist 120 multiply the sticker's scale by 1.2;
                    // storing dist makes the next ratio relative to 120.
                    float scale = (float)(dist / lastDistance);
                    stickerView.setScale(scale * stickerView.getScale());
                    lastDistance = dist;
                }
                else
                {
                    // lastAngle is not updated here, so each move adds the full angle since
                    // touch-down.
                    double degrees = Math.toDegrees(Math.atan2(yDiff, xDiff));
                    stickerView.setRotation((float)(stickerView.getRotation() + degrees - lastAngle));

                }
                return true;
            }
        }
        // Other actions, including ACTION_UP, return false and are left unconsumed.
        return false;
    }
}
