package app.common;

import android.app.Activity;

import app.dialog.ToastHelper;

import com.obvetro.memoir.R;

/**
 * Runs on the main thread after a share went through: tells the user it succeeded.
 */
public final class CardBinder implements Runnable {
    public final DownloadSlot slot;

    public CardBinder(DownloadSlot slot) {
        this.slot = slot;
    }

    @Override
    public void run() {
        Activity activity = (Activity) slot.activityRef.b;
        ToastHelper.showToast(activity.getString(R.string.share_suc));
    }
}
