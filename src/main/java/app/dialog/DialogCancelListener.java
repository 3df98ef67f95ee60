/*
 * Handles a tap on the privacy agreement's cancel button: it dismisses the owner's dialog first,
 * then calls onCancel on the owner's callback. Each step is skipped when its target is null.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

/** 点击取消按钮 */
public final class DialogCancelListener implements View.OnClickListener {
    public final PrivacyAgreementDialog owner;

    public DialogCancelListener(PrivacyAgreementDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.dialog != null) {
            owner.dialog.dismiss();
        }
        if (owner.agreementCallback != null) {
            owner.agreementCallback.onCancel();
        }
    }
}
