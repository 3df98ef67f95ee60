/*
 * Shows a warning dialog for a failed operation. When run, it takes the activity of the
 * HomeFragment held in the wrapped object's c field, asks MemoirApiClient to turn the exception
 * into message text, and shows that text with a confirm button.
 */
package app.ui.misc;

import androidx.fragment.app.FragmentActivity;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;

import app.common.MemoirApiClient;
import app.dialog.WarningDialog;

public final class ErrorDialogRunnable implements Runnable {
    public final android.support.v4.media.i_2 fragment;
    public final Exception error;

    public ErrorDialogRunnable(android.support.v4.media.i_2 fragment, Exception error) {
        this.fragment = fragment;
        this.error = error;
    }

    @Override
    public final void run() {
        // The cast to HomeFragment throws ClassCastException if c holds any other type, and the
        // same cast is repeated for the confirm text below.
        FragmentActivity activity = ((HomeFragment) fragment.c).getActivity();
        MemoirApiClient client = MemoirApiClient.getInstance();
        String title = "";
        String config = client.buildErrorMessage(title, error);
        String confirmText = ((HomeFragment) fragment.c).getString(R.string.warning_i_know);
        new WarningDialog(activity, title, config, confirmText, "").show();
    }
}
