/*
 * Wraps a Dialog that shows a hint text over a rounded background, with fullscreen window flags
 * and caller-chosen cancel behavior. Callers show it through the public dialog field and close it
 * with dismiss.
 */
package app.dialog;

import app.ui.misc.ViewUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;

public final class ProgressDialog2 {

	public final Dialog dialog;
	public final TextView hintView;

	public ProgressDialog2(Context context, String hint, boolean canceledOnTouchOutside, boolean cancelable) {
		dialog = new Dialog(context, R.style.MyDialog);
		Window window = dialog.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.setCancelable(cancelable);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;

		LinearLayout parent = (LinearLayout) window.findViewById(R.id.ll_parent);
		Drawable background = ViewUtils.createRadiusDrawable((int) ViewUtils.dp(5f), 0xFEFFFFFF);
		parent.setBackground(background);

		hintView = (TextView) window.findViewById(R.id.tv_hint);
		hintView.setText(hint);
		ViewUtils.setTextSizeSp(hintView, 2.5f);
	}

	/**
	 * Dismissing can throw when the owning window is already gone, for example after the activity
	 * finished; such errors are swallowed so callers can dismiss at any time.
	 */
	public void dismiss() {
		try {
			dialog.dismiss();
		} catch (Exception ignored) {
		}
	}
}
