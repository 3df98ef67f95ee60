/*
 * Click listener that closes GuideDialog's dialog and skips a null one.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the GuideDialog; a null dialog is ignored and, unlike similar listeners, errors are
 * not caught.
 */
public final class GuideDismissListener implements android.view.View.OnClickListener {
	public final GuideDialog host;
	public GuideDismissListener(GuideDialog dlg) {
		this.host = dlg;
	}
	
	@Override
	public void onClick(View v) {
		GuideDialog themDlg = host;
		Dialog dlg = themDlg.dialog;
		if (dlg != null) {
			// dismiss runs outside any try, so an exception here propagates to the click
			// dispatcher.
			dlg.dismiss();
		}
	}
}
