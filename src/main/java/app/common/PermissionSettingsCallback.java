/*
 * Dialog listener that finishes a PermissionHelper request after a quick denial. onClose opens the
 * system app-details settings screen for this package, and onCancel posts the stored failure
 * callback and clears the request's table entries. onCancel acts only while the same owner still
 * holds the request code.
 */
package app.common;

import app.dialog.DialogActionListener;
import app.dialog.ToastHelper;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.obvetro.memoir.ui.App;
import com.mobile.auth.R;

public final class PermissionSettingsCallback implements DialogActionListener {
    public final Activity activity;
    public final int requestCode;
    public final Object owner;

    public PermissionSettingsCallback(int code, Activity act, Object obj) {
        activity = act;
        requestCode = code;
        owner = obj;
    }

    /**
     * Leaves all PermissionHelper entries in place. The settings screen is started for a result
     * under the same request code, so the outcome comes back to the activity with that code.
     */
    @Override
    public final void onClose() {
        Activity activity = this.activity;
        String packageName = App.instance.getPackageName();
        String appName = ViewUtils.getContext(App.instance).getString(R.string.app_name);

        int requestCode = this.requestCode;
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a package:<name> URI, which selects this app's details page.
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.showToast(activity.getString(com.obvetro.memoir.R.string.apiutil_cannot_open_app_detail, appName));
        }
    }

    /**
     * Confirm takes no action.
     */
    @Override
    public final void onConfirm() {
    }

    /**
     * Skipped when the code has been finished or reused by another owner, because the stored owner
     * would then differ.
     */
    @Override
    public final void onCancel() {
        if (PermissionHelper.requestingOwners.get(requestCode) == owner) {
            if (PermissionHelper.failureCallbacks.containsKey(requestCode)) {
                (new Handler(Looper.getMainLooper())).post((Runnable) PermissionHelper.failureCallbacks.get(requestCode));
            }

            if (PermissionHelper.successCallbacks.containsKey(requestCode)) {
                PermissionHelper.successCallbacks.remove(requestCode);
            }

            if (PermissionHelper.failureCallbacks.containsKey(requestCode)) {
                PermissionHelper.failureCallbacks.remove(requestCode);
            }

            if (PermissionHelper.requestTimes.containsKey(requestCode)) {
                PermissionHelper.requestTimes.remove(requestCode);
            }

            PermissionHelper.requestingOwners.remove(requestCode);
            PermissionHelper.permissionsByRequest.remove(requestCode);
        }
    }
}
