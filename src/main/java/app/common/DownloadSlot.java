/*
 * Reports how a share or download ended. Cancel and failure each cast the h_2 field b to an
 * Activity, show a WarningDialog on it and record usage under code 1 with a short tag or the error
 * text. Success logs the h_2 field d, records "SUC" and then runs a ShareSuccessTask, making sure
 * that task executes on the main thread.
 */
package app.common;

import app.ui.misc.EmptyCallback;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import android.support.v4.media.h_2;

import com.obvetro.memoir.R;

import app.dialog.TripleIndex;
import app.dialog.WarningDialog;

public final class DownloadSlot implements EmptyCallback {
    public final h_2 activityRef;

    public DownloadSlot(h_2 refractedMethod) {
        this.activityRef = refractedMethod;
    }

    public final void onCancel() {
        h_2 refractedMethod = this.activityRef;
        // Empty strings fill the dialog's title and final button slots; the message comes from the
        // user_canceled resource and the button text from warning_i_know.
        new WarningDialog((Activity) refractedMethod.b, "", ((Activity) refractedMethod.b).getString(R.string.user_canceled), ((Activity) refractedMethod.b).getString(R.string.warning_i_know), "").show();
        ViewUtils.reportFunctionUsage(1, "CANCEL");
    }

    public final void onFailure(String str) {
        h_2 refractedMethod = this.activityRef;
        // The failure text is both shown to the user and sent as the usage tag.
        new WarningDialog((Activity) refractedMethod.b, "", str, ((Activity) refractedMethod.b).getString(R.string.warning_i_know), "").show();
        ViewUtils.reportFunctionUsage(1, str);
    }

    public final void onSuccess() {
        TripleIndex tripleIndex = (TripleIndex) this.activityRef.d;
        Logger.logDebug("other", "shareSuccess: " + tripleIndex);
        ViewUtils.reportFunctionUsage(1, "SUC");
        ShareSuccessTask cardBinder = new ShareSuccessTask(this);
        // Run on the main thread
        if (Looper.myLooper() == Looper.getMainLooper()) {
            cardBinder.run();
        } else {
            // Off the main thread the task is posted to the main looper instead; any exception
            // from posting is dropped, and the task then does not run.
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                handler.post(cardBinder);
            } catch (Exception e) {
            }
        }
    }
}
