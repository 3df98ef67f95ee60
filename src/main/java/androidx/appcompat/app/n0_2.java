/*
 * Bundles a dozen small jobs behind one Runnable, chosen by kind. All of them run on the main
 * thread except kind 4, which calls the server and then posts a new n0_2 of kind 5 carrying either
 * the created comment or the caught exception. Kind 5 tells those two apart with instanceof. The
 * default branch hides the target view and then runs the Runnable in arg, so any kind not listed
 * must supply that pair.
 */
package androidx.appcompat.app;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import app.common.MemoirApiClient;
import app.dialog.GuideMaskView;
import app.dialog.ToastHelper;
import app.model.Feedback;
import app.ui.misc.AudioLoadThread;
import app.ui.misc.AudioRowHolder;
import app.ui.misc.ImageLoadThread;
import app.ui.misc.MainThreadCallback;
import app.ui.misc.TextHolder;

import com.obvetro.memoir.ui.ArticlePreviewActivity;
import com.obvetro.memoir.ui.ImagePreviewActivity;
import com.obvetro.memoir.ui.InviteActivity;

import java.util.ArrayList;

/**
 * Runs one of several small jobs, picked by kind; target and arg are cast to what that kind
 * expects.
 */
public final class n0_2 implements Runnable {
    public final Object target;
    public final int kind;
    public final Object arg;

    public n0_2(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (kind) {
            case 2: {
                // Audio row loading: the ring shows until the duration arrives.
                AudioLoadThread load = (AudioLoadThread) target;
                if (load.progress != null) {
                    load.progress.setVisibility(View.VISIBLE);
                }
                ((View) arg).setVisibility(View.INVISIBLE);
                return;
            }
            case 3: {
                // Picture loading: the ring shows until the thumbnail arrives.
                ImageLoadThread load = (ImageLoadThread) target;
                if (load.progress != null) {
                    load.progress.setVisibility(View.VISIBLE);
                }
                ((View) arg).setVisibility(View.INVISIBLE);
                return;
            }
            case 4: {
                // Runs on a worker thread: posts the comment, then shows it (kind 5).
                ArticlePreviewActivity activity = (ArticlePreviewActivity) target;
                Object result;
                try {
                    result = MemoirApiClient.getInstance().createComment(activity.article, (String) arg);
                } catch (Exception e) {
                    // Any exception becomes the result instead of propagating, so the main thread
                    // always gets an answer.
                    result = e;
                }
                activity.runOnUiThread(new n0_2(activity, 5, result));
                return;
            }
            case 5: {
                ArticlePreviewActivity activity = (ArticlePreviewActivity) target;
                if (arg instanceof Feedback) {
                    // The new comment is appended to the server items, and the list is rebuilt
                    // from them.
                    activity.remoteItems.add(arg);
                    activity.refreshItems();
                } else {
                    String message = ((Exception) arg).getMessage();
                    // A null message falls back to a fixed failure text.
                    ToastHelper.showToast(message == null ? "评论失败" : message);
                }
                return;
            }
            case 6: {
                // The contents reloaded after a sync replace the old ones; the title stays first.
                ArticlePreviewActivity activity = (ArticlePreviewActivity) target;
                ArrayList items = activity.items;
                // Clearing and refilling keeps the same ArrayList instance rather than assigning a
                // new one.
                items.clear();
                items.add(new TextHolder(activity.article.title));
                items.addAll((ArrayList) arg);
                activity.refreshItems();
                activity.updateVisibility();
                return;
            }
            case 8: {
                // No duration could be read: the row stops loading and shows no time.
                AudioRowHolder rowHolder = (AudioRowHolder) ((MainThreadCallback) target).task;
                // The time and the ring are removed and the play icon shows in their place.
                rowHolder.timeText.setVisibility(View.GONE);
                rowHolder.progressRing.setVisibility(View.GONE);
                rowHolder.playIcon.setVisibility(View.VISIBLE);
                return;
            }
            case 9:
                ((ImagePreviewActivity) target).imageView.setImageBitmap((Bitmap) arg);
                return;
            case 10: {
                InviteActivity activity = (InviteActivity) target;
                // The list is replaced in place, and notifyDataSetChanged then redraws every row.
                activity.inviteItems.clear();
                activity.inviteItems.addAll((ArrayList) arg);
                activity.adapter.notifyDataSetChanged();
                activity.updateListVisibility();
                return;
            }
            case 11: {
                // After layout: the bubble goes below the highlighted anchor, or above it when it
                // does not fit below.
                GuideMaskView guide = (GuideMaskView) target;
                RectF rect = guide.highlightRect;
                View bubble = guide.bubbleView;
                // Example: anchor bottom 400, spacing 20, bubble height 300, guide height 600
                // gives 420 + 300 = 720 > 600, so y becomes top - 20 - 300, which is 30 with top
                // 350.
                float y = rect.bottom + guide.spacing;
                if (y + bubble.getHeight() > guide.getHeight()) {
                    y = rect.top - guide.spacing - bubble.getHeight();
                }
                // Clamped at 0, so a bubble that fits neither below nor above is pinned to the top
                // edge.
                bubble.setY(Math.max(0f, y));
                bubble.setVisibility(View.VISIBLE);
                return;
            }
            default: {
                // Fade-out finished: the view goes away, then the follow-up runs.
                ((View) target).setVisibility(View.GONE);
                ((Runnable) arg).run();
            }
        }
    }
}
