/*
 * One small callback object whose kind picks the action and whose host is cast to match. It
 * implements the dialog, index-picker and refresh interfaces so the same class fits each caller.
 * Each method acts only for its own kind and does nothing for the others, which is why kinds 2 and
 * 3 have no effect.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;

import java.io.File;
import java.util.HashMap;

import app.dialog.AlphaIndexCallback;
import app.dialog.ContactDialog;
import app.dialog.DialogActionListener;
import app.dialog.PaymentFailRunnable;
import app.dialog.PhoneInviteDialog;
import app.ui.misc.BackgroundTask;
import app.ui.misc.Refreshable;

/**
 * The small callbacks handed to dialogs and the login flow, one per kind:
 * 0 one-key login done: closes the carrier login page (Refreshable);
 * 2 and 3 the "I know" button of a payment notice or of the VIP welcome: nothing more to do;
 * 4 "contact support" after a failed top-up: opens the contact dialog;
 * 5 country picked for the phone invite: shows its dialing code (AlphaIndexCallback);
 * 8 the PDF file a viewer opens (file).
 */
public final class DispatchTask implements DialogActionListener, AlphaIndexCallback, Refreshable {
    public final int kind;
    public final Object host;

    public DispatchTask(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    /** The PDF of kind 8. */
    public final File file() {
        return (File) host;
    }

    @Override
    public void refresh() {
        if (kind == 0) {
            // host is the background task whose owner is the login manager. The loading indicator
            // is hidden before the login page is closed.
            OneKeyLoginManager manager = (OneKeyLoginManager) ((BackgroundTask) host).owner;
            manager.authHelper.hideLoginLoading();
            manager.authHelper.quitLoginPage();
        }
    }

    @Override
    public void onClose() {
        if (kind == 4) {
            Activity activity = (Activity) ((PaymentFailRunnable) host).owner.activity;
            ContactDialog contactDialog = new ContactDialog(activity, 0);
            // An exception from showing the contact dialog is printed and not rethrown, so it
            // never reaches the dialog that called onClose.
            try {
                Dialog dialog = contactDialog.dialog;
                if (dialog != null) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onIndexed(HashMap params) {
        if (kind == 5) {
            // A code of 86 is shown as +86.
            String countryCode = (String) params.get("country_code");
            ((PhoneInviteDialog) host).countryNumView.setText("+" + countryCode);
        }
    }
}
