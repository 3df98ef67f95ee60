/*
 * Wraps a full-screen Dialog that shows a spinning circle. show and dismiss each wrap their work
 * in a ShowDismissRunnable. On the main thread the runnable runs at once; from any other thread it
 * is posted to the main looper, so callers may use either method from background threads.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.obvetro.memoir.R;

/**
 *
 * <p>等待时显示的转圈对话框</p>
 *
 */
public final class LoadingDialog {
    public final Dialog dialog;

    public LoadingDialog(Context activity) {
        this.dialog = new Dialog(activity, R.style.MyDialog);
        Window dlgWindow = dialog.getWindow();
        dlgWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_spinning_circle);
        // Touching outside the dialog or pressing back also closes the spinner, so callers cannot
        // count on it staying visible until dismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        float dim = 0.75f;
        lp.dimAmount = dim;
    }

    public final void dismiss() {
        Runnable sliceRunnable = new ShowDismissRunnable(this, 1);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sliceRunnable.run();
        } else {
            // The Handler is bound to the main looper because Dialog calls must run on the UI
            // thread. A failed post is swallowed, and the call then has no effect.
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(sliceRunnable);
            } catch (Exception ignored) {}
        }
    }

    public final void show() {
        Runnable sliceRunnable = new ShowDismissRunnable(this, 0);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sliceRunnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(sliceRunnable);
            } catch (Exception ignored) {}
        }
    }

}
