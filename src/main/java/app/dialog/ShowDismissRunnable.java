/*
 * Performs one LoadingDialog operation chosen by type. Type 0 shows the dialog unless it is
 * already showing; any other value dismisses it only if it is showing. A repeated call therefore
 * does nothing, and exceptions from either branch are swallowed.
 */
package app.dialog;

import android.app.Dialog;

public final class ShowDismissRunnable implements Runnable {
    public final int type;
    public final LoadingDialog owner;

    public ShowDismissRunnable(LoadingDialog dlg, int type) {
        this.type = type;
        this.owner = dlg;
    }

    @Override
    public final void run() {
        // LoadingDialog.show passes 0; dismiss passes 1, which falls to the default branch.
        switch (this.type) {
            case 0:
                try {
                    LoadingDialog dlgHolder = this.owner;
                    Dialog dialog = dlgHolder.dialog;
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception ignored) {}
                break;
            default:
                try {
                    LoadingDialog dlgHolder = this.owner;
                    Dialog dialog = dlgHolder.dialog;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception ignored) {}
                break;
        }
    }
}
