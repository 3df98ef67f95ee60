/*
 * Click handler for a consent row: each tap flips the row's selected state and reports the new
 * value to OneKeyLoginManager.
 */
package app.common;

import app.ui.misc.UiUtils;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvetro.memoir.ui.WXLoginActivity;

public final class AgreeLayoutListener implements View.OnClickListener {
	public final LinearLayout layout;
	public final Activity activity;

	public AgreeLayoutListener(LinearLayout layout, Activity activity) {
		this.layout = layout;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The row's own selected state is the stored consent value, so a tap reads and inverts it.
		// The event is logged only when the host is WXLoginActivity.
		boolean agree = !layout.isSelected();
		layout.setSelected(agree);
		OneKeyLoginManager.setPrivacyAgreed(agree);
		if (activity instanceof WXLoginActivity) {
			UiUtils.logEvent(25, "agree switch:" + agree);
		}
	}
}
