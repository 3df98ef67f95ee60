/*
 * One Handler type serves many screens. The constructor binds it to the main looper, and
 * handleMessage picks a branch by the runtime type of host, then by msg.what. Most timers repeat
 * by posting the same message again from inside their branch. Such a chain stops as soon as its
 * condition (recording, playing, not paused, syncing) turns false or a step returns without
 * posting. Walks over a tree, unfolding outline rows or syncing an account, carry their queue in
 * msg.obj from one message to the next, and all state they read or change lives on the host.
 */
package app.ui.misc;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.AlbumActivity;
import com.obvetro.memoir.ui.AudioEditActivity;
import com.obvetro.memoir.ui.AudioRecordActivity;
import com.obvetro.memoir.ui.GenArticleActivity;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.LauncherActivity;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.memoir.ui.SearchAreaCodeActivity;
import com.obvetro.memoir.ui.WXLoginActivity;
import com.obvetro.memoir.ui.WelcomeActivity;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import app.common.AppSettings;
import app.common.AppUtils;
import app.common.DateFormats;
import app.dialog.ToastHelper;
import app.dialog.WarningDialog;
import app.model.ArticleNode;
import app.model.Directory;
import app.model.Outline;
import app.writing.WritingDao;

/**
 * The main-thread handler of several screens; what each message does depends on the screen that
 * owns it:
 * LauncherActivity 0: leaves the splash for the welcome pages on first run, else for home.
 * WelcomeActivity 0: turns to the next intro page every two seconds until the last one.
 * AlbumActivity 0 hides the fast-scroll handle, 1 loads the next page of media, 2 adds a loaded
 * page of folders, 3 rebinds the grid after a fast scroll.
 * AudioEditActivity 0 ticks the recording time and adds a wave frame, 1 follows playback on the wave.
 * AudioRecordActivity 1 ticks the timer, 2 stops recording at the length limit, 3 follows playback.
 * GenArticleActivity 1 and 3 an AI reply to keep and show, 2 a failed request.
 * OutlineFragment 0 shows the loaded top-level chapters, 1 a load error, 2 opens the listed
 * ancestors of a chapter and scrolls to it, 3 unfolds the rows of the given queue one per message,
 * 5 folds every top-level chapter.
 * ProfileFragment 100: one step of the whole-account sync walk.
 * SearchAreaCodeActivity 0: shows the search results.
 * WXLoginActivity 1 login went through, 2 and 3 it failed with the message given.
 * ArticlePreviewActivity only posts through it.
 */
public final class AlbumHandler extends Handler {
    // 录音最长 3000000 毫秒
    public static final long MAX_RECORD_MILLIS = 3000000L;

    /**
     * The screen this handler works for; its runtime type alone decides which branch handles a
     * message.
     */
    public final Object host;
    /**
     * The one-argument constructor sets it to 0.
     */
    public final int mode;

    public AlbumHandler(Object host, int mode) {
        // Binding to the main looper makes every branch run on the UI thread, even when messages
        // are sent from a worker thread.
        super(Looper.getMainLooper());
        this.host = host;
        this.mode = mode;
    }

    public AlbumHandler(Object host) {
        this(host, 0);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The first matching instanceof wins; a host of any other type gets no handling, so its
        // messages are dropped.
        if (host instanceof LauncherActivity) {
            launch((LauncherActivity) host);
        } else if (host instanceof WelcomeActivity) {
            nextWelcomePage((WelcomeActivity) host);
        } else if (host instanceof AlbumActivity) {
            album((AlbumActivity) host, msg);
        } else if (host instanceof AudioEditActivity) {
            audioEdit((AudioEditActivity) host, msg);
        } else if (host instanceof AudioRecordActivity) {
            audioRecord((AudioRecordActivity) host, msg);
        } else if (host instanceof GenArticleActivity) {
            aiReply((GenArticleActivity) host, msg);
        } else if (host instanceof OutlineFragment) {
            outline((OutlineFragment) host, msg);
        } else if (host instanceof ProfileFragment) {
            if (msg.what == 100) {
                syncStep((ProfileFragment) host, (Deque) msg.obj);
            }
        } else if (host instanceof SearchAreaCodeActivity) {
            showAreaCodes((SearchAreaCodeActivity) host, (List) msg.obj);
        } else if (host instanceof WXLoginActivity) {
            WXLoginActivity activity = (WXLoginActivity) host;
            activity.loadingDialog.dismiss();
            // The loading dialog is dismissed for every message, but a toast is shown only for a
            // failure (what other than 1) that has text.
            if (msg.what != 1 && !TextUtils.isEmpty((String) msg.obj)) {
                ToastHelper.showToast((String) msg.obj);
            }
        }
    }

    /** After the splash: the intro pages the first time, the home screen afterwards. */
    private static void launch(LauncherActivity activity) {
        // If the splash is already closing, starting another screen here would open it on top of
        // wherever the user went.
        if (activity.isFinishing()) {
            return;
        }
        boolean welcomed = AppSettings.getInstance().getBoolean("KEY_BOL_WELCOME_ENTERED");
        Intent intent = new Intent(activity, welcomed ? HomeActivity.class : WelcomeActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    private void nextWelcomePage(WelcomeActivity activity) {
        int next = activity.currentPage + 1;
        // Going past the last page sets finished and posts nothing, which ends the two-second
        // chain.
        if (activity.guideItems == null || next >= activity.guideItems.size()) {
            activity.finished = true;
            return;
        }
        // The pager is moved and the indicator selected for the same page, so both stay in step.
        activity.pagerView.smoothScrollToPosition(next);
        activity.pagerView.setCurrentItem(next);
        activity.selectPage(next);
        // maxPage only grows, recording the furthest page shown.
        if (next > activity.maxPage) {
            activity.maxPage = next;
        }
        sendEmptyMessageDelayed(0, 2000L);
    }

    private static void album(final AlbumActivity activity, Message msg) {
        switch (msg.what) {
            case 0:
                // 滚动停止 3 秒后淡出快速滚动条
                if (!activity.isScrolling && activity.fastScrollerHandle.getVisibility() == View.VISIBLE) {
                    activity.fastScrollerHandle.animate().alpha(0.0f).setDuration(150).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            activity.fastScrollerHandle.setVisibility(View.GONE);
                        }
                    }).start();
                }
                break;
            case 1:
                new AlbumLoader(activity).start();
                break;
            case 2: {
                // A page of folders: each one joins the folder of the same name or is added.
                ArrayList<Directory> page = (ArrayList<Directory>) msg.obj;
                // For example, a page holding a folder with a path already known has its media
                // appended to the known entry, and a new path is appended as a new folder;
                // matching is by path, a linear search per folder.
                for (Directory directory : page) {
                    Directory known = null;
                    for (Directory old : activity.directories) {
                        if (TextUtils.equals(old.directoryPath, directory.directoryPath)) {
                            known = old;
                            break;
                        }
                    }
                    if (known == null) {
                        activity.directories.add(directory);
                    } else {
                        known.medias.addAll(directory.medias);
                    }
                }
                // With no folder selected yet, the first one loaded becomes the shown folder.
                if (TextUtils.isEmpty(activity.directoryStr) && !activity.directories.isEmpty()) {
                    activity.directoryStr = activity.directories.get(0).directoryPath;
                }
                // If the selected folder is not found, the grid keeps its previous media list.
                ArrayList shown = AlbumActivity.findDirectory(activity.directoryStr, activity.directories);
                if (shown != null) {
                    activity.mediaItems = shown;
                }
                activity.gridAdapter.notifyDataSetChanged();
                // 多选演示等格子排好后显示一次
                if (AppSettings.getInstance().getBoolean("KEY_BOL_GUIDE_MULTI_SELECT")) {
                    activity.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(activity, activity, 0));
                }
                if (activity.dAdapter != null) {
                    activity.dAdapter.notifyDataSetChanged();
                }
                // The progress bar stays visible while isFirstLoad is set, even after a page has
                // arrived.
                activity.pbProgressCustom.setVisibility(activity.isFirstLoad ? View.VISIBLE : View.GONE);
                break;
            }
            // Message 3, and any other value, only rebinds the grid.
            default:
                activity.gridAdapter.notifyDataSetChanged();
                break;
        }
    }

    private void audioEdit(AudioEditActivity activity, Message msg) {
        if (msg.what == 0) {
            // The tick runs only while the recorder task is recording, so stopping it ends the 40
            // ms chain.
            if (activity.mRecorderTask != null && activity.mRecorderTask.recording) {
                long recorded = activity.getRecordedTime();
                // one wave frame per 40 ms tick, its height from the loudness of the last block
                int level = (int) Math.min(100, Math.sqrt(activity.mRecorderTask.volume / 32768.0) * 200);
                activity.mWave.addFrame(level, recorded);
                // The recorded milliseconds are cut to whole seconds before formatting.
                activity.mTimeText.setText(DateFormats.formatMinutes((int) (recorded / 1000)));
                sendEmptyMessageDelayed(0, 40L);
            }
        } else if (msg.what == 1) {
            // Playback is followed every 50 ms while the player runs.
            if (activity.mMediaPlayer != null && activity.mMediaPlayer.isPlaying()) {
                activity.mWave.setCurrentPosition(activity.mMediaPlayer.getCurrentPosition());
                activity.updateTimeRange();
                sendEmptyMessageDelayed(1, 50L);
            } else {
                // playback has ended: the buttons leave the playing state
                activity.updateButtons();
            }
        }
    }

    private void audioRecord(AudioRecordActivity activity, Message msg) {
        switch (msg.what) {
            case 1:
                // Pausing ends the 200 ms timer chain, and nothing here restarts it.
                if (!activity.isPaused) {
                    activity.updateTimerText(activity.getElapsedMillis());
                    sendEmptyMessageDelayed(1, 200L);
                }
                break;
            case 2:
                if (!activity.isPaused) {
                    // The limit of 3000000 ms is 50 minutes; since it is checked every 500 ms,
                    // recording stops at most about half a second after it.
                    if (activity.getElapsedMillis() >= MAX_RECORD_MILLIS) {
                        activity.pauseRecording();
                        ToastHelper.showToast("录音已达到最大时长限制");
                    } else {
                        sendEmptyMessageDelayed(2, 500L);
                    }
                }
                break;
            case 3:
                // Checking isPlaying each time ends the timer once playback stops.
                if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
                    activity.updateTimerText(activity.mediaPlayer.getCurrentPosition());
                    sendEmptyMessageDelayed(3, 200L);
                }
                break;
            default:
                break;
        }
    }

    /** An AI reply is stored as the assistant's message and the chat is shown again. */
    private static void aiReply(GenArticleActivity activity, Message msg) {
        // For a failed request the error text goes to onReplyFinished, and nothing is stored.
        if (msg.what == 2) {
            activity.onReplyFinished((String) msg.obj);
            return;
        }
        // Replies 1 and 3, and any other what except 2, restore the input state first.
        activity.loadingIndicator.dismiss();
        activity.progressBar.setVisibility(View.GONE);
        activity.sendLayout.setEnabled(true);
        String reply = (String) msg.obj;
        // An empty reply is not stored, but the chat is still reloaded and the broadcast still
        // sent.
        if (!TextUtils.isEmpty(reply)) {
            WritingDao dao = new WritingDao(activity);
            dao.openDatabase();
            dao.insertAiChat(activity.articleId, "assistant", reply, activity.userId, false, activity.mode);
            dao.close();
        }
        activity.reloadMessages();
        // The broadcast carries user_id so receivers can refresh the latest edit for that account.
        Intent intent = new Intent(GenArticleActivity.ACTION_REFRESH_LATEST_EDIT);
        intent.putExtra("user_id", activity.userId);
        app.common.SystemUtils.sendAppBroadcast(intent);
    }

    private void outline(OutlineFragment fragment, Message msg) {
        // Messages are dropped once the page is gone.
        if (!fragment.isAdded()) {
            return;
        }
        switch (msg.what) {
            case 0:
                fragment.loadingDialog.dismiss();
                if (fragment.swipeRefresh != null && fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
                // The loaded top-level list replaces the rows wholesale, dropping any rows that
                // were unfolded.
                fragment.items.clear();
                fragment.items.addAll((List) msg.obj);
                fragment.outlineAdapter.notifyDataSetChanged();
                fragment.updateEmptyState();
                fragment.updateStickyChapter();
                break;
            case 1:
                fragment.loadingDialog.dismiss();
                if (fragment.swipeRefresh != null && fragment.swipeRefresh.isRefreshing()) {
                    fragment.swipeRefresh.setRefreshing(false);
                }
                fragment.updateEmptyState();
                // Before the owner is known there is nothing to load yet; setUserId loads again.
                if (!TextUtils.isEmpty(fragment.userId)) {
                    new WarningDialog(fragment.getContext(), "", (String) msg.obj, fragment.getString(R.string.warning_i_know), "").show();
                }
                break;
            case 2:
                openAncestors(fragment, (ArrayList) msg.obj);
                break;
            case 3:
                unfoldStep(fragment, (List) msg.obj);
                break;
            case 5:
                foldAll(fragment);
                break;
            default:
                break;
        }
    }

    /**
     * The head of the queue is unfolded if it is a folded chapter still in the list, then replaced
     * by its children, so the whole tree opens depth first; one row per message lets the list
     * redraw between steps. An empty queue re-enables the fold button.
     */
    private void unfoldStep(OutlineFragment fragment, List queue) {
        if (queue == null || queue.isEmpty()) {
            if (fragment.homeTabUpdater != null) {
                fragment.homeTabUpdater.onTabReady();
            }
            return;
        }
        // The head is found in the list by Outline.equals, and a head no longer listed is dropped
        // without unfolding.
        Outline head = (Outline) queue.remove(0);
        int position = fragment.items.indexOf(head);
        // Article rows never unfold, and rows are changed only while holding the same lock that
        // foldAll and openAncestors take.
        if (position >= 0 && !(head instanceof ArticleNode)) {
            synchronized (OutlineFragment.ACTION_SYN_CHAPTERS_CHANGE) {
                // visible 为 true 表示收起
                if (head.visible) {
                    // An already open chapter is not expanded again, but its children are still
                    // queued, so their own folded children open too.
                    expand(fragment, head, position);
                }
                ArrayList children = new ArrayList();
                fragment.outlineAdapter.collectChildren(children, head.localId, position + 1);
                // Children go to the front, so [A, B] becomes [A1, A2, B] after A opens, which is
                // depth first.
                queue.addAll(0, children);
            }
        }
        // sendMessage puts the next step behind messages already queued, so the list can redraw
        // between rows.
        sendMessage(obtainMessage(3, queue));
    }

    /**
     * Every top-level chapter is folded, walking from the bottom so the positions still to come
     * stay valid while rows are removed.
     */
    private static void foldAll(OutlineFragment fragment) {
        synchronized (OutlineFragment.ACTION_SYN_CHAPTERS_CHANGE) {
            ArrayList items = fragment.items;
            // Walking from the bottom keeps the indexes above i unchanged while rows below are
            // removed.
            for (int i = items.size() - 1; i >= 0; i--) {
                Outline item = (Outline) items.get(i);
                // Only top-level (parentId 0) chapters are folded; their descendants go with them.
                if (item.parentId != 0 || item instanceof ArticleNode) {
                    continue;
                }
                ArrayList children = new ArrayList();
                fragment.outlineAdapter.collectChildren(children, item.localId, i + 1);
                item.visible = true;
                if (!children.isEmpty()) {
                    // notifyItemRangeRemoved from i + 1 assumes the collected rows sit together
                    // right below the chapter.
                    items.removeAll(children);
                    fragment.outlineAdapter.notifyItemRangeRemoved(i + 1, children.size());
                    // Removed rows are marked folded too, so they come back closed when listed
                    // again.
                    for (Object child : children) {
                        ((Outline) child).visible = true;
                    }
                }
                // The chapter row is redrawn even with no children, since its state changed to
                // folded.
                fragment.outlineAdapter.notifyItemChanged(i);
            }
        }
        fragment.updateStickyChapter();
        if (fragment.homeTabUpdater != null) {
            fragment.homeTabUpdater.onTabReady();
        }
    }

    /** Opens one folded chapter of the list, as a tap on it would. */
    private static void expand(OutlineFragment fragment, Outline item, int position) {
        // The fragment's owner is used when set, and otherwise the id saved in settings; both are
        // strings parsed as long.
        long userId = !TextUtils.isEmpty(fragment.userId)
                ? Long.parseLong(fragment.userId)
                : Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
        // Clearing visible marks the chapter as open before its children are listed.
        item.visible = false;
        WritingDao dao = new WritingDao(fragment.getContext());
        dao.openDatabase();
        ArrayList children = dao.queryChildChapters(item.localId, userId);
        dao.close();
        if (!children.isEmpty()) {
            // For example, a chapter at 4 with 3 children gets them at 5 to 7, and rows 4 and 8
            // are redrawn.
            fragment.items.addAll(position + 1, children);
            fragment.outlineAdapter.notifyItemRangeInserted(position + 1, children.size());
        }
        fragment.outlineAdapter.notifyItemChanged(position);
        fragment.outlineAdapter.notifyItemChanged(position + 1 + children.size());
        fragment.updateStickyChapter();
        // The chapter's children are also synced with the server, beyond what the local database
        // had.
        fragment.syncChildrenOf(item.localId);
    }

    /**
     * The ids are the chapter first and then its ancestors up to one already in the list; they
     * are opened from the top down, as a tap on each would, and the list scrolls to the chapter.
     * When even the top one is not listed (a top-level chapter just added), the root's sync lists
     * it first, and its handler opens the chapter again (scrollToLastChapter); so does the
     * listed ancestor's sync when it was open already and the chapter, just added, is not listed.
     */
    private static void openAncestors(OutlineFragment fragment, ArrayList ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        long chapterId = (Long) ids.get(0);
        long topId = (Long) ids.get(ids.size() - 1);
        // A top missing from the list cannot be opened from here, so only the root sync is
        // started.
        if (OutlineAdapter.findPositionById(fragment.outlineAdapter, topId) < 0) {
            fragment.syncChildrenOf(0L);
            return;
        }
        synchronized (OutlineFragment.ACTION_SYN_CHAPTERS_CHANGE) {
            // The walk runs from the top ancestor (the last id) down to index 1; the chapter
            // itself at index 0 is only scrolled to, never expanded.
            for (int i = ids.size() - 1; i >= 1; i--) {
                long id = (Long) ids.get(i);
                int position = OutlineAdapter.findPositionById(fragment.outlineAdapter, id);
                // An ancestor not listed is skipped rather than ending the walk.
                if (position < 0) {
                    continue;
                }
                Outline item = (Outline) fragment.items.get(position);
                // visible 为 true 表示收起，展开后置为 false
                if (!item.visible) {
                    continue;
                }
                expand(fragment, item, position);
            }
        }
        if (OutlineAdapter.findPositionById(fragment.outlineAdapter, chapterId) >= 0) {
            OutlineFragment.scrollToChapter(fragment, chapterId);
        } else if (!fragment.pendingIds.contains(topId)) {
            // 列表里的祖先早已展开，新加的章节还没列出：同步它，它的结果从本地库列出新章节
            fragment.syncChildrenOf(topId);
        }
    }

    /**
     * One step of the sync of a whole account. Chapters go first, folder by folder from the root:
     * a folder is synced with the server, then its sub-folders join the front of the queue. Then
     * every article under the synced folders is synced. While a sync is running the step is
     * repeated shortly after, and the progress bar is updated each time.
     */
    private void syncStep(ProfileFragment fragment, Deque deque) {
        SyncState state = fragment.syncState;
        // syncing turning false ends the chain at the next step, with no final update.
        if (state == null || !fragment.syncing) {
            return;
        }
        if (state.stage == SyncStage.SYNCING_CHAPTER) {
            // While the current folder's sync is pending, the status bar is refreshed and the step
            // rechecked every 200 ms.
            if (!fragment.pendingChapters.isEmpty()) {
                fragment.llSyncStatusFloating.post(new ProfileSyncRunnable(fragment, 0));
                sendMessageDelayed(obtainMessage(100, deque), 200L);
                return;
            }
            if (state.current != null) {
                // 当前目录已同步完，取它的子目录
                Outline synced = state.current;
                state.current = null;
                // No step is posted here; BackgroundTask2 is given the synced folder and the deque
                // instead.
                new BackgroundTask2(fragment, synced, deque, 1).start();
                return;
            }
            // With sub-folders added to the front, pollFirst takes the folders depth first.
            Outline next = (Outline) deque.pollFirst();
            if (next != null) {
                state.current = next;
                state.currentName = next.title;
                state.label = next.title;
                fragment.pendingChapters.add(next);
                Intent intent = new Intent(fragment.getContext(), SyncService.class);
                // Type 2 asks SyncService for one folder's chapters, and pendingChapters holds the
                // folder until that sync is done.
                intent.putExtra("type", 2);
                intent.putExtra("userId", fragment.userId);
                intent.putExtra("parentId", next.localId);
                AppUtils.startServiceSafely(fragment.getContext(), intent);
                fragment.llSyncStatusFloating.post(new ProfileSyncRunnable(fragment, 0));
                sendMessageDelayed(obtainMessage(100, deque), 200L);
                return;
            }
            // 目录同步完毕，开始同步文章内容
            ArrayList<ArticleNode> articles = new ArrayList<>();
            WritingDao dao = new WritingDao(fragment.getContext());
            dao.openDatabase();
            // Only rows directly under the synced folders that are articles are collected for
            // content sync.
            for (Object o : fragment.doneChapters) {
                for (Outline child : dao.queryChildChapters(((Outline) o).localId, fragment.userId)) {
                    if (child instanceof ArticleNode) {
                        articles.add((ArticleNode) child);
                    }
                }
            }
            dao.close();
            // Switching the stage makes later steps skip the folder block and go straight to the
            // article count.
            state.stage = SyncStage.SYNCING_CONTENT;
            state.total = articles.size();
            state.done = 0;
            // Every article sync (type 6) is started at once, and each is tracked in
            // pendingArticles.
            for (ArticleNode article : articles) {
                fragment.pendingArticles.add(article);
                Intent intent = new Intent(fragment.getContext(), SyncService.class);
                intent.putExtra("type", 6);
                intent.putExtra("userId", fragment.userId);
                intent.putExtra("parentId", article.localId);
                AppUtils.startServiceSafely(fragment.getContext(), intent);
            }
        }
        // Progress is taken from doneArticles out of total; for example, 4 done of 10 articles is
        // shown as such until pendingArticles empties.
        state.done = fragment.doneArticles.size();
        if (!fragment.pendingArticles.isEmpty()) {
            Outline current = (Outline) fragment.pendingArticles.getFirst();
            state.currentName = current.title;
            state.label = current.title;
            fragment.llSyncStatusFloating.post(new ProfileSyncRunnable(fragment, 0));
            // The article stage is polled every 300 ms, showing the first pending title.
            sendMessageDelayed(obtainMessage(100, deque), 300L);
            return;
        }
        // 同步结束；syncFinished 表示悬浮条已收起，由结果任务据此选择动画
        fragment.syncing = false;
        fragment.llSyncStatusFloating.post(new ProfileSyncRunnable(fragment, 1));
    }

    private static void showAreaCodes(SearchAreaCodeActivity activity, List results) {
        // Results replace the list, and the adapter is created on the first results only; later
        // ones just notify it.
        activity.areaCodes = results;
        if (activity.textFilter == null) {
            activity.textFilter = new AreaCodeAdapter(activity);
            activity.resultList.setAdapter(activity.textFilter);
        } else {
            activity.textFilter.notifyDataSetChanged();
        }
    }
}
