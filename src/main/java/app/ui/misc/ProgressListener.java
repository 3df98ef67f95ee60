/*
 * Delivers a string to the UI thread by wrapping this listener and the value in an i_2 task with
 * code 16. The task runs at once when called on the main looper and is posted otherwise, with any
 * exception from posting dropped.
 */
package app.ui.misc;

import android.os.Handler;
import android.os.Looper;

import com.obvetro.memoir.ui.ArticleFragment;

public final class ProgressListener {
    public final ArticleFragment fragment;
    public final float density;

    public ProgressListener(ArticleFragment fragment, float density) {
        this.fragment = fragment;
        this.density = density;
    }

    public final void runOnUiThread(String pos) {
        android.support.v4.media.i_2 task = new android.support.v4.media.i_2(
                this,
                16,
                pos
        );

        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(task);
            } catch (Exception e) {

            }
        }
    }
}
