/*
 * Runs a short main-thread follow-up chosen by kind: clearing a picture or thumbnail that has
 * nothing to load, closing a finished guide, confirming an accepted invitation and reloading the
 * tabs, or hiding an outline's sticky header. Each branch casts target to the one host type it
 * needs, so a kind paired with the wrong target throws ClassCastException.
 */
package androidx.activity;

import android.view.View;

import app.dialog.ToastHelper;
import app.ui.misc.ArticleUploadTask;
import app.ui.misc.GuideController;
import app.ui.misc.ImageLoadThread;
import app.ui.misc.TabRefreshThread;

import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineFragment;

/**
 * Main-thread follow-ups, picked by kind; target is cast to the host that kind expects.
 */
public final class b_2 implements Runnable {
    public final int kind;
    public final Object target;

    public b_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 5: {
                // No picture to load: the ring goes away and the view stays empty, if it still
                // belongs to this load.
                ImageLoadThread load = (ImageLoadThread) target;
                Object tag = load.imageView.getTag();
                // The view's tag names the load that last claimed it; comparing data by reference
                // skips a view that was meanwhile reused for another row.
                if (tag instanceof ImageLoadThread && ((ImageLoadThread) tag).data == load.data) {
                    if (load.progress != null) {
                        load.progress.setVisibility(View.GONE);
                    }
                    load.imageView.setImageDrawable(null);
                    // The view is shown with no drawable, so it keeps its place in the layout.
                    load.imageView.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 6: {
                // Same check as kind 5 for an article thumbnail: the tag must still be this task
                // with the same item, compared by reference, before the view is cleared.
                ArticleUploadTask task = (ArticleUploadTask) target;
                Object tag = task.thumbView.getTag();
                if (tag instanceof ArticleUploadTask && ((ArticleUploadTask) tag).item == task.item) {
                    if (task.progress != null) {
                        task.progress.setVisibility(View.GONE);
                    }
                    task.thumbView.setImageDrawable(null);
                    task.thumbView.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 8: {
                // The last guide step has faded out: the mask and its close button go away.
                GuideController guide = (GuideController) target;
                guide.dismissGuide();
                guide.removeCloseButton();
                return;
            }
            case 9: {
                // The invitation was accepted: the shared outline shows after the tabs reload.
                HomeFragment fragment = (HomeFragment) target;
                ToastHelper.showToast("已接受邀请");
                // The extra 0 is passed to TabRefreshThread as given.
                new TabRefreshThread(fragment, 0).start();
                return;
            }
            default: {
                // Every kind not listed above lands here, so target must then be an
                // OutlineFragment.
                OutlineFragment fragment = (OutlineFragment) target;
                fragment.stickyLayout.setVisibility(View.GONE);
                // Alpha goes back to 1 after hiding, so the header is fully opaque the next time
                // it is shown, even if a fade lowered it.
                fragment.stickyLayout.setAlpha(1f);
            }
        }
    }
}
