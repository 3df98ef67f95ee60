/*
 * Builds and shows a warning dialog. The constructor creates the Dialog, sizes its window to 87%
 * of the screen width, fills in the title, the HTML message and the two buttons, and hides any
 * button whose label is empty. setMessageGravity and setCloseVisible change the built views
 * afterwards, and show displays the dialog while logging any failure.
 */
package app.dialog;

import app.common.ColorUtils;
import app.ui.misc.LayoutListener;
import app.ui.misc.ViewUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.memoir.R;

/**
 * 警告弹窗
 */
public final class WarningDialog {

    public final Dialog dialog;
    public boolean enabled = true;
    public DialogActionListener listener;

    /**
     * msg must not be null, because replace is called on it. An empty title falls back to the
     * warning_hint string.
     */
    public WarningDialog(final Context context, String title, String msg, String confirmBt, String cancelBt) {
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DismissListener(5, this));
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_warning);
        window.setWindowAnimations(R.style.DialogWindowAnim);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (0.87f * ViewUtils.getScreenWidth());
        params.dimAmount = 0.9f;
        window.setAttributes(params);
        ConstraintLayout cslParent = window.findViewById(R.id.csl_parent);
        GradientDrawable drawable = ViewUtils.roundRect(ViewUtils.dp2px(10), 0xFFFFFFFF);
        cslParent.setBackground(drawable);
        //监听 ScrollView 的布局变化
        ScrollView sv = window.findViewById(R.id.sv);
        ViewTreeObserver vto = sv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new LayoutListener(this, sv, 4));

        TextView tvTitle = window.findViewById(R.id.tv_title);
        tvTitle.setText(TextUtils.isEmpty(title) ? context.getString(R.string.warning_hint) : title);
        ViewUtils.setTextSize(tvTitle, 3f);

        RelativeLayout rlClose = window.findViewById(R.id.rl_close);
        rlClose.setOnClickListener(new DialogCloseClickListener(this));
        int themeColor = ColorUtils.getThemeColor();
        ImageView ivClose = window.findViewById(R.id.iv_close);
        ivClose.setBackground(ViewUtils.colorBackground(themeColor));
        ivClose.setImageDrawable(
                ViewUtils.createStateIcon(
                        Color.WHITE,
                        ColorUtils.scaleAlpha(0.7f, themeColor),
                        R.mipmap.warning_close,
                        R.mipmap.warning_close,
                        android.R.attr.state_pressed
                )
        );
        TextView tvMessage = window.findViewById(R.id.tv_message);
        // Html.fromHtml ignores raw newlines, so they become <br> to keep the line breaks.
        msg = msg.replace("\n", "<br>");
        tvMessage.setText(TextUtils.isEmpty(msg) ? null : Html.fromHtml(msg));
        ViewUtils.setTextSize(tvMessage, 2.7f);
        tvMessage.setGravity(Gravity.CENTER);
        TextView tvOk = window.findViewById(R.id.tv_ok);
        ViewUtils.setTextSize(tvOk, 2.8f);
        tvOk.setText(confirmBt);
        tvOk.setOnClickListener(new DialogActionClickListener(this));
        int radius = ViewUtils.dp2px(5);
        tvOk.setBackground(ViewUtils.createPressedSelector(
                themeColor,
                ColorUtils.scaleAlpha(0.5f, themeColor),
                new float[]{radius}
        ));
        // A button with an empty label is removed from the layout, so passing an empty cancelBt
        // gives a dialog with a single button.
        if (!TextUtils.isEmpty(confirmBt)) {
            tvOk.setVisibility(View.VISIBLE);
        } else {
            tvOk.setVisibility(View.GONE);
        }
        TextView tvCancel = window.findViewById(R.id.tv_cancel);
        ViewUtils.setTextSize(tvCancel, 2.8f);
        tvCancel.setText(cancelBt);
        tvCancel.setOnClickListener(new DialogDismissClickListener(this));
        Drawable drawable1 = ViewUtils.createPressedSelector(
                themeColor,
                ColorUtils.scaleAlpha(0.5f, themeColor),
                new float[]{radius}
        );
        // An alpha of 179 out of 255 draws the cancel button at about 70% opacity, so it looks
        // lighter than OK.
        drawable1.setAlpha(179);
        tvCancel.setBackground(drawable1);
        if (!TextUtils.isEmpty(cancelBt)) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }
    }

    public final void setMessageGravity(boolean isCenter) {
        TextView tvMessage = dialog.getWindow().findViewById(R.id.tv_message);
        if (isCenter) {
            tvMessage.setGravity(Gravity.CENTER);
        } else {
            tvMessage.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Whatever the argument, the dialog stops being cancellable by the back key or an outside tap,
     * so only the buttons can close it.
     */
    public final void setCloseVisible(boolean isVisible) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        RelativeLayout rlClose = dialog.getWindow().findViewById(R.id.rl_close);
        if (isVisible) {
            rlClose.setVisibility(View.VISIBLE);
        } else {
            rlClose.setVisibility(View.GONE);
        }
    }

    public final void show() {
        // An exception from Dialog.show() is logged instead of being passed up to the caller.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
