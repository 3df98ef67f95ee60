/*
 * Click handler that dismisses the ShareDialog it was created with.
 */
package app.dialog;

import android.view.View;

public final class ControllerClickListener implements View.OnClickListener {

    public final ShareDialog controller;

    public ControllerClickListener(ShareDialog controller1) {
        controller = controller1;
    }

    @Override
    public void onClick(View view) {
        controller.dismiss();
    }
}
