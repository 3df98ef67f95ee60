/*
 * Handles a tap on the privacy agreement's confirm button: it dismisses the owner's dialog first,
 * then calls onConfirm on the owner's callback. Each step is skipped when its target is null.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

/** 确定按钮 */
public final class ConfirmButtonListener implements View.OnClickListener {
    public final PrivacyAgreementDialog owner;

    public ConfirmButtonListener(PrivacyAgreementDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }
        if (owner.agreementCallback != null) {
            owner.agreementCallback.onConfirm();
        }
    }
}
