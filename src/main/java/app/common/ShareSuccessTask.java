package app.common;

import android.app.Activity;

import com.obvetro.memoir.R;

import app.dialog.ToastHelper;

/**
 * Shows the share success toast using the activity that owns the callback.
 */
public final class ShareSuccessTask implements Runnable {
    
    public final ShareCallback host;
    
    public ShareSuccessTask(ShareCallback saveVideoCallback) {
        host = saveVideoCallback;
    }

    @Override
    public final void run() {
        // The owner's context must be an Activity or the cast throws.
        final Activity activity = (Activity) host.owner.context;
        ToastHelper.showToast(activity.getString(R.string.share_suc));
    }
}
