/*
 * On click, clears both guide flags in the shared settings, so the guide counts as neither
 * completed nor cancelled.
 */
package app.dialog;

import android.view.View;

import app.common.AppSettings;

public final class GuideResetClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        AppSettings.getInstance().setBoolean("KEY_BOL_GUIDE_OUTLINE_COMPLETED", false);
        AppSettings.getInstance().setBoolean("KEY_BOL_GUIDE_CANCELLED", false);
    }
}
