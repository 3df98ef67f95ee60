/*
 * Click handler that closes the export dialog it was given. A null dialog is skipped, and any
 * exception from dismiss is printed instead of thrown.
 */
package app.dialog;

import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final ExportPdfDialog owner;

    public DismissDialogListener(ExportPdfDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            if (owner.dialog != null)
                owner.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
