/*
 * Click listener that closes the ContactDialog's dialog, reading the field at click time.
 */
package app.dialog;

import android.view.View;

/**
 * Dismisses the contact dialog. A dismiss that throws is logged and ignored.
 */
public final class ContactDismissListener implements View.OnClickListener {
    public final ContactDialog host;

    public ContactDismissListener(ContactDialog contactDialog) {
        this.host = contactDialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ContactDialog contactDialog = this.host;
        // getClass() makes a null host throw NullPointerException here, before the try, so that
        // case is not swallowed by the catch below.
        contactDialog.getClass();
        try {
            if (contactDialog.dialog != null) {
                contactDialog.dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
