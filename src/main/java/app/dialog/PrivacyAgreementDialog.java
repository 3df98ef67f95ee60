/*
 * Shows a modal prompt asking the user to accept the user agreement and the privacy policy, with
 * both titles underlined and tappable inside the message. The confirm button uses
 * ConfirmButtonListener and the cancel button uses DialogCancelListener. Each gets this object, so
 * they can reach dialog and agreementCallback. A DismissListener tagged 4 sees every dismissal,
 * including outside touches and back presses.
 */
package app.dialog;

import app.common.ColorUtils;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.memoir.R;

/**
 * 同意用户协议与隐私政策的弹窗
 * 使用方法：
 * 1. PrivacyAgreementDialog  dialog = new PrivacyAgreementDialog(activity);
 */
public final class PrivacyAgreementDialog {
	public final Dialog		dialog;
	public DialogCallback	agreementCallback;

	public PrivacyAgreementDialog(Activity activity) {
		dialog = new Dialog(activity, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DismissListener(4, this));
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_privacy_agreement);
		window.setWindowAnimations(R.style.DialogWindowAnim);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// The window may appear over the lock screen and uses a translucent status bar. Below,
		// background dimming is raised to 0.9 and the width is set to 87% of the screen.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) (ViewUtils.getScreenWidth() * 0.87f);
		lp.dimAmount = 0.9f;
		window.setAttributes(lp);

		ConstraintLayout parent = window.findViewById(R.id.csl_parent);
		Drawable background = ViewUtils.createRoundedDrawable(ViewUtils.dpToPx(10), 0xFFFFFFFF);
		parent.setBackground(background);

		TextView title = window.findViewById(R.id.tv_title);
		title.setText(R.string.warning_hint);
		ViewUtils.setScaledTextSize(title, 3f);

		TextView tv_message = window.findViewById(R.id.tv_message);
		String termsText = activity.getString(R.string.login_agreement);
		String privacyText = activity.getString(R.string.login_privacy);
		// The format string receives both titles, and their positions are then found with indexOf.
		// Both titles must appear in the result, or indexOf returns -1 and setSpan throws. Only
		// the first occurrence of each title is marked.
		String termsPrivacyStr = activity.getString(R.string.login_read_and_agree_agreement_privacy, termsText, privacyText);
		SpannableStringBuilder content = new SpannableStringBuilder(termsPrivacyStr);
		// 手动添加下划线
		UnderlineSpan underlineSpan = new UnderlineSpan();
		// Each title gets an underline span and a separate tap span over the same range; a title
		// at index 10 with length 4 covers 10 to 14.
		content.setSpan(underlineSpan, termsPrivacyStr.indexOf(termsText), termsPrivacyStr.indexOf(termsText) + termsText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// 手动添加下划线
		UnderlineSpan underlineSpan02 = new UnderlineSpan();
		content.setSpan(underlineSpan02, termsPrivacyStr.indexOf(privacyText), termsPrivacyStr.indexOf(privacyText) + privacyText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		PrivacyTermsSpan span = new PrivacyTermsSpan(activity);
		content.setSpan(span, termsPrivacyStr.indexOf(termsText), termsPrivacyStr.indexOf(termsText) + termsText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		PrivacyPolicySpan span02 = new PrivacyPolicySpan(activity);
		// LinkMovementMethod makes the TextView pass taps on the message to spans in it that
		// handle clicks.
		tv_message.setMovementMethod(LinkMovementMethod.getInstance());
		content.setSpan(span02, termsPrivacyStr.indexOf(privacyText), termsPrivacyStr.indexOf(privacyText) + privacyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_message.setText(content);
		tv_message.setTextColor(0xFF666666);
		ViewUtils.setScaledTextSize(tv_message, 2.7f);

		int themeColor = ColorUtils.getThemeColor();
		TextView tv_right = window.findViewById(R.id.tv_ok);
		tv_right.setText("同意并继续");
		ViewUtils.setScaledTextSize(tv_right, 2.8f);
		tv_right.setOnClickListener(new ConfirmButtonListener(this));
		int cornerRadius = ViewUtils.dpToPx(5);
		int pressedColor = ColorUtils.scaleAlpha(0.5f, themeColor);
		float[] radii = {cornerRadius};
		Drawable right_background = ViewUtils.createStrokeDrawable(themeColor, pressedColor, radii);
		tv_right.setBackground(right_background);

		TextView tv_left = window.findViewById(R.id.tv_cancel);
		tv_left.setText("取消");
		ViewUtils.setScaledTextSize(tv_left, 2.8f);
		tv_left.setOnClickListener(new DialogCancelListener(this));
		// Cancel gets its own drawable instance, so lowering its alpha leaves the confirm button's
		// background unchanged.
		Drawable background2 = ViewUtils.createStrokeDrawable(themeColor, pressedColor, radii);
		background2.setAlpha(179);// 70% 不透明度
		tv_left.setBackground(background2);
	}
}
