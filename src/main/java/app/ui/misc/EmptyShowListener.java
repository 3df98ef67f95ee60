/*
 * Dialog show listener whose callback does nothing when the dialog appears.
 */
package app.ui.misc;

import android.content.DialogInterface;

public final class EmptyShowListener implements DialogInterface.OnShowListener {
    @Override
    public final void onShow(DialogInterface dialog) {
    }
}
