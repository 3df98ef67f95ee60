/*
 * Builds a cancelable Dialog that lets the user pick from the user's own row plus a list of
 * invitations. The constructor does all the setup: an optional title, a ListView backed by
 * OutlineMenuAdapter, a UserPickListener for row taps, and a cancel button handled by
 * CancelClickListener. The adapter reads items and selectedValue back from this object, which is
 * why they are fields. The constructor does not show the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.common.ColorUtils;
import app.ui.misc.ActionListener;
import app.ui.misc.ViewUtils;

import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.List;

public final class OutlineSelectDialog {
    /**
     * Left null by the constructor.
     */
    public ActionListener callback;
    public final List items;
    public final String selectedValue;
    public final Dialog dialog;

    public OutlineSelectDialog(String str, ArrayList arrayList, String str2, FragmentActivity fragmentActivity) {
        this.items = arrayList;
        this.selectedValue = str2;
        this.dialog = new Dialog(fragmentActivity, R.style.MyDialog);
        this.dialog.setCanceledOnTouchOutside(true);
        this.dialog.setCancelable(true);
        int themeColor = ColorUtils.getThemeColor();
        Window window = this.dialog.getWindow();
        window.setContentView(R.layout.dialog_selectoutline);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is the screen width minus 40dp in total.
        attributes.width = ViewUtils.getScreenWidth() - ViewUtils.dp(40.0f);
        window.setAttributes(attributes);
        ((ConstraintLayout) window.findViewById(R.id.csl_parent)).setBackground(ViewUtils.createRoundBackground((int) ViewUtils.dp(5.0f), -1));
        TextView textView = (TextView) window.findViewById(R.id.tv_title);
        // A null or empty title hides the title view (GONE) rather than leaving a blank line.
        if (!TextUtils.isEmpty(str)) {
            textView.setVisibility(0);
            textView.setText(str);
        } else {
            textView.setVisibility(8);
        }
        ViewUtils.setAdaptiveTextSize(textView, 3.0f);
        ListView listView = (ListView) window.findViewById(R.id.lv_menu);
        listView.setAdapter(new OutlineMenuAdapter(this, fragmentActivity));
        // The same list instance serves as this.items for the adapter and is passed directly to
        // the listener.
        listView.setOnItemClickListener(new UserPickListener(this, fragmentActivity, arrayList));
        TextView textView2 = (TextView) window.findViewById(R.id.tv_cancel);
        textView2.setBackground(ViewUtils.createRippleBackground(16777215, 285212672, null));
        textView2.setOnClickListener(new CancelClickListener(this));
        textView2.setTextColor(themeColor);
        ViewUtils.setAdaptiveTextSize(textView2, 2.8f);
    }
}
