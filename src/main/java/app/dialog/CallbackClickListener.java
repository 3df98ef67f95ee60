/*
 * Click handler that only dismisses the ShareDialog it was built with; the dialog reference must
 * be non-null.
 */
package app.dialog;

import android.view.View;

public final class CallbackClickListener implements View.OnClickListener {
    public final ShareDialog callback;

    public CallbackClickListener(ShareDialog shareDialog) {
        this.callback = shareDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.callback.dismiss();
    }
}
