/*
 * Handles taps on the home screen's middle menu by resource id. The scan item requests camera
 * permission, with an explanatory message, before running the scan action. The input item opens
 * the code entry screen for a result. Any other id is ignored.
 */
package app.ui.misc;

import android.content.Intent;

import app.common.PermissionHelper;
import app.dialog.SelectionCallback;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.InputCodeActivity;

/** Selection handler for the home middle menu; handles scan and manual-input menu items. */
public final class HomeMenuListener implements SelectionCallback {

    public final HomeFragment fragment;

    public HomeMenuListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelect(int resourceId) {
        switch (resourceId) {
            case R.string.home_middlemenu_scan:
                String msg = fragment.getString(
                        R.string.home_scan_qrcode);
                String[] permissions = new String[] { "android.permission.CAMERA" };
                // Passed to the permission check as the action to run for the scan item.
                UiTaskRunnable doAction = new UiTaskRunnable(10, this);
                PermissionHelper.checkAndRun(null, fragment,
                        0, new String[] {
                                msg
                        }, doAction, null, permissions);
                break;
            case R.string.home_middlemenu_input:
                // Request code 2 identifies this result when it comes back to the fragment.
                fragment.startActivityForResult(new Intent(
                        fragment.getActivity(),
                        InputCodeActivity.class), 2);
                break;
        }
    }
}
