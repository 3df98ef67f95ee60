/*
 * Click handler for a consent check icon and its label. Each tap flips both views' selected state
 * together and reports the new value to OneKeyLoginManager.
 */
package app.common;

import app.ui.misc.UiUtils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.memoir.ui.LoginActivity;

public final class AgreeSwitchListener implements View.OnClickListener {
	public final ImageView imageView;
	public final TextView textView;
	public final Activity activity;

	public AgreeSwitchListener(ImageView imageView, TextView textView, Activity activity) {
		this.imageView = imageView;
		this.textView = textView;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The icon's selected state is the source of truth; the label is forced to match it. Event
		// 27 is logged only when the host is LoginActivity.
		boolean agree = !imageView.isSelected();
		imageView.setSelected(agree);
		textView.setSelected(agree);
		OneKeyLoginManager.setPrivacyAgreed(agree);
		if (activity instanceof LoginActivity) {
			UiUtils.logEvent(27, "agree switch:" + agree);
		}
	}
}
