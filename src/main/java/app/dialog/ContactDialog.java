/*
 * Builds a centered, cancellable contact dialog on the given activity. It sizes the window, styles
 * a feedback row and a close button, and stores five underlined contact lines (official account,
 * email, QQ, QQ group, phone) in public fields, all hidden at first. Once those fields are set, a
 * BackgroundTask is started with this instance. The constructor never calls show, so callers must
 * show `dialog` themselves. `mode` is only stored.
 */
package app.dialog;

import app.ui.misc.UiUtils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.memoir.R;

import app.task.BackgroundTask;

public final class ContactDialog {

    public final Activity activity;
    public final int mode;

    public final Dialog dialog;

    public final TextView officialAccountText;
    public final TextView emailText;
    public final TextView qqText;
    public final TextView qqGroupText;
    public final TextView phoneText;

    public ContactDialog(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;

        // The owner activity is set on the dialog before its window is configured, and both
        // back-key and outside-touch cancellation are enabled.
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setOwnerActivity(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        var window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setContentView(R.layout.dialog_contact);
        window.setWindowAnimations(R.style.DialogAnimFromBot);
        // Lets the dialog appear over the lock screen and hides the status bar while it is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        var wlp = window.getAttributes();
        // Width is 80% of the screen width, so a 1080-pixel screen gives an 864-pixel dialog; a
        // dim of 0.9 almost fully darkens what lies behind.
        wlp.width = (int) (UiUtils.getScreenWidth() * 0.8f);
        wlp.dimAmount = 0.9f;
        window.setAttributes(wlp);
        ConstraintLayout cslParent = window.findViewById(R.id.csl_parent);
        cslParent.setBackground(UiUtils.createRoundRectDrawable((float) UiUtils.dp(10), Color.WHITE));
        LinearLayout llFeedback = window.findViewById(R.id.ll_feedback);
        // The one-element radius array goes to createStrokedRoundDrawable together with a 1dp grey
        // stroke on a transparent fill.
        float[] conner = {(float) UiUtils.dp(5)};
        llFeedback.setBackground(UiUtils.createStrokedRoundDrawable(Color.TRANSPARENT, 0xFF7F7F7F, UiUtils.dp(1), conner));
        // A tap on the feedback row goes to ReportClickListener, which receives this dialog.
        llFeedback.setOnClickListener(new ReportClickListener(this));
        ImageView ivCheck = window.findViewById(R.id.iv_add);
        // The icon and the feedback text both change color on android state_pressed, which gives
        // touch feedback.
        ivCheck.setImageDrawable(UiUtils.createIconStateDrawable(Color.BLACK, Color.TRANSPARENT, R.drawable.ic_add_circle_outline, R.drawable.ic_add_circle_outline, android.R.attr.state_pressed));
        TextView tvFeedback = window.findViewById(R.id.tv_feedback);
        tvFeedback.setTextColor(UiUtils.createTextColorStateList(Color.BLACK, 0x00FFFFFF, android.R.attr.state_pressed));
        UiUtils.setTextSizeRatio(tvFeedback, 2.5f);
        // Each contact line is underlined through its Paint flags and starts GONE; it stays hidden
        // until code holding this dialog makes it visible.
        officialAccountText = window.findViewById(R.id.tv_gongzhonghao);
        officialAccountText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        officialAccountText.setVisibility(View.GONE);
        emailText = window.findViewById(R.id.tv_email);
        emailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        emailText.setVisibility(View.GONE);
        qqText = window.findViewById(R.id.tv_qq);
        qqText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        qqText.setVisibility(View.GONE);
        qqGroupText = window.findViewById(R.id.tv_qqGroup);
        qqGroupText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        qqGroupText.setVisibility(View.GONE);
        phoneText = window.findViewById(R.id.tv_phone);
        phoneText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        phoneText.setVisibility(View.GONE);
        ImageView ivClose = window.findViewById(R.id.iv_close);
        // The close icon dismisses through ContactDismissListener, which is bound to this dialog.
        ivClose.setOnClickListener(new ContactDismissListener(this));
        ivClose.setImageDrawable(UiUtils.createIconStateDrawable(Color.BLACK, 0x00FFFFFF, R.mipmap.close, R.mipmap.close, android.R.attr.state_pressed));

        // Started only after all five contact fields are assigned, so the task, which is given
        // this instance, finds them set.
        new BackgroundTask(15, this).start();

        TextView tv1Title1 = window.findViewById(R.id.tv_title1);
        TextView tvWechat = window.findViewById(R.id.tv_wechat);
        TextView tv1Title2 = window.findViewById(R.id.tv_title2);
        TextView tvWorktime = window.findViewById(R.id.tv_worktime);
        UiUtils.setTextSizeRatio(tv1Title1, 3);
        UiUtils.setTextSizeRatio(officialAccountText, 2.6f);
        UiUtils.setTextSizeRatio(emailText, 2.6f);
        UiUtils.setTextSizeRatio(qqText, 2.6f);
        UiUtils.setTextSizeRatio(qqGroupText, 2.6f);
        UiUtils.setTextSizeRatio(phoneText, 2.6f);
        UiUtils.setTextSizeRatio(tvWechat, 2.6f);
        UiUtils.setTextSizeRatio(tv1Title2, 3);
        UiUtils.setTextSizeRatio(tvWorktime, 2.6f);
    }

}
