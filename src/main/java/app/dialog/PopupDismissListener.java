/*
 * Click handler that dismisses the MiddleMenuDialog's inner dialog when one exists.
 */
package app.dialog;

import android.view.View;

public final class PopupDismissListener implements View.OnClickListener {
    public final MiddleMenuDialog host;

    public PopupDismissListener(MiddleMenuDialog middleMenuDialog) {
        this.host = middleMenuDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        MiddleMenuDialog middleMenuDialog = this.host;
        middleMenuDialog.getClass();
        // Exceptions from dismiss are printed and swallowed, so the click never propagates a
        // failure.
        try {
            if (middleMenuDialog.dialog != null) {
                middleMenuDialog.dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
