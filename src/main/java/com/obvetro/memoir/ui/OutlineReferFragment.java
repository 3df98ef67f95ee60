/*
 * Shows an outline's chapters in a swipe-to-refresh list and can walk the list to a given chapter.
 * visibleChapters holds the rows in adapter order, and allChapters holds the full set used to look
 * up parents. reloadChapters clears both lists and starts a BackgroundTask. expandAndScrollTo
 * opens each ancestor of a target in turn, waiting on delayHandler between steps, and then scrolls
 * to and selects the target. showGuideStep also retries through delayHandler until the first
 * article row is on screen. A receiver registered in onCreate redraws the list on refresh and
 * font-size broadcasts and is unregistered in onDestroy.
 */
package com.obvetro.memoir.ui;

import app.common.Logger;
import app.common.SystemUtils;
import app.dialog.LoadingDialog;
import app.model.ArticleNode;
import app.model.Outline;
import app.task.BackgroundTask;
import app.ui.misc.ActionListener;
import app.ui.misc.ChapterViewHolder;
import app.ui.misc.DividerDecoration;
import app.ui.misc.GuideController;
import app.ui.misc.HomeTabUpdater;
import app.ui.misc.OutlineChapterAdapter;
import app.ui.misc.OutlineReferRunnable2;
import app.ui.misc.OutlineReferHandler;
import app.ui.misc.OutlineReferRunnable;
import app.ui.misc.TrackedFragment;
import app.ui.misc.ViewUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvetro.memoir.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OutlineReferFragment extends TrackedFragment {
    /**
     * The action name is prefixed with this class's name, and the receiver answers it by redrawing
     * every row.
     */
    public static final String ACTION_REFRESH_GRAY = OutlineReferFragment.class.getName() + ".ACTION_REFRESH_GRAY";
    /**
     * Holds the rows in adapter order. Indexes into this list are the positions that
     * expandAndScrollTo and showGuideStep pass to the RecyclerView.
     */
    public final ArrayList visibleChapters = new ArrayList();
    /**
     * The full chapter set, which buildChapterPath searches by localId to find a node's parent.
     */
    public final ArrayList allChapters = new ArrayList();
    public HomeTabUpdater chapterHelper;
    public OutlineReferFragment.MyBroadcastReceiver refreshReceiver;
    public RecyclerView chapterList;
    public OutlineChapterAdapter chapterAdapter;
    /**
     * Posts the delayed follow-up steps of expandAndScrollTo and showGuideStep.
     */
    public OutlineReferHandler delayHandler;
    public LoadingDialog chapterLoader;
    public SwipeRefreshLayout swipeRefresh;

    public OutlineReferFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.delayHandler = new OutlineReferHandler(this);
        this.chapterLoader = new LoadingDialog(this.getContext());
        this.refreshReceiver = new OutlineReferFragment.MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // One receiver serves all three actions. The skin-change action is accepted but leads to
        // no refresh.
        filter.addAction(ACTION_REFRESH_GRAY);
        filter.addAction("ACTION_SKIN_CHANGE");
        filter.addAction(FontSizeActivity.ACTION_FONT_SIZE_CHANGE);
        SystemUtils.registerReceiverCompat(this.refreshReceiver, filter);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_outline_refer_content, container, false);
        this.swipeRefresh = (SwipeRefreshLayout)root.findViewById(R.id.swipe_refresh);
        // Pulling to refresh triggers an ActionListener built with code 1 and this fragment.
        this.swipeRefresh.setOnRefreshListener(new ActionListener(1, this));
        this.chapterList = (RecyclerView)root.findViewById(R.id.rv_chapters);
        this.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), 1, false);
        this.chapterList.setLayoutManager(layoutManager);
        this.chapterAdapter = new OutlineChapterAdapter(this);
        this.chapterList.setAdapter(this.chapterAdapter);
        // The divider is added only when the list has no decoration yet, so dividers never stack.
        if (this.chapterList.getItemDecorationCount() <= 0) {
            this.chapterList.addItemDecoration(new DividerDecoration(this));
        }

        // Must run after chapterAdapter is created, because reloadChapters notifies the adapter
        // straight away.
        this.reloadChapters();
        RecyclerView.Adapter adapter = this.chapterAdapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.refreshReceiver != null) {
            // Unregistered through the application context and then nulled, so it happens only
            // once.
            this.getContext().getApplicationContext().unregisterReceiver(this.refreshReceiver);
            this.refreshReceiver = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.debug("debug", "onResume");
        // Page-start analytics here are paired with the page-end call in onPause.
        MobclickAgent.onPageStart(OutlineReferFragment.class.getSimpleName());
        ViewUtils.trackPage(35, OutlineReferFragment.class.getSimpleName());
    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger.debug("debug", "onPause");
        MobclickAgent.onPageEnd(OutlineReferFragment.class.getSimpleName());
    }

    /**
     * Clears both chapter lists and notifies the adapter so the list empties at once. It then runs
     * a BackgroundTask with code 8 on a new single-thread executor, keeping that work off the
     * calling thread.
     */
    public final void reloadChapters() {
        this.visibleChapters.clear();
        this.allChapters.clear();
        this.chapterAdapter.notifyDataSetChanged();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        BackgroundTask task = new BackgroundTask(8, this);
        executor.execute(task);
    }

    // Expands each ancestor on the path in turn, then scrolls to and selects the target.
    public final void expandAndScrollTo(List fragments, Outline target, int depth) {
        // fragments is the ancestor path from the outermost chapter down, and depth indexes the
        // ancestor handled in this call. Once depth passes the end of the path, the target itself
        // is looked up. For example, with path [A, B] the calls handle A at depth 0, B at depth 1
        // and the target at depth 2. Each step either recurses immediately or posts a delayed
        // runnable, so direct recursion is at most one level per path entry plus one.
        int size = fragments.size();
        ArrayList chapters = this.visibleChapters;
        int index = -1;
        if (depth >= size) {
            for (int i = 0; i < chapters.size(); i++) {
                // Rows are matched by localId rather than by object identity, so a reloaded copy
                // of the target still matches.
                if (((Outline)chapters.get(i)).localId == target.localId) {
                    index = i;
                    break;
                }
            }

            // If the target is not among the visible rows, nothing is scrolled or selected.
            if (index >= 0) {
                this.chapterList.scrollToPosition(index);
                OutlineChapterAdapter adapter = this.chapterAdapter;
                // Marks the row as selected and redraws only that row. OutlineReferRunnable2 with
                // code 1 is then posted after one second.
                adapter.selectedPosition = index;
                adapter.notifyItemChanged(index);
                this.delayHandler.postDelayed(new OutlineReferRunnable2(this, 1), 1000L);
            }

            return;
        }

        Outline current = (Outline)fragments.get(depth);
        for (int i = 0; i < chapters.size(); i++) {
            if (((Outline)chapters.get(i)).localId == current.localId) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            // Only visible ancestors are expanded. A hidden ancestor, or one not found among the
            // rows, is skipped by moving on to the next depth.
            if (current.visible) {
                try {
                    // findViewHolderForAdapterPosition returns null when the row is not currently
                    // laid out.
                    RecyclerView.ViewHolder holder = this.chapterList.findViewHolderForAdapterPosition(index);
                    if (holder != null) {
                        OutlineChapterAdapter adapter = this.chapterAdapter;
                        int position = this.chapterList.getChildAdapterPosition(holder.itemView);
                        if (position >= 0) {
                            // toggleChildren receives the holder's current adapter position, read
                            // again from its item view, together with false. A negative position
                            // skips the toggle, but the follow-up is still posted.
                            adapter.toggleChildren(position, false);
                        }

                        // The row was on screen, so the follow-up runs after 200 ms with flag 0,
                        // giving the expansion time to apply.
                        this.delayHandler.postDelayed(new OutlineReferRunnable(this, fragments, target, depth, 0), 200L);
                    } else {
                        // The row was off screen, so the list scrolls toward it and the follow-up
                        // is posted with flag 1 after 300 ms.
                        this.chapterList.smoothScrollToPosition(index);
                        this.delayHandler.postDelayed(new OutlineReferRunnable(this, fragments, target, depth, 1), 300L);
                    }
                } catch (Exception e) {
                    // A failure on one ancestor is logged, and the walk continues with the next
                    // ancestor instead of stopping.
                    Logger.error("error", "Failed to expand parent chapter", e);
                    this.expandAndScrollTo(fragments, target, depth + 1);
                }
            } else {
                this.expandAndScrollTo(fragments, target, depth + 1);
            }
        } else {
            this.expandAndScrollTo(fragments, target, depth + 1);
        }
    }

    // Prepends the positions of the node and its ancestors, separated by dots.
    public final void buildChapterPath(Outline node, StringBuilder path) {
        // bookId is treated as the parent's localId, and 0 marks a top-level chapter. For example,
        // a child at position 3 under a top-level chapter at position 2 turns an empty builder
        // into ".3" and then into "2.3". If no parent with that localId is in allChapters, the
        // walk stops and the path keeps its leading dot.
        if (node.bookId != 0L) {
            path.insert(0, node.position);
            path.insert(0, ".");
            long parentId = node.bookId;
            Iterator iterator = this.allChapters.iterator();

            Outline parent;
            // A linear search of allChapters; parent stays null when no localId equals parentId.
            while(true) {
                if (!iterator.hasNext()) {
                    parent = null;
                    break;
                }

                parent = (Outline)iterator.next();
                if (parent.localId == parentId) {
                    break;
                }
            }

            if (parent != null) {
                this.buildChapterPath(parent, path);
            }
        } else {
            path.insert(0, node.position);
        }

    }

    /**
     * Shows guide step 2 on the add icon of the first ArticleNode row. It does so only when the
     * parent fragment is a HomeFragment with a guide controller and the adapter exists.
     */
    public final void showGuideStep() {
        Fragment parentFragment = this.getParentFragment();
        GuideController guide = null;
        if (parentFragment instanceof HomeFragment) {
            guide = ((HomeFragment)parentFragment).guideHelper;
        }

        if (guide != null && this.chapterAdapter != null) {
            ArrayList chapters = this.visibleChapters;
            if (chapters != null && !chapters.isEmpty()) {
                int index = 0;

                // Finds the first ArticleNode row. index becomes -1 when there is none, and in
                // that case nothing is shown.
                while(true) {
                    if (index >= chapters.size()) {
                        index = -1;
                        break;
                    }

                    if (chapters.get(index) instanceof ArticleNode) {
                        break;
                    }

                    ++index;
                }

                if (index < 0) {
                    return;
                }

                // The holder exists only while the row is laid out. If the holder or its add icon
                // is missing, the list scrolls to the row and the check is retried through
                // OutlineReferRunnable2 with code 0 after 300 ms.
                ChapterViewHolder holder = (ChapterViewHolder)this.chapterList.findViewHolderForAdapterPosition(index);
                if (holder != null) {
                    ImageView addIcon = holder.addIcon;
                    if (addIcon != null) {
                        guide.showStep(2, addIcon, this.getString(R.string.guide_step2_title), this.getString(R.string.guide_step2_description));
                        return;
                    }
                }

                this.chapterList.smoothScrollToPosition(index);
                OutlineReferHandler handler = this.delayHandler;
                OutlineReferRunnable2 retry = new OutlineReferRunnable2(this, 0);
                handler.postDelayed(retry, 300L);
            }

        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        public MyBroadcastReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // The refresh-gray and font-size actions both redraw every row through
            // notifyDataSetChanged. A skin change, an unknown action, or any action arriving
            // before the adapter exists does nothing.
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(ACTION_REFRESH_GRAY)) {
                        if (OutlineReferFragment.this.chapterAdapter != null) {
                            OutlineReferFragment.this.chapterAdapter.notifyDataSetChanged();
                        }

                    } else if (action.equals("ACTION_SKIN_CHANGE")) {
                        // Nothing to refresh for a skin change.
                    } else {
                        if (action.equals(FontSizeActivity.ACTION_FONT_SIZE_CHANGE)) {
                            if (OutlineReferFragment.this.chapterAdapter != null) {
                                OutlineReferFragment.this.chapterAdapter.notifyDataSetChanged();
                                return;
                            }
                        }

                    }
                }
            }
        }
    }
}
