/*
 * Clickable text span that opens PrivacyActivity with type 0. The link is drawn in the color
 * passed in by the caller.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obvetro.memoir.ui.PrivacyActivity;

public final class UserAgreementSpan extends ClickableSpan {
	public final Activity activity;
	public final int textColor;

	public UserAgreementSpan(Activity activity, int textColor) {
		this.activity = activity;
		this.textColor = textColor;
	}

	@Override
	public void onClick(View widget) {
		Activity a = activity;
		Intent intent = new Intent(a, PrivacyActivity.class);
		intent.putExtra("type", 0);
		a.startActivity(intent);
		// Passing 0, 0 disables the enter and exit animations for this launch.
		a.overridePendingTransition(0, 0);
	}

	@Override
	public final void updateDrawState(TextPaint p) {
		// The super call keeps the default link styling, such as the underline; only the color is
		// then replaced with textColor.
		super.updateDrawState(p);
		p.setColor(textColor);
	}
}
