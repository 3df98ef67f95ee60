/*
 * Handles a tap on the input dialog's confirm button. It passes the trimmed text to the owner's
 * listener only when that text is non-empty, for example "  a " is sent as "a" and "   " is not
 * sent. The dialog is dismissed either way.
 */
package app.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

/** 点击确定按钮 */
public final class ConfirmClickListener implements View.OnClickListener {
    public final InputDialog owner;

    public ConfirmClickListener(InputDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            String text = owner.inputField.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                owner.listener.onSubmit(text);
            }
        }
        // Any exception from dismiss is logged so the click never crashes the screen.
        try {
            Dialog dialog = owner.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
