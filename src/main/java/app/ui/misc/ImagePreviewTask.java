/*
 * Loads the full-size preview for ImagePreviewActivity and hands the result to the main thread.
 * Mode 0 decodes activity.imagePath. A bitmap goes to an n0_2 task with code 9. A null result
 * schedules a mode-1 copy of this task, which finishes the activity, as any mode other than 0
 * does. Each hand-off runs at once when already on the main looper and is posted otherwise.
 */
package app.ui.misc;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.obvetro.memoir.ui.ImagePreviewActivity;

import java.util.ArrayList;

public final class ImagePreviewTask implements Runnable {
    public final int mode;
    public final ImagePreviewActivity activity;

    public ImagePreviewTask(ImagePreviewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Both bounds use the longer screen side, so a 1080×2400 screen gives 2400×2400
                // and the image fits either orientation.
                final int size = Math.max(ViewUtils.getScreenWidth(), ViewUtils.getScreenHeight());
                Bitmap bitmap = ViewUtils.decodeScaledBitmap(
                        activity.imagePath,
                        size,
                        size,
                        new ArrayList()
                );

                if (bitmap != null) {
                    androidx.appcompat.app.n0_2 task1 = new androidx.appcompat.app.n0_2(
                            activity,
                            9,
                            bitmap);
                    // Views may only be touched on the main thread, so a call from a worker thread
                    // posts the task instead of running it.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        task1.run();
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        try {
                            // An exception from posting is swallowed and the preview is left as it
                            // was.
                            handler.post(task1);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    ImagePreviewTask task2 = new ImagePreviewTask(
                            activity,
                            1
                    );
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        task2.run();
                    } else {
                        Handler handler2 = new Handler(Looper.getMainLooper());
                        try {
                            handler2.post(task2);
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            default:
                this.activity.finish();
        }
    }
}
