/*
 * Closes the color picker's dialog when the bound view is tapped. Nothing happens if the picker's
 * dialog is null.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

/** 点击关闭弹窗 */
public final class DialogDismissListener implements View.OnClickListener {
    public final ColorPickerDialog picker;
    public DialogDismissListener(ColorPickerDialog picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(View v) {
        Dialog dialog = picker.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
