/*
 * Shows one centred custom toast using the application instance as context. Any previous toast is
 * cancelled first, so only the newest is on screen. The view is inflated from toast_custom with a
 * white, stroked, rounded background, and reflection on Toast internals replaces the window
 * animation with ToastAnim. The duration depends on the message length.
 */
package app.dialog;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.misc.ViewUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.App;

import java.lang.reflect.Field;

public abstract class ToastHelper {
    /**
     * Holds the most recently shown toast so the next call can cancel it; shared by all callers of
     * showToast.
     */
    public static Toast toast = null;

    public static void showToast(String str) {
        App app = App.instance;
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = new Toast(app);
        View inflate = View.inflate(app, R.layout.toast_custom, null);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(-1);
        gradientDrawable.setStroke(ViewUtils.dp(1.0f), -659216);
        gradientDrawable.setCornerRadius(ViewUtils.dp(10.0f));
        ((LinearLayout) inflate.findViewById(R.id.ll_bg)).setBackground(gradientDrawable);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_message);
        textView.setText(str);
        // 17 is Gravity.CENTER, with zero x and y offsets.
        toast.setGravity(17, 0, 0);
        toast.setView(inflate);
        // Swap the toast window's animation through its hidden window parameters
        try {
            Object obj4 = null;
            Object obj5 = null;
            // mTN and mParams are private framework fields; if a lookup or access fails, the
            // exception is printed and the toast keeps its default animation.
            Field declaredField = toast.getClass().getDeclaredField("mTN");
            if (declaredField != null) {
                declaredField.setAccessible(true);
                obj5 = declaredField.get(toast);
            }
            if (obj5 != null) {
                Field declaredField2 = obj5.getClass().getDeclaredField("mParams");
                if (declaredField2 != null) {
                    declaredField2.setAccessible(true);
                    obj4 = declaredField2.get(obj5);
                }
                if (obj4 != null && (obj4 instanceof WindowManager.LayoutParams)) {
                    ((WindowManager.LayoutParams) obj4).windowAnimations = R.style.ToastAnim;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // str must be non-null. Messages longer than 10 characters use LENGTH_LONG (1) and shorter
        // ones LENGTH_SHORT (0); e.g. a 12-character message stays up longer.
        toast.setDuration(str.length() > 10 ? 1 : 0);
        toast.show();
        ViewUtils.setAdaptiveTextSize(textView, 2.6f);
    }
}
