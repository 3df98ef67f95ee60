/*
 * Dismiss listener that, when the search dialog closes, unregisters the receiver stored in
 * owner.popup and then clears that field.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog被关闭的通知事件监听器
 */
public final class SearchDismissListener implements DialogInterface.OnDismissListener {

	/**
	 * The receiver is unregistered through the application context, so it must have been
	 * registered on that same context.
	 */
	public final SearchDialog owner;
	/**
	 * Used only to reach getApplicationContext(), so any Context of the app gives the same result.
	 */
	public final Context context;

	public SearchDismissListener(SearchDialog owner1, Context context1) {
		owner = owner1;
		context = context1;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		// When popup is already null, for example on a repeat dismiss, the listener does nothing.
		if (owner.popup != null) {
			Context context1 = context.getApplicationContext();
			context1.unregisterReceiver(owner.popup);
			// The field is cleared so a second dismiss does not unregister again and throw.
			owner.popup = null;
		}
	}
}
