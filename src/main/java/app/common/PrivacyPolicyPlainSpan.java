/*
 * Clickable text span that opens PrivacyActivity with type 1 and draws the link in a fixed grey.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obvetro.memoir.ui.PrivacyActivity;

public final class PrivacyPolicyPlainSpan extends ClickableSpan {
	public final Activity activity;

	public PrivacyPolicyPlainSpan(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		Activity a = activity;
		Intent intent = new Intent(a, PrivacyActivity.class);
		intent.putExtra("type", 1);
		a.startActivity(intent);
		// Passing 0, 0 disables the enter and exit animations for this launch.
		a.overridePendingTransition(0, 0);
	}

	@Override
	public final void updateDrawState(TextPaint p) {
		// The super call keeps the default link styling, such as the underline; only the color is
		// then overridden.
		super.updateDrawState(p);
		p.setColor(0xff666666);
	}
}
