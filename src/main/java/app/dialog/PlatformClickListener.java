/*
 * Click handler for one platform cell. It closes the owning ShareDialog, then passes its
 * TripleIndex to the dialog's callback if one is set.
 */
package app.dialog;

import android.view.View;

/**
 * A platform cell of the share dialog: closes the dialog and hands the platform to its ShareAction.
 */
public final class PlatformClickListener implements View.OnClickListener {
    public final PlatformGridAdapter adapter;
    public final TripleIndex platform;

    public PlatformClickListener(PlatformGridAdapter adapter, TripleIndex platform) {
        this.adapter = adapter;
        this.platform = platform;
    }

    @Override
    public void onClick(View v) {
        ShareDialog dialog = adapter.owner;
        // Dismissed first, so the dialog closes even when no callback is set.
        dialog.dismiss();
        if (dialog.callback != null) {
            dialog.callback.share(platform);
        }
    }
}
