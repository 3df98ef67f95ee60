/*
 * Builds a centred PDF export dialog that asks for a page width and height, prefilled with 210 and
 * 297. The confirm button's SizeInputConfirmListener and the cancel button's DismissDialogListener
 * both receive this object. Through it they can reach widthInput, heightInput, dialog and
 * exportCallback, so callers set exportCallback before the user confirms. Touching outside the
 * dialog or pressing back also cancels it.
 */
package app.dialog;

import app.common.ColorUtils;
import app.ui.misc.ViewUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;

public final class ExportPdfDialog {
	public final Dialog		dialog;
	public ExportCallback	exportCallback;
	public final EditText	widthInput;
	public final EditText	heightInput;

	public ExportPdfDialog(Context context) {
		dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DismissListener(1, this));
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_export_pdf);
		window.setWindowAnimations(R.style.DialogWindowAnim);
		window.setSoftInputMode(36);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window width is 85% of the screen; on a 1080px-wide screen that is 918px.
		lp.width = (int) (ViewUtils.getScreenWidth() * 0.85f);
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		LinearLayout parent = window.findViewById(R.id.ll_parent);
		Drawable background = ViewUtils.createRoundedDrawable(ViewUtils.dpToPx(10), 0xFFFFFFFF);
		parent.setBackground(background);
		TextView tv_title = window.findViewById(R.id.tv_title);
		tv_title.setText("导出PDF");

		widthInput = window.findViewById(R.id.et_pdf_width);
		// The float literal is cast to int so the field shows 210 rather than 210.0; the height is
		// handled the same way.
		widthInput.setText(String.valueOf((int) 210f));
		heightInput = window.findViewById(R.id.et_pdf_height);
		heightInput.setText(String.valueOf((int) 297f));

		TextView cancel = window.findViewById(R.id.tv_cancel);
		ViewUtils.setScaledTextSize(cancel, 2.8f);
		Drawable d = ViewUtils.createStrokeDrawable(0xFFF0F0F0, 0xFFE0E0E0, new float[]{ViewUtils.dpToPx(40)});
		cancel.setBackground(d);
		cancel.setOnClickListener(new DismissDialogListener(this));

		TextView tv_ok = window.findViewById(R.id.tv_ok);
		ViewUtils.setScaledTextSize(tv_ok, 2.8f);
		int themeColor = ColorUtils.getThemeColor();
		// The second colour is derived from the theme colour by scaleAlpha with 0.7.
		Drawable background2 = ViewUtils.createStrokeDrawable(themeColor, ColorUtils.scaleAlpha(0.7F, themeColor), new float[]{ViewUtils.dpToPx(40)});
		tv_ok.setBackground(background2);
		tv_ok.setOnClickListener(new SizeInputConfirmListener(this));

		// These size calls run after the buttons are set up, so cancel and OK are given 2.7 after
		// the earlier 2.8 call.
		ViewUtils.setScaledTextSize(tv_title, 2.9f);
		ViewUtils.setScaledTextSize(widthInput, 2.7f);
		ViewUtils.setScaledTextSize(heightInput, 2.7f);
		ViewUtils.setScaledTextSize(tv_ok, 2.7f);
		ViewUtils.setScaledTextSize(cancel, 2.7f);
	}
}
