/*
 * Click handler that closes the dialog held by its OutlineSelectDialog owner, if that dialog
 * exists.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
	public final OutlineSelectDialog	owner;

	public CancelClickListener(OutlineSelectDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View p1) {
		OutlineSelectDialog owner = this.owner;
		// Any exception from dismiss is printed and swallowed instead of being thrown out of the
		// click.
		try {
			Dialog dialog = owner.dialog;
			if (null != dialog) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
