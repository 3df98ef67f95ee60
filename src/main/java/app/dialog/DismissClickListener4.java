package app.dialog;

import android.view.View;

public final class DismissClickListener4 implements View.OnClickListener {
	public final PrivacyMenuDialog	owner;

	public DismissClickListener4(PrivacyMenuDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View p1) {
		// Assumes the owner's dialog is not null.
		owner.dialog.dismiss();
	}
}
