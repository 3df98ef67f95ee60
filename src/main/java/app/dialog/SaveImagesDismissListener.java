/*
 * Click listener that closes its SaveImagesDialog, reading owner.dialog at click time.
 */
package app.dialog;

import android.view.View;

/**
 * Closes the SaveImagesDialog. A failure during dismiss is logged and does not crash.
 */
public final class SaveImagesDismissListener implements View.OnClickListener {
    public final SaveImagesDialog owner;

    public SaveImagesDismissListener(SaveImagesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            // A null dialog is skipped. A null owner throws inside the try, and the error is only
            // printed.
            if (owner.dialog != null)
                owner.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
