package app.common;

import android.app.Activity;

import com.obvetro.memoir.R;

import app.dialog.ToastHelper;

/**
 * Shows the share success toast using the activity that owns the callback.
 */
public final class ShareSuccessTask implements Runnable {
    
    public final DownloadSlot host;
    
    public ShareSuccessTask(DownloadSlot saveVideoCallback) {
        host = saveVideoCallback;
    }

    @Override
    public final void run() {
        // The owner task's b is the Activity that started the share.
        final Activity activity = (Activity) host.activityRef.b;
        ToastHelper.showToast(activity.getString(R.string.share_suc));
    }
}
