/*
 * Builds a centred, cancellable list dialog. The same items feed the MenuAdapter that draws the
 * rows and the OutlineItemClickListener that handles taps. The cancel row is wired to
 * PopupDismissListener. callback stays null until the caller assigns it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.ColorUtils;
import app.ui.misc.ViewUtils;

import com.obvetro.memoir.R;

import java.util.ArrayList;

/**
 * A menu of string resource ids in the middle of the screen; the chosen id goes to callback.
 */
public final class MiddleMenuDialog {
    public final Dialog dialog;
    public SelectionCallback callback;

    public MiddleMenuDialog(ArrayList items, Activity activity) {
        this.dialog = new Dialog(activity, R.style.MyDialog);
        // With both flags on, tapping outside the dialog or pressing back closes it.
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);
        Window window = this.dialog.getWindow();
        window.setContentView(R.layout.dialog_middle_menu);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width leaves a 40 dp margin on each side of the screen.
        attributes.width = ViewUtils.getScreenWidth() - ViewUtils.dp(80.0f);
        window.setAttributes(attributes);
        ((LinearLayout) window.findViewById(R.id.ll_parent)).setBackground(ViewUtils.createRoundBackground((int) ViewUtils.dp(5.0f), -1));
        ListView listView = (ListView) window.findViewById(R.id.lv_menu);
        // The same items list is handed to the adapter and to the click listener, so both index
        // into the same order.
        listView.setAdapter(new MenuAdapter(this, items, activity));
        listView.setOnItemClickListener(new OutlineItemClickListener(this, items));
        TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
        cancel.setBackground(ViewUtils.createRippleBackground(16777215, 285212672, null));
        cancel.setOnClickListener(new PopupDismissListener(this));
        cancel.setTextColor(ColorUtils.getThemeColor());
        ViewUtils.setAdaptiveTextSize(cancel, 2.8f);
    }

    public final void show() {
        // Any exception from show() is printed, and the call returns normally.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
