/*
 * Click listener that dismisses its PrivacyMenuDialog's dialog directly, with no try or null check
 * around the call.
 */
package app.dialog;

import android.view.View;

public final class PrivacyMenuDismissListener implements View.OnClickListener {
	public final PrivacyMenuDialog	owner;

	public PrivacyMenuDismissListener(PrivacyMenuDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View p1) {
		// Assumes the owner's dialog is not null.
		owner.dialog.dismiss();
	}
}
