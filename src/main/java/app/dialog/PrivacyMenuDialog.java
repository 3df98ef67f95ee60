/*
 * Builds a bottom-sheet dialog offering two privacy choices. The window is screen-wide,
 * wrap-content tall and animated from the bottom, its content gets a rounded white background, and
 * tapping outside or back cancels it. A vertical RecyclerView lists the options through
 * PrivacyOptionAdapter, which receives this object, and the cancel text closes it through
 * PrivacyMenuDismissListener. mode keeps the status passed in; sheet is not set by the
 * constructor.
 */
package app.dialog;

import app.common.ColorUtils;
import app.ui.misc.ArticleDeleteListener;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

import java.util.ArrayList;

public final class PrivacyMenuDialog {

    public ArticleDeleteListener sheet;
    public final Dialog dialog;
    /**
     * Holds the status given to the constructor; the option values are 1 and 0.
     */
    public int mode;

    public PrivacyMenuDialog(Activity activity, int status) {
        mode = status;

        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        ColorUtils.getThemeColor();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_privacy_menu);
        window.setWindowAnimations(R.style.DialogAnimFromBot);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewUtils.getScreenWidth();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        ConstraintLayout parent = window.findViewById(R.id.csl_parent);
        float radius = ViewUtils.dp(10f);
        parent.setBackground(ViewUtils.createGradientDrawable(0xFFFFFFFF, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));

        TextView tvCancel = window.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new PrivacyMenuDismissListener(this));

        RecyclerView rvMenu = window.findViewById(R.id.rv_menu);
        rvMenu.setLayoutManager(new LinearLayoutManager(rvMenu.getContext(), RecyclerView.VERTICAL, false));
        ArrayList<PrivacyOption> options = new ArrayList<>();
        // Each option pairs a label with a value: 1 for the first, 0 for the second.
        options.add(new PrivacyOption("公开", 1));
        options.add(new PrivacyOption("私密", 0));
        rvMenu.setAdapter(new PrivacyOptionAdapter(this, options));
    }

}
