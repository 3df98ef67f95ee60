/*
 * Makes a toast with the given duration and shows it at once; without center the system's default
 * position is kept and yOffset is ignored.
 */
package app.ui.misc;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Shows a plain system toast; centred (moved down by yOffset) when center is set.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, int duration, String text, int yOffset, boolean center) {
        Toast toast = Toast.makeText(context, text, duration);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, yOffset);
        }
        toast.show();
    }
}
