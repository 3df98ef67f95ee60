/*
 * Runs a follow-up step chosen by kind, casting target to match. When flag is false, kinds 0 and 2
 * schedule another UI task on the profile's sync status icon after five seconds. Kind 1 resets the
 * floating sync status view and then shows either the result or the syncing state. Any other kind
 * keeps a custom edit view's cursor visible and, when flag is set, schedules a further step while
 * its menu popup is open.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.memoir.widget.CustomEditView;

/** Runnable that runs one of several follow-up steps for a fragment or edit view, chosen by kind. */
public final class DelayedAction implements Runnable {

    public final Object target;
    /**
     * Meaning depends on kind: for kinds 0 and 2 a true value skips the delayed task, and for kind
     * 1 it picks the status shown.
     */
    public final boolean flag;
    public final int kind;

    public DelayedAction(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
public void run() {
        switch (kind) {
            case 0:
                if (!flag) {
                    ((ProfileFragment) target).ivSyncStatus
                            .postDelayed(
                                    new UiTaskRunnable(13, this),
                                    5000L);
                }
                break;
            case 1:
                ProfileFragment f = (ProfileFragment) target;
                f.releaseSnapshot();
                // Scale, translation and alpha return to identity values while the view is hidden,
                // so it is not left transformed when it is shown again.
                f.llSyncStatusFloating
                        .setVisibility(View.GONE);
                f.llSyncStatusFloating.setScaleX(1f);
                f.llSyncStatusFloating.setScaleY(1f);
                f.llSyncStatusFloating
                        .setTranslationX(0f);
                f.llSyncStatusFloating
                        .setTranslationY(0f);
                f.llSyncStatusFloating.setAlpha(1f);
                // true shows the sync result, and false shows the syncing status.
                if (flag) {
                    f.showSyncResult();
                } else {
                    f.showSyncingStatus();
                }
                break;
            case 2:
                if (!flag) {
                    ((ProfileFragment) target).ivSyncStatus
                            .postDelayed(
                                    new UiTaskRunnable(15, this),
                                    5000L);
                }
                break;
            default:
                final CustomEditView v = (CustomEditView) target;
                v.ensureCursorVisible();
                if (flag) {
                    if (v.menuPopup != null
                            && v.menuPopup
                            .isShowing()) {
                        // The follow-up waits 200 ms and is only scheduled while the popup is
                        // showing.
                        v.postDelayed(
                                new androidx.activity.e_2(
                                        14, this),
                                (long) 200);
                    }
                }
                break;
        }
    }
}
