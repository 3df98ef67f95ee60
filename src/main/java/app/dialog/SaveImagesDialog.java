/*
 * Builds a full-width bottom dialog that previews the given images in a ViewPager2, shows one dot
 * per image beneath it, and offers cancel and save buttons. The page callback, the cancel listener
 * and ConfirmListener all receive this object, which exposes pager, indicators, images, dialog and
 * activity. ConfirmListener also gets the OutlineMergeCallback passed in. imagePaths must not be
 * null, because the dot loop calls size on it.
 */
package app.dialog;

import app.common.ColorUtils;
import app.crypto.OutlineMergeCallback;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.obvetro.memoir.R;

import java.util.List;

public final class SaveImagesDialog {
	public final Activity			activity;
	public final Dialog			dialog;
	public final List				images;
	public final ViewPager2		pager;
	public final LinearLayout		indicators;

	public SaveImagesDialog(String title, List<String> imagePaths, FragmentActivity context, OutlineMergeCallback listener) {
		this.images = imagePaths;
		this.activity = context;
		this.dialog = new Dialog(context, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);

		int themeColor = ColorUtils.getThemeColor();

		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_confirm_save_images);
		window.setWindowAnimations(R.style.DialogAnimFromBot);

		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ViewUtils.getScreenWidth();
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);

		TextView titleView = window.findViewById(R.id.tv_title);
		// The title wraps the target name in corner brackets: a name X becomes 保存至「X」.
		titleView.setText("保存至「" + title + "」");
		ViewUtils.setScaledTextSize(titleView, 3.5f);

		pager = window.findViewById(R.id.vp_images);
		pager.setAdapter(new ImagePagerAdapter(imagePaths));

		indicators = window.findViewById(R.id.ll_indicators);
		indicators.removeAllViews();
		// Each dot is a 6dp circle drawable, with a 6dp margin before every dot except the first.
		// The first dot starts dark to mark page 0 and the rest start light. Three images give
		// three dots spanning 30dp.
		for (int i = 0; i < images.size(); i++) {
			View indicator = new View(activity);
			int size = ViewUtils.dpToPx(6);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			if (i > 0) {
				lp.leftMargin = ViewUtils.dpToPx(6);
			}
			indicator.setLayoutParams(lp);
			int color = (i == 0) ? 0xFF999999 : 0xFFDDDDDD;
			indicator.setBackground(ViewUtils.createCircleDrawable(color));
			indicators.addView(indicator);
		}

		// The page-change callback is registered on the pager so the dots can
		// follow the current page.
		androidx.viewpager2.widget.SaveImagesPageCallback pageChangeCallback = new androidx.viewpager2.widget.SaveImagesPageCallback(this);
		pager.registerOnPageChangeCallback(pageChangeCallback);

		TextView cancelButton = window.findViewById(R.id.tv_cancel);
		Drawable cancelBg = ViewUtils.createStrokeDrawable(0xFFF5F5F5, 0xFFE0E0E0, new float[]{ViewUtils.dpToPx(6)});
		cancelButton.setBackground(cancelBg);
		// Cancel and save both use 6dp radii. Save's second colour comes from adjustValue with 0.8
		// applied to the theme colour.
		cancelButton.setOnClickListener(new SaveImagesDismissListener(this));
		ViewUtils.setScaledTextSize(cancelButton, 3f);

		TextView saveButton = window.findViewById(R.id.tv_save);
		Drawable saveBg = ViewUtils.createStrokeDrawable(themeColor, ColorUtils.adjustValue(0.8f, themeColor), new float[]{ViewUtils.dpToPx(6)});
		saveButton.setBackground(saveBg);
		saveButton.setOnClickListener(new ConfirmListener(this, listener));
		ViewUtils.setScaledTextSize(saveButton, 3f);
	}
}
