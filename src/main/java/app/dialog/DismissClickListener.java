/*
 * Click listener that dismisses the owning MultiSelectDialog's dialog when it is non-null,
 * printing any exception from dismiss instead of throwing it.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {

    public final MultiSelectDialog owner;

    public DismissClickListener(MultiSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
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
