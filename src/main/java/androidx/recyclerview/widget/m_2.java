/*
 * One scroll listener class serves several lists: kind picks the branch, and host is cast to the
 * screen or dialog that owns the list. Scroll-state changes drive the album scroller's fade timer,
 * the paged lists' load-more and the welcome pager's dot. Scroll offsets drive the album's
 * scroller handle and the outline's sticky chapter. Load-more sets the host's loading flag before
 * its background task starts, so no second page request starts until the host clears the flag.
 */
package androidx.recyclerview.widget;

import app.dialog.ArticleSelectDialog;
import app.task.BackgroundTask;

import com.obvetro.memoir.ui.AlbumActivity;
import com.obvetro.memoir.ui.ChapterProgressActivity;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.RecentArticleActivity;
import com.obvetro.memoir.ui.WelcomeActivity;

/**
 * The scroll listeners of the app's lists, picked by kind: the album's fast scroller, the
 * load-more of the paged lists, the outline's sticky chapter and the welcome pager's dots.
 */
public final class m_2 extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object host;

    public m_2(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (kind) {
            case 1: {
                // The fast scroller fades out 3 s after the list stops.
                AlbumActivity activity = (AlbumActivity) host;
                // Any state change cancels a pending fade, so dragging again keeps the scroller
                // shown. Only a new rest restarts the timer.
                activity.handler.removeMessages(0);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    activity.handler.sendEmptyMessageDelayed(0, 3000L);
                }
                return;
            }
            case 3:
            case 5:
            case 7:
                // At rest on the last row, the next page of 20 is loaded unless one is loading or
                // the last page was short.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && atEnd(recyclerView)) {
                    loadMore();
                }
                return;
            case 6: {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // This is -1 while no page is fully on screen, for example mid-swipe, so the
                    // dot moves only once a page is fully shown.
                    int page = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (page >= 0) {
                        ((WelcomeActivity) host).selectPage(page);
                    }
                }
                return;
            }
            default:
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (kind) {
            case 1: {
                AlbumActivity activity = (AlbumActivity) host;
                // While the handle itself is dragged it moves the list, not the other way round.
                if (activity.isScrolling || dy == 0) {
                    return;
                }
                AlbumActivity.showFastScroller(activity);
                // The handle maps the scroll offset linearly onto its track: with range 2000 px,
                // track 1000 px and offset 500 px it sits at y 250. range is 0 when the whole list
                // fits, and the guard then skips the division.
                int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
                if (range > 0) {
                    float maxY = recyclerView.getHeight() - activity.fastScrollerHandle.getHeight();
                    activity.fastScrollerHandle.setY(recyclerView.computeVerticalScrollOffset() * maxY / range);
                }
                activity.updateDateIndicator();
                return;
            }
            case 4:
                ((OutlineFragment) host).updateStickyChapter();
                return;
            default:
        }
    }

    private static boolean atEnd(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // True only when the adapter has rows and the last row is at least partly visible: with 20
        // rows, a last visible position of 19 counts. An empty list never triggers load-more.
        return adapter != null && layoutManager != null && adapter.getItemCount() > 0
                && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
    }

    private void loadMore() {
        switch (kind) {
            case 3: {
                ChapterProgressActivity activity = (ChapterProgressActivity) host;
                // The flag is set before the task starts so that further idle events at the bottom
                // do not start a second page request.
                if (!activity.loading && activity.hasMore) {
                    activity.loading = true;
                    new BackgroundTask(2, activity).start();
                }
                return;
            }
            case 5: {
                RecentArticleActivity activity = (RecentArticleActivity) host;
                if (!activity.loading && activity.hasMore) {
                    activity.loading = true;
                    new BackgroundTask(11, activity).start();
                }
                return;
            }
            default: {
                ArticleSelectDialog dialog = (ArticleSelectDialog) host;
                // For kind 7 the dialog's visible flag is tested in place of a hasMore flag.
                if (!dialog.loading && dialog.visible) {
                    dialog.loading = true;
                    new BackgroundTask(17, dialog).start();
                }
            }
        }
    }
}
