/*
 * Shows a user's outline of chapters and articles as a flattened tree in a RecyclerView: each
 * expanded parent's shown rows follow it directly, and an Outline whose visible flag is false is
 * treated as expanded. Rows come from WritingDao. reloadChapters loads them in the background, and
 * the broadcast receiver then patches them in place when SyncService reports that a parent's
 * children or single chapters have synced. syncChildrenOf records a parent in pendingIds until its
 * sync-over broadcast is merged. Browse mode (1) shows a floating header for the top-level chapter
 * of the first visible row, with an add button that asks for a new article title; select modes (2
 * and 3) drive selectedIds and the home fragment's selection bar. Scrolling to a chapter that is
 * not yet listed hands its ancestor chain to the handler, and lastChapterId retries the scroll
 * after each merged children sync.
 */
package com.obvetro.memoir.ui;

import app.common.AppSettings;
import app.common.AppUtils;
import app.common.ColorUtils;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.SystemUtils;
import app.dialog.InputDialog;
import app.dialog.LoadingDialog;
import app.dialog.WarningDialog;
import app.model.ArticleNode;
import app.model.Outline;
import app.task.BackgroundTask;
import app.ui.misc.ActionListener;
import app.ui.misc.AlbumHandler;
import app.ui.misc.OutlineRowHolder;
import app.ui.misc.DividerDecoration;
import app.ui.misc.GuideController;
import app.ui.misc.HomeTabUpdater;
import app.ui.misc.MoveHintDecoration;
import app.ui.misc.OutlineAdapter;
import app.ui.misc.OutlineDragCallback;
import app.ui.misc.OutlineGuideTask;
import app.ui.misc.TrackedFragment;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m_2;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Fragment holding the outline list; every list change goes through the shared items list and the
 * outlineAdapter built on it.
 */
public class OutlineFragment extends TrackedFragment implements View.OnClickListener {
    public RecyclerView chapterList;
    /**
     * Rows in display order, all cast to Outline (ArticleNode rows included); an expanded parent's
     * shown rows follow it directly, so row order encodes the tree.
     */
    public final ArrayList items = new ArrayList<>();
    public OutlineAdapter outlineAdapter;
    /**
     * Latest edited article, refreshed by the ACTION_REFRESH_LATEST_EDIT broadcast; its row is
     * scrolled to and the previously tracked row is redrawn.
     */
    public ArticleNode currentArticle = null;
    /**
     * setMode also uses 2 (clear the selection) and 3 (select every row); only mode 1 shows the
     * floating header.
     */
    public int mode = 1;  // 当前模式，默认浏览模式
    public LinearLayout stickyLayout;      // 悬浮小节标题布局
    public TextView stickyTitle;           // 悬浮小节标题文本
    public Outline stickyChapter = null;   // 当前悬浮的小节
    public ImageView addButton;            // 悬浮小节上的添加按钮
    /**
     * Registered in onCreate and unregistered and set to null in onDestroy.
     */
    public MyBroadcastReceiver receiver;
    public final ArrayList selectedIds = new ArrayList<Long>();    // 当前选中的章节ID列表，用于批量操作
    public String userId = "";                                     // 当前用户ID
    public m_2 scrollListener;

    // 空状态视图
    public View emptyState;

    /**
     * Both guide layouts get the same pressed-state background in onCreateView; a null view just
     * skips it.
     */
    public LinearLayout guideAddLayout;

    public LinearLayout guideReferenceLayout;

    public HomeTabUpdater homeTabUpdater;

    public SwipeRefreshLayout swipeRefresh;// 下拉刷新布局

    // 正在等待子级同步完成的父级ID
    public final ArrayList pendingIds = new ArrayList<Long>();

    // 处理小节变化时用作同步锁
    public final static String ACTION_SYN_CHAPTERS_CHANGE = OutlineFragment.class.getName() + "SYN_CHAPTERS_CHANGE";

    /**
     * Broadcast after addChild inserts a new article.
     */
    public final static String ACTION_OUTLINE_EDIT = OutlineFragment.class.getName() + "ACTION_OUTLINE_EDIT";

    /**
     * Stays null when the list already had item decorations in onCreateView, so updateThemeColors
     * checks it before use.
     */
    public MoveHintDecoration moveHintDecoration;


    /**
     * Set by setUserId even when the reload runs at once; nothing else here reads or clears it.
     */
    public boolean needsReload = false;    // 标记是否有延迟的reloadChapters请求

    /**
     * Chapter to scroll to once it appears in the list; -1 means none, and scrollToLastChapter
     * clears it after the row is found.
     */
    public long lastChapterId = -1L;

    public boolean refreshPending = false;

    /** 跳转到章节后是否继续显示引导（第三步） */
    public boolean pendingGuide = false;


    /**
     * Handles message 2 from scrollToChapter, whose obj is the list of ancestor ids to expand, and
     * runs the delayed guide tasks.
     */
    public AlbumHandler handler;

    /**
     * Created in onCreate with the fragment's context.
     */
    public LoadingDialog loadingDialog;


    /**
     * Updates one row's check icon from selectedIds. A row with no bound holder (off screen) is
     * marked changed instead, so the adapter applies the state when it binds the row.
     */
    public static void refreshSelectionAt(OutlineFragment fragment, int position) {
        OutlineRowHolder holder = (OutlineRowHolder)fragment.chapterList.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            fragment.outlineAdapter.notifyItemChanged(position);
            return;
        }
        Outline item = (Outline) fragment.items.get(position);
        boolean isSelected = fragment.selectedIds.contains(item.localId);
        holder.checkIcon.setSelected(isSelected);
    }

    /**
     * 刷新底部单选/多选提示框
     */
    public final void updateUi() {
        // The selected chapters are loaded from the database (see getSelectedChapters), so this
        // reads the disk once per selected id on each call.
        HomeFragment home = getHomeFragment();
        if (home != null && home.selectionListener != null) {
            home.selectionListener.updateSelectionViews(getSelectedChapters());
        }
    }

    /**
     * Refreshes the check icon of every row after the selection changed as a whole.
     */
    public final void refreshSelection() {
        // Walks every row; refreshSelectionAt either updates the bound holder or schedules a
        // rebind.
        for (int i = 0; i < items.size(); i++) {
            refreshSelectionAt(this, i);
        }
    }

    /**
     * Scrolls to and selects a listed chapter, or asks the handler to expand its hidden ancestors
     * first.
     */
    public static void scrollToChapter(OutlineFragment fragment, long chapterId) {
        // Returns a negative value when the chapter is not a current row, for example when a
        // collapsed ancestor hides it.
        int targetPosition = OutlineAdapter.findPositionById(fragment.outlineAdapter, chapterId);

        // Example: chapter 30 at row 12 scrolls to row 12, becomes selectedPosition and is
        // redrawn; OutlineGuideTask with code 0 runs 300 ms later.
        if (targetPosition >= 0) {
            // 1. 立即强制滚动
            fragment.chapterList.scrollToPosition(targetPosition);

            // 2. 立即记录选中位置并刷新
            fragment.outlineAdapter.selectedPosition = targetPosition;
            fragment.outlineAdapter.notifyItemChanged(targetPosition);
            fragment.outlineAdapter.notifyItemChanged(targetPosition);

            // 3. 延迟发送二次通知
            new Handler().postDelayed(new OutlineGuideTask(fragment, 0), 300);
        } else {
            // 收集展开父级需要的position
            ArrayList ancestorIds = fragment.collectAncestorIds(chapterId);

            // 通知Adapter展开必要的父级
            Message msg = fragment.handler.obtainMessage();
            // The message carries the id chain from collectAncestorIds, which starts with the
            // chapter itself and ends at its first listed ancestor.
            msg.what = 2; // scrollToChapter
            msg.obj = ancestorIds;
            fragment.handler.sendMessage(msg);
        }
    }

    /**
     * Depth-first walk over items adding every listed descendant of parentId; rows already in
     * resultIds are not added twice. Each level rescans the whole list, and rows absent from items
     * (inside collapsed parents) are not found.
     */
    public final void collectDescendantIds(long parentId, ArrayList<Long> resultIds) {
        // 遍历所有项目，找到直接子级
        for (Object o : items) {
            Outline item = (Outline) o;
            if (item.parentId == parentId) {
                // 如果这个ID还没有被添加到结果中，则添加
                if (!resultIds.contains(item.localId)) {
                    resultIds.add(item.localId);
                }

                // 继续查找它的子级
                collectDescendantIds(item.localId, resultIds);
            }
        }
    }



    /**
     * Reloads the given chapters from the database and copies their data into the matching rows.
     * An empty array, an empty userId or ids not in the database change nothing, and ids with no
     * row are skipped.
     */
    public static void refreshChapters(OutlineFragment fragment, long[] modifiedIds) {
        // Same lock object as the receiver's sync-over branch, so the two never rewrite items at
        // the same time.
        synchronized (ACTION_SYN_CHAPTERS_CHANGE) {
            if (modifiedIds.length == 0)
                return;

            if (TextUtils.isEmpty(fragment.userId))
                return;
            // userId must hold a decimal number; Long.parseLong throws NumberFormatException
            // otherwise.
            long userId = Long.parseLong(fragment.userId);

            WritingDao dao = new WritingDao(fragment.getContext());
            dao.openDatabase();

            for (long id : modifiedIds) {
                Outline outline = dao.findChapterById(id, userId);
                if (outline == null)
                    continue;

                for (int i = 0; i < fragment.items.size(); i++) {
                    Outline item = (Outline) fragment.items.get(i);
                    // Each id matches at most one row; the loop breaks after the first match.
                    if (item.localId != id)
                        continue;
                    // 保留本地的展开状态
                    boolean visible = item.visible;
                    // copyFrom overwrites the row with database data, so the expansion flag is
                    // saved beforehand and put back, keeping the row's children in place.
                    item.copyFrom(outline);
                    item.visible = visible;
                    fragment.outlineAdapter.notifyItemChanged(i);
                    break;
                }
            }
            dao.close();
        }
    }

    /**
     * Guide step 6 points at the first article row; it does nothing without a guide controller,
     * rows or any article.
     */
    public static void showAddChapterGuide(OutlineFragment fragment) {
        GuideController guideHelper = fragment.getGuideController();
        if (guideHelper == null) return;
        ArrayList items = fragment.items;
        if (items == null || items.isEmpty()) return;

        // Only the first ArticleNode in display order is used.
        int targetPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ArticleNode) {
                targetPosition = i;
                break;
            }
        }

        if (targetPosition < 0) return; // 没有文章可操作，跳过引导

        // 获取对应位置的ViewHolder
        RecyclerView.ViewHolder holder = (OutlineRowHolder) fragment.chapterList.findViewHolderForAdapterPosition(targetPosition);

        // 关键：检查holder和itemView是否真正存在
        if (holder != null && holder.itemView != null) {
            // 视图已存在，可以安全地获取坐标并显示
            View targetView = holder.itemView;

            // Only runs when the row is laid out, since the guide needs a real view to anchor to.
            guideHelper.showStep(6,
                    targetView,
                    fragment.getString(R.string.guide_step6_title),
                    fragment.getString(R.string.guide_step6_description)
            );
        } else {
            // 视图尚未绘制，需要先滚动
            fragment.chapterList.smoothScrollToPosition(targetPosition);

            // 延迟显示，等待Layout完成
            fragment.handler.postDelayed(new OutlineGuideTask(fragment, 4), 300);
        }
    }

    /**
     * Prepends "parent.position" segments up to the top level. Example: position 3 under top-level
     * position 2 gives "3", then ".3", then "2.3". When a parent is not in items the recursion
     * stops there and the dot stays at the front.
     */
    public static void buildChapterPath(ArrayList items, Outline item, StringBuilder builder) {
        if (item.parentId == 0) {
            builder.insert(0, item.position);
        } else {
            builder.insert(0, item.position);
            builder.insert(0, '.');
            Outline parentChapter = OutlineFragment.findOutlineById(item.parentId, items);
            if (parentChapter != null)
                buildChapterPath(items, parentChapter, builder);
        }
    }

    /**
     * Linear search by localId; returns null when no row has that id.
     */
    public static Outline findOutlineById(long id, ArrayList items) {
        for (Object o : items) {
            Outline item = (Outline) o;
            if (item.localId == id)
                return item;
        }
        return null;
    }

    /**
     * Top-level chapters use the AppUtils.toChineseNumber form of their position inside "第…章 "
     * plus the title; deeper ones use the dotted path, e.g. "2.3 Title".
     */
    public static String chapterTitle(Outline chapter, ArrayList items) {
        // 顶级章节返回"第n章 标题"，否则返回层级编号加标题
        if (chapter.parentId == 0) {
            // position is cast to int before conversion.
            return "第" + AppUtils.toChineseNumber((int)chapter.position) + "章 " + chapter.title;
        } else {
            // 计算层级
            StringBuilder builder = new StringBuilder();
            buildChapterPath(items, chapter, builder);
            builder.append(" " + chapter.title);
            return builder.toString();
        }
    }

    /**
     * Null when the fragment is not hosted inside a HomeFragment, which disables guides and
     * selection updates.
     */
    public final HomeFragment getHomeFragment() {
        Fragment parentFragment = this.getParentFragment();
        if (parentFragment instanceof HomeFragment) {
            return (HomeFragment) parentFragment;
        }
        return null;
    }

    /**
     * The guide controller is owned by HomeFragment; null turns every guide step here into a
     * no-op.
     */
    public final GuideController getGuideController() {
        HomeFragment homeFragment = getHomeFragment();
        if (homeFragment != null) {
            return homeFragment.guideHelper;
        }
        return null;
    }

    /**
     * Guide step 4 points at the add icon of the first top-level chapter row that is not an
     * article.
     */
    public final void showArticleGuide() {
        GuideController guideHelper = getGuideController();
        if (guideHelper == null) return;
        ArrayList items = this.items;
        if (items == null || items.isEmpty()) return;

        int targetPosition = -1;
        for (int i = 0; i < items.size(); i++) {
            Outline chapter = (Outline) items.get(i);
            // Articles and non-top-level rows are skipped.
            if (chapter instanceof ArticleNode || chapter.parentId != 0) {
                continue;
            }
            targetPosition = i;
            break;
        }

        if (targetPosition < 0)
            return;

        // 获取对应位置的ViewHolder
        OutlineRowHolder holder = (OutlineRowHolder) chapterList.findViewHolderForAdapterPosition(targetPosition);

        // 关键：检查holder和添加按钮是否真正存在
        if (holder != null) {
            // The add icon view may be missing, in which case the code falls through to scroll and
            // retry like an unbound row.
            View targetView = holder.addIcon;
            if (targetView != null) {
                // 视图已存在，可以安全地获取坐标并显示
                guideHelper.showStep(4,
                        targetView,
                        getString(R.string.guide_step4_title),
                        getString(R.string.guide_step4_description)
                );
                return;
            }
        }
        // 视图尚未绘制，需要先滚动
        chapterList.smoothScrollToPosition(targetPosition);
        // 延迟显示，等待Layout完成
        handler.postDelayed(new OutlineGuideTask(this, 1), 300);

    }

    /**
     * Creates the handler, loading dialog and receiver before any view exists, so broadcasts can
     * arrive before onCreateView sets up the list.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 读取传入的参数
        Bundle args = this.getArguments();
        if (args != null) {
            // The argument is read but its value is not stored.
            args.getInt("outline_type", 0);
        }

        // Created before onCreateView so message 2 and the delayed guide tasks can be posted once
        // the view is up.
        handler = new AlbumHandler(this, 0);

        loadingDialog = new LoadingDialog(getContext());

        // Each listed action maps to one branch of MyBroadcastReceiver.onReceive.
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SyncService.actionSyncOver);
        filter.addAction(GenArticleActivity.ACTION_REFRESH_LATEST_EDIT);
        filter.addAction(SyncService.actionOperationOver);
        filter.addAction(SyncService.actionModifyOver);
        filter.addAction(SyncService.actionQueryNonUploadOver);
        filter.addAction(ArticlePreviewActivity.ACTION_DELETE_ARTICLE);
        filter.addAction("ACTION_SKIN_CHANGE"); // 监听皮肤改变广播
        filter.addAction(FontSizeActivity.ACTION_FONT_SIZE_CHANGE);
        // Pairs with the unregisterReceiver call in onDestroy.
        SystemUtils.registerReceiverCompat(receiver, filter);
    }

    /**
     * Builds the list, its decorations, header, drag support and scroll listener, then starts the
     * first load.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_outline_content, container, false);

        // 初始化下拉刷新
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is handled by ActionListener with code 0.
        swipeRefresh.setOnRefreshListener(new ActionListener(0, this));

        chapterList = root.findViewById(R.id.rv_chapters);
        emptyState = root.findViewById(R.id.layout_empty_state);

        guideAddLayout = root.findViewById(R.id.ll_guide_add);
        guideReferenceLayout = root.findViewById(R.id.ll_guide_reference);

        // 设置背景色
        if (guideAddLayout != null) {
            // The same drawable arguments are used for both guide layouts.
            StateListDrawable backgroundStateListDrawable = ViewUtils.createPressedDrawable(-460552, -986896, new float[]{ViewUtils.dp2px(12.0F)});
            guideAddLayout.setBackground(backgroundStateListDrawable);
        }
        if (guideReferenceLayout != null) {
            StateListDrawable backgroundStateListDrawable = ViewUtils.createPressedDrawable(-460552, -986896, new float[]{ViewUtils.dp2px(12.0F)});
            guideReferenceLayout.setBackground(backgroundStateListDrawable);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        chapterList.setLayoutManager(layoutManager);

        // Must be created before reloadChapters runs below, since reloadChapters calls
        // notifyDataSetChanged on it.
        outlineAdapter = new OutlineAdapter(this);

        chapterList.setAdapter(outlineAdapter);

        // Decorations are added only when the list has none, so they are not added twice.
        if (chapterList.getItemDecorationCount() <= 0) {
            DividerDecoration dividerDecoration = new DividerDecoration(this);
            chapterList.addItemDecoration(dividerDecoration);

            moveHintDecoration = new MoveHintDecoration(this);
            chapterList.addItemDecoration(moveHintDecoration);
        }

        // The floating header is hidden and shown by updateStickyChapter; tapping it or its add
        // button goes to onClick.
        stickyLayout = root.findViewById(R.id.ll_sticky_chapter);
        stickyLayout.setOnClickListener(this);
        GradientDrawable background = ViewUtils.createRoundDrawable(ViewUtils.dp2px(8), Color.WHITE);
        stickyLayout.setBackground(background);
        stickyTitle = root.findViewById(R.id.tv_sticky_chapter_title);

        // 初始化添加按钮
        addButton = root.findViewById(R.id.iv_add);
        // Black icon with a transparent color, switching on the pressed state.
        StateListDrawable selectorDrawable = ViewUtils.createImageSelector(Color.BLACK, 0x00FFFFFF, R.mipmap.home_add, R.mipmap.home_add, android.R.attr.state_pressed);
        addButton.setImageDrawable(selectorDrawable);
        addButton.setOnClickListener(this);

        scrollListener = new m_2(4, this);
        chapterList.addOnScrollListener(scrollListener);

        // Drag handling for reordering rows.
        OutlineDragCallback callback = new OutlineDragCallback(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(chapterList);

        // 加载章节
        reloadChapters();

        // The null check never fails at this point, since the adapter was assigned above.
        if (outlineAdapter != null) {
            outlineAdapter.notifyDataSetChanged();
        }
        // 立即刷新一次皮肤，确保主题色生效
        updateThemeColors();
        return root;
    }


    /**
     * Rebinds all rows so they pick up the current theme, and recolours the move hint with the
     * theme colour; also called on the skin-change broadcast.
     */
    private void updateThemeColors() {
        // 刷新所有ChapterViewHolder的皮肤
        if (outlineAdapter != null) {
            outlineAdapter.notifyDataSetChanged();
        }

        // 更新移动提示装饰器的颜色
        if (moveHintDecoration != null) {
            int themeColor = ColorUtils.getThemeColor();
            moveHintDecoration.strokePaint.setColor(themeColor);
            moveHintDecoration.fillPaint.setColor(Color.WHITE);
            moveHintDecoration.textPaint.setColor(Color.BLACK);
        }

    }

    /**
     * Unregisters through the application context and removes the scroll listener; a null
     * chapterList (view never created) skips the listener step.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            // Setting the field to null keeps a second onDestroy from unregistering it twice.
            getContext().getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }

        RecyclerView view = chapterList;
        if (view != null && scrollListener != null) {
            view.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * Ends the Umeng page view started in onResume.
     */
    @Override
    public final void onPause() {
        super.onPause();
        Logger.d("debug", "onPause");
        MobclickAgent.onPageEnd(OutlineFragment.class.getSimpleName());
    }

    /**
     * Starts the Umeng page view and records event 35 for this screen.
     */
    @Override
    public final void onResume() {
        super.onResume();
        Logger.d("debug", "onResume");
        ViewUtils.trackEvent(35, OutlineFragment.class.getSimpleName());
        MobclickAgent.onPageStart(OutlineFragment.class.getSimpleName());
    }

    /**
     * Applies sync, edit, delete, skin and font broadcasts to the list. It runs on the main
     * thread, so adapter notifications can be sent directly.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {


        /**
         * Broadcasts without an action or intent are ignored.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            String action = intent.getAction();
            if (action == null) 
                return;

            // A parent's children finished syncing; merges the database children into the rows
            // below that parent (parentId 0 means the top level).
            if (action.equals(SyncService.actionSyncOver)) {
                // A missing parentId extra is ignored.
                long parentId = intent.getLongExtra("parentId", -1);
                if (parentId == -1)
                    return;
                // Shared with refreshChapters to serialise edits to items.
                synchronized (ACTION_SYN_CHAPTERS_CHANGE) {
                    OutlineFragment fragment = OutlineFragment.this;
                    // 刷新父级并同步其depth
                    for (int i=0; i<items.size(); i++) {
                        Outline item = (Outline) items.get(i);
                        if (item.localId == parentId) {
                            // 更新按钮图标
                            outlineAdapter.notifyItemChanged(i);

                            // Only the depth field is refreshed here; the rest of the parent row
                            // stays as it is.
                            WritingDao dao = new WritingDao(fragment.getContext());
                            dao.openDatabase();
                            Outline dbItem = dao.findChapterById(parentId, Long.parseLong(userId));
                            if (dbItem != null)
                                item.depth = dbItem.depth;
                            dao.close();
                            break;
                        }
                    }

                    // 查询父级下最新的子级
                    long uid;
                    // Falls back to the id stored in AppSettings when the fragment has no user
                    // yet; either value must parse as a long.
                    if (!TextUtils.isEmpty(userId)) {
                        uid = Long.parseLong(userId);
                    } else {
                        AppSettings store = AppSettings.getInstance();
                        uid = Long.parseLong(store.getStringSetting("KEY_STR_USERID"));
                    }
                    ArrayList children = null;
                    WritingDao dao = new WritingDao(fragment.getContext());
                    dao.openDatabase();
                    // The database children in their stored order; the code below treats this as
                    // the new truth for this parent.
                    children = dao.queryChildChapters(parentId, uid);
                    dao.close();

                    int position = -1;
                    // For parentId 0, position stays -1, so startPosition becomes 0 and the
                    // top-level rows are merged from the list start.
                    if (parentId != 0) {
                        for (int i=0; i < items.size(); i++) {
                            Outline item = (Outline) items.get(i);
                            if (item.localId == parentId) {
                                position = i;
                                break;
                            }
                        }
                        // The parent is no longer listed, so there is nothing to merge into; the
                        // pending mark is still cleared.
                        if (position < 0) {
                            pendingIds.remove(parentId);
                            return;
                        }
                        // 父级处于收起状态，不需要增加子级
                        Outline pItem = (Outline) items.get(position);
                        // visible true means the parent is collapsed, so its children are not
                        // shown and nothing is inserted.
                        if (pItem.visible) {
                            pendingIds.remove(parentId);
                            return;
                        }
                    }


                    // 收集父级之下所有的子级
                    ArrayList storedChildren = new ArrayList<Outline>();
                    OutlineAdapter adapter = fragment.outlineAdapter;
                    // Rows for this parent begin right after the parent's row.
                    int startPosition = position + 1;
                    // Fills storedChildren with the rows OutlineAdapter finds for parentId,
                    // starting at startPosition.
                    adapter.collectChildren(storedChildren, parentId, startPosition);

                    // 父级下面没有子级， 删除所有的子级
                    if (children.size() <= 0) {
                        // The database has no children left, so the whole block is removed as one
                        // range, starting at its first row.
                        if (storedChildren.size() > 0) {
                            // indexOf relies on the listed rows being stored as one block.
                            int index = items.indexOf(storedChildren.get(0));
                            items.removeAll(storedChildren);
                            adapter.notifyItemRangeRemoved(index, storedChildren.size());
                            // 更新空状态显示
                            updateEmptyState();
                        }
                        // 从父级删除掉pending
                        pendingIds.remove(parentId);
                        return;
                    }

                    // 父级下面有新的子级
                    // 比较新获取的子级和已存在的子级列表
                    ArrayList matchedChildren = new ArrayList<Outline>();
                    ArrayList realStoredChildren = new ArrayList<Outline>();
                    ArrayList realNewChildren = new ArrayList<Outline>();

                    // realStoredChildren ends as the listed rows not in the database, and
                    // realNewChildren as the database rows plus the kept descendants of expanded
                    // children.
                    realStoredChildren.addAll(storedChildren);
                    realNewChildren.addAll(children);

                    // Stays true while every child found in both lists keeps its position;
                    // children that were added or deleted do not change it.
                    boolean storedAll = true;
                    // Maps localId to the listed row for quick matching against the database list.
                    HashMap<Long, Outline> storedHashes = new HashMap<Long, Outline>();
                    // 构建已存在项目的哈希表
                    for (Object o : storedChildren) {
                        Outline item = (Outline) o;
                        storedHashes.put(item.localId, item);
                    }
                    // 已存在的子级沿用原来的展开状态，已展开子级的子级要跟随其后
                    for (Object o : children) {
                        Outline newItem = (Outline) o;
                        long id = newItem.localId;

                        // Children only in the database are handled later as insertions.
                        if (storedHashes.containsKey(id)) {
                            // 当前的子级已经存在, 复制展开状态
                            Outline storedItem = storedHashes.get(id);
                            // The new object takes over the expansion state, since it replaces the
                            // listed row.
                            newItem.visible = storedItem.visible;
                            realStoredChildren.remove(storedItem);
                            matchedChildren.add(storedItem);

                            // Example: listed A(1), B(2) against database B(1), A(2) differ, so
                            // the whole block is replaced below.
                            if (storedItem.position != newItem.position) {
                                storedAll = false;
                            }
                            // 如果当前子级是展开状态, 则把它已显示的子级保留并移到新数据中它的后面
                            if (!storedItem.visible) {
                                // visible false means this child is expanded, so its shown rows
                                // must move with it.
                                ArrayList<Outline> sc = new ArrayList<Outline>();
                                adapter.collectChildren(sc, storedItem.localId, fragment.items.indexOf(storedItem) + 1);
                                matchedChildren.addAll(sc);
                                realStoredChildren.removeAll(sc);
                                // The kept descendants are placed right after their parent in the
                                // new list so the block keeps tree order.
                                realNewChildren.addAll(realNewChildren.indexOf(newItem) + 1, sc);
                            }
                        }
                    }

                    // Order changed: remove the listed block and insert the new list as one range
                    // at startPosition.
                    if (!storedAll) {
                        // 顺序有变化，整体替换所有子级
                        if (!storedChildren.isEmpty()) {
                            int index = items.indexOf(storedChildren.get(0));
                            items.removeAll(storedChildren);
                            adapter.notifyItemRangeRemoved(index, storedChildren.size());
                        }
                        if (!realNewChildren.isEmpty()) {
                            // Inserts the new children at startPosition.
                            items.addAll(startPosition, realNewChildren);
                            adapter.notifyItemRangeInserted(startPosition, realNewChildren.size());
                        }
                        updateEmptyState();
                        scrollToLastChapter();
                        pendingIds.remove(parentId);
                        return;
                    }
                    // 自己的内部顺序没有变化
                    // 先删除realStoredChildren中的项目
                    for (Object o : realStoredChildren) {
                        Outline item = (Outline) o;
                        // Rows deleted on the server are removed one at a time, each with its own
                        // notification.
                        int index = items.indexOf(item);
                        items.remove(index);
                        adapter.notifyItemRemoved(index);
                    }

                    // 遍历realNewChildren列表，替换items和adapter中已存在的项目，添加不存在的项目
                    for (int i=0; i<realNewChildren.size(); i++) {
                        Outline item = (Outline) realNewChildren.get(i);
                        // Listed rows are swapped for the database object at the same index.
                        if (storedHashes.containsKey(item.localId)) {
                            Outline storedItem = storedHashes.get(item.localId); // 前面已经复制过展开状态
                            // 用新数据替换storedItem
                            int index = items.indexOf(storedItem);
                            items.remove(storedItem);
                            items.add(index, item);
                            adapter.notifyItemChanged(index);
                        } else {
                            // 不存在的项目
                            items.add(startPosition + i, item);
                            // Example: parent at row 4, listed A(5), B(6), database A, C. B is
                            // removed at row 6, A is replaced at row 5, and C is inserted at 5 + 1
                            // = 6.
                            adapter.notifyItemInserted(startPosition + i);
                        }
                    }

                    // 更新空状态显示
                    updateEmptyState();
                    scrollToLastChapter();
                    // 从父级删除掉pending
                    pendingIds.remove(parentId);
                    // Tells OutlineReferFragment to refresh its gray state after the merge.
                    SystemUtils.sendAppBroadcast(new Intent(OutlineReferFragment.ACTION_REFRESH_GRAY));
                }
            } else if (action.equals(SyncService.actionOperationOver) ||
                    action.equals(SyncService.actionQueryNonUploadOver)) {
                // Batch results carry a user id and an array of chapter ids; either one missing
                // ends the handling.
                long userId = intent.getLongExtra("userId", -1);
                long[] chapterIds = intent.getLongArrayExtra("chapterIds");
                if (userId == -1 || chapterIds == null) 
                    return;

                // Ids are compared as strings against the fragment's userId, so broadcasts for
                // another user are ignored.
                if (String.valueOf(userId).equals(OutlineFragment.this.userId))
                    refreshChapters(OutlineFragment.this, chapterIds);
            } else if (action.equals(SyncService.actionModifyOver)) {
                // Single-chapter change; reuses refreshChapters with a one-element array.
                long userId = intent.getLongExtra("userId", -1);
                long chapterId = intent.getLongExtra("chapterId", -1);
                if (userId == -1 || chapterId == -1)
                    return;
                if (String.valueOf(userId).equals(OutlineFragment.this.userId))
                    refreshChapters(OutlineFragment.this, new long[]{chapterId});
            } else if (action.equals(ArticlePreviewActivity.ACTION_DELETE_ARTICLE)) {
                // 预览里删除的文章：同步它所在的目录，列表去掉它，删除也推到服务器
                int position = OutlineAdapter.findPositionById(outlineAdapter, intent.getLongExtra("EXTRA_LON_CHAPTERID", -1));
                // The parent of the deleted article is re-synced, and the list is patched when the
                // sync-over broadcast arrives; an article not in the list is ignored.
                if (position >= 0) {
                    syncChildrenOf(((Outline) items.get(position)).parentId);
                }
            } else if (action.equals(GenArticleActivity.ACTION_REFRESH_LATEST_EDIT)) {
                // A missing user_id extra passes -1 to the lookup.
                long uid = intent.getLongExtra("user_id", -1);
                WritingDao dao = new WritingDao(getContext());
                dao.openDatabase();
                ArticleNode article = dao.findLatestEditedArticle(uid);
                dao.close();

                // Same object or same localId means the highlighted article has not changed.
                if (article == currentArticle)
                    return;
                if (article != null && currentArticle != null) {
                    if (article.localId == currentArticle.localId) {
                        return;
                    }
                }



                // 遍历老的小节, 需要高亮刷新
                int lastPosition = -1;
                // Both positions start at -1, meaning not found.
                int currentPosition = -1;
                for (int i=0; i<items.size(); i++) {
                    Outline chapter = (Outline) items.get(i);
                    if (currentArticle != null && chapter.localId == currentArticle.localId) {
                        lastPosition = i;
                    }
                    if (article != null && chapter.localId == article.localId) {
                        currentPosition = i;
                    }
                    // Stops once every needed position is found, treating a null article as found.
                    if ((lastPosition >= 0 || currentArticle == null) && (currentPosition >= 0 || article == null)) {
                        break;
                    }
                }

                // Must be set before scrollToChapter so the newly bound row reflects the new
                // article.
                currentArticle = article;
                // 移除老的小节状态
                if (lastPosition >= 0) {
                    // Redraws the old row so it loses its highlight.
                    outlineAdapter.notifyItemChanged(lastPosition);
                }
                if (currentArticle != null) {
                    // The new article may be hidden under collapsed ancestors, which
                    // scrollToChapter handles through the handler.
                    scrollToChapter(OutlineFragment.this, currentArticle.localId);
                }
            }  else if (action.equals("ACTION_SKIN_CHANGE")) {
                // 皮肤切换广播处理
                updateThemeColors();
            } else if (action.equals(FontSizeActivity.ACTION_FONT_SIZE_CHANGE)) {
                // 字号变更，刷新适配器以重新渲染尺寸
                if (outlineAdapter != null) {
                    // Rebinds every row so new text sizes apply.
                    outlineAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Stores the user and reloads at once when the view exists; otherwise onCreateView's own
     * reloadChapters call performs the load.
     */
    public final void setUserId(String userId) {
        this.userId = userId;
        // 如果Fragment未加载完成，延迟执行loadChapters
        needsReload = true;
        // Before onCreateView, chapterList and outlineAdapter are not set, so the reload waits.
        if (isAdded() && getView() != null)
            reloadChapters();
    }

    /**
     * Empties the list and starts a background load with BackgroundTask code 7; needs
     * outlineAdapter to exist.
     */
    public final void reloadChapters() {
        // Cleared and notified before the async load, so the adapter is told about the change
        // right away.
        items.clear();
        outlineAdapter.notifyDataSetChanged();
        // 加载前先隐藏空状态和列表
        if (emptyState != null) {
            // The list is hidden only when the empty-state view exists.
            emptyState.setVisibility(View.GONE);
            chapterList.setVisibility(View.GONE);
        }
        // 在后台线程中执行数据操作
        Executors.newSingleThreadExecutor().execute(new BackgroundTask(7, this));
    }

    /**
     * Inserts a new article under parent, where position is the parent's row index in items. An
     * empty title or userId, or a failed insert, returns silently; any exception shows a warning
     * dialog instead.
     */
    public final void addChild(String title, Outline parent, int position) {
        if (TextUtils.isEmpty(title))
            return;

        // Set in the catch block so the error handling after the try can use it.
        Exception error;
        try {
            if (TextUtils.isEmpty(userId))
                return;

            // NumberFormatException from a non-numeric userId is caught below and reported in the
            // dialog.
            long uid = Long.parseLong(userId);

            ArticleNode newChild = new ArticleNode();
            newChild.title = title;
            newChild.parentId = parent.localId;
            // 新文章排在父级现有子级之后
            WritingDao dao = new WritingDao(getContext());
            dao.openDatabase();
            // Example: existing children with orderNum up to 4 give the new article orderNum 5.
            newChild.position = dao.maxChapterOrder(parent.localId, uid) + 1;
            ContentValues values = new ContentValues();
            values.put("userId", this.userId);
            values.put("name", title);
            values.put("orderNum", newChild.position);
            values.put("parentId", parent.localId);
            long createTime = System.currentTimeMillis();
            values.put("createTime", createTime);
            values.put("updateTime", createTime);
            // pushed 0 marks the row as not yet uploaded; the sync service started below is asked
            // to upload it.
            values.put("pushed", 0);
            values.put("isArticle", 1);
            values.put("isPublic", 1);
            values.put("deleted", 0);
            // A negative id means the insert failed, and nothing else changes.
            long chapter = dao.insertChapter(values);
            dao.close();
            if (chapter < 0)
                return;
            newChild.localId = chapter;

            // The parent's own row, used to decide between appending to a shown block and
            // expanding.
            Outline item = (Outline) items.get(position);
            // 父级是展开状态，插入到其已显示的子级之后
            if (!item.visible) {
                // Scans forward past every row descending from the parent. Example: parent at row
                // 2 with rows 3 and 4 under it and an unrelated row at 5 gives start 5.
                int start;
                for (start = position + 1; start < items.size(); start++) {
                    Outline tmp = (Outline) items.get(start);
                    // Non-null means tmp is the parent's child or lies below one.
                    Outline child = findChildOfAncestor(parent.localId, tmp);
                    if (child == null) {
                        break;
                    }
                }
                items.add(start, newChild);
                outlineAdapter.notifyItemInserted(start);
                // The row above the new one is redrawn as well as the new row itself.
                if (start >= 1) {
                    outlineAdapter.notifyItemChanged(start - 1);
                }
                chapterList.smoothScrollToPosition(start);

                // Sync type 1 with the user id.
                Intent service = new Intent(getContext(), SyncService.class);
                service.putExtra("type", 1);
                service.putExtra("userId", Long.parseLong(userId));
                AppUtils.startServiceSafely(getContext(), service);
            } else { // 父级是收起状态，展开并加载全部子级
                // Marks the parent expanded before loading children, so the sync-over merge will
                // treat it as open.
                item.visible = false;
                ArrayList<Outline> children = new ArrayList<>();
                dao = new WritingDao(getContext());
                dao.openDatabase();
                // The query runs after the insert, so it includes the new article.
                children = dao.queryChildChapters(parent.localId, uid);
                dao.close();
                if (!children.isEmpty()) {
                    items.addAll(position + 1, children);
                    outlineAdapter.notifyItemRangeInserted(position + 1, children.size());
                    outlineAdapter.notifyItemChanged(position);
                    chapterList.smoothScrollToPosition(position + children.size());
                }
                // Marks the parent pending and requests a children sync; the receiver merges the
                // result.
                syncChildrenOf(parent.localId);
            }
            updateEmptyState();
            // Sent after both branches so listeners learn that the outline changed.
            SystemUtils.sendAppBroadcast(new Intent(ACTION_OUTLINE_EDIT));
            return;
        } catch (Exception e) {
            error = e;
        }
        // Only reached from the catch block, since every other path returns inside the try.
        error.printStackTrace();
        Logger.error("error", "addNewChapterOrArticleInside", error);
        String tip = getString(R.string.outline_add_article_failed);
        tip = tip + ":" + MemoirApiClient.getInstance().buildErrorMessage("", error);
        new WarningDialog(getContext(), "", tip, getString(R.string.warning_i_know), "").show();
    }

    // 获取所有选中项目的数据
    public final ArrayList getSelectedChapters() {
        // Loads each selected id from the database in selection order; parsing userId throws when
        // it is empty.
        ArrayList<Outline> result = new ArrayList<Outline>();
        WritingDao dao = new WritingDao(getContext());
        dao.openDatabase();
        ArrayList ids = selectedIds;
        for (Object idObj : ids) {
            long id = (Long) idObj;
            Outline chapter = dao.findChapterById(id, Long.parseLong(userId));
            result.add(chapter);
        }
        dao.close();
        return result;
    }

    /**
     * Mode 1 restores browse icons; modes 2 and 3 clear or fill selectedIds and show check icons.
     * Rows without a bound holder are rebound instead. Other values only store the mode and
     * refresh the header.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            // 切换到浏览模式
            ArrayList items = this.items;
            if (items == null)
                return;

            for (Object o : items) {
                Outline item = (Outline) o;
                // Looked up through the adapter so the holder matches the current adapter
                // position.
                int position = OutlineAdapter.findPositionById(outlineAdapter, item.localId);
                if (position < 0)
                    continue;

                OutlineRowHolder holder = (OutlineRowHolder) chapterList.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.checkIcon.setVisibility(View.GONE);
                    // 恢复添加按钮显示, 文章没有添加按钮
                    if (item instanceof ArticleNode) {
                        holder.addIcon.setVisibility(View.GONE);
                    } else {
                        holder.addIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Off-screen rows are rebound so they pick up the mode on their next bind.
                    outlineAdapter.notifyItemChanged(position);
                }
            }
        } else if (mode == 3 || mode == 2) {
            // 切换到批量选择模式，3为全选，2为全不选
            ArrayList items = this.items;
            if (items == null)
                return;

            for (Object o : items) {
                Outline item = (Outline) o;
                // localId is boxed to Long for contains, matching the Long entries in selectedIds.
                boolean selected = selectedIds.contains(item.localId);
                boolean isBatchSelectAll = (mode == 3);
                if (isBatchSelectAll) {
                    if (!selected) {
                        selectedIds.add(item.localId);
                    }
                } else {
                    if (selected) {
                        // Boxed explicitly so List.remove(Object) is called, not remove(int
                        // index).
                        selectedIds.remove(Long.valueOf(item.localId));
                    }
                }
                // Mode 3 leaves every row id in selectedIds, and mode 2 leaves none of them.
                int position = OutlineAdapter.findPositionById(outlineAdapter, item.localId);
                if (position < 0)
                    continue;

                OutlineRowHolder holder = (OutlineRowHolder) chapterList.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    // 显示选择图标
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    // 隐藏添加按钮
                    holder.addIcon.setVisibility(View.GONE);

                    if (isBatchSelectAll) {
                        holder.checkIcon.setSelected(true);
                    } else {
                        holder.checkIcon.setSelected(false);
                    }
                } else {
                    outlineAdapter.notifyItemChanged(position);
                }
            }
        }
        // The header is hidden outside mode 1, so it is recalculated after every mode change.
        updateStickyChapter();
    }

    /**
     * 展开/收起改动列表前调用：先停住滚动，避免行插入或移除时列表还在惯性滑动
     */
    public final void beforeOutlineUpdate() {
        // Called before expand or collapse changes rows.
        chapterList.stopScroll();
    }

    /**
     * 展开/收起改动列表后调用：首个可见行可能已变，重新计算悬浮小节标题
     */
    public final void afterOutlineUpdate() {
        // Called after expand or collapse so the header matches the new first visible row.
        updateStickyChapter();
    }

    /**
     * Fades out over 200 ms only when the header is showing, then runs the end action.
     */
    public final void hideStickyChapter() {
        if (stickyLayout != null && stickyLayout.getVisibility() == View.VISIBLE) {
            stickyLayout.animate().alpha(0f).setDuration(200).withEndAction(new androidx.activity.b_2(10, this)).start();
        }
    }

    /**
     * Sets the header text from chapterTitle and fades the header in only if it was hidden, so a
     * title change while showing does not flicker.
     */
    public final void showStickyChapter(Outline chapter) {
        if (stickyLayout == null || stickyTitle == null) return;

        // 设置标题
        String chapterText = chapterTitle(chapter, items);
        stickyTitle.setText(chapterText);
        // Adjusts stickyTitle with the value 3f.
        ViewUtils.adjustTextView(stickyTitle, 3f);

        // 显示布局（如果需要）
        if (stickyLayout.getVisibility() != View.VISIBLE) {
            stickyLayout.setVisibility(View.VISIBLE);
            // Starts from alpha 0 so the fade-in is visible.
            stickyLayout.setAlpha(0f);
            stickyLayout.animate().alpha(1f).setDuration(200).start();
        }
    }


    // 更新空状态显示
    public final void updateEmptyState() {
        // An empty list, or a list whose only row has localId -1, counts as empty and shows the
        // empty-state view.
        if (items.isEmpty() || (items.size() == 1 && ((Outline)items.get(0)).localId == -1)) {
            if (emptyState != null) {
                emptyState.setVisibility(View.VISIBLE);
            }
            chapterList.setVisibility(View.GONE);
        } else {
            if (emptyState != null) {
                emptyState.setVisibility(View.GONE);
            }
            chapterList.setVisibility(View.VISIBLE);
        }
    }

    // 根据第一个可见项目找到它所属的顶级章节并悬浮显示
    public final void updateStickyChapter() {
        // Exceptions are logged and swallowed, so a bad row never breaks scrolling.
        try {
            Outline rootChapter = null;
            // Cleared first, so every early exit below leaves no floating chapter, which makes
            // onClick ignore the add button.
            stickyChapter = null;
            ArrayList items = this.items;
            if (items == null || items.isEmpty() || chapterList == null) {
                hideStickyChapter();
                return;
            }
            if (chapterList.getLayoutManager() == null) {
                hideStickyChapter();
                return;
            }
            // -1 means nothing is laid out yet.
            int firstPosition = AppUtils.findFirstVisibleItem(chapterList.getLayoutManager());
            if (firstPosition == -1) {
                hideStickyChapter();
                return;
            }
            // 只有浏览模式才显示
            if (mode != 1) {
                hideStickyChapter();
                return;
            }
            // The header shows only when the first visible row is nested.
            Outline firstChapter = (Outline) items.get(firstPosition);
            long parentId = firstChapter.parentId;
            // 顶级章节不需要悬浮
            if (parentId == 0) {
                hideStickyChapter();
                return;
            }
            // 向上查找顶级章节
            while (rootChapter == null) {
                // Climbs parent links within items. Example: first row 30 under 20 under top-level
                // 10 gives row 10 as the header chapter.
                Outline parent = findOutlineById(parentId, items);
                if (parent == null) {
                    Logger.d("error", "数据异常, chapter:" + firstChapter.title + " 的父章节不存在");
                    break;
                }
                parentId = parent.parentId;
                // A parent missing from items ends the climb with no root and hides the header.
                if (parentId == 0) {
                    rootChapter = parent;
                }
            }
            if (rootChapter != null) {
                Outline current = stickyChapter;
                if (current != null && current.localId == rootChapter.localId) {
                    return;
                }
                stickyChapter = rootChapter;
                showStickyChapter(rootChapter);
                return;
            }
            // Reached only when the climb found no top-level ancestor.
            hideStickyChapter();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("error", "", e);
        }
    }

    /**
     * Returns the id followed by its ancestors, up to and including the first one already listed.
     * Example: 30 under unlisted 20 under listed 10 gives [30, 20, 10]. An id missing from the
     * database ends the chain there, and userId must parse as a long.
     */
    public final ArrayList collectAncestorIds(long id) {
        ArrayList ancesterIds = new ArrayList<Long>();

        WritingDao dao = new WritingDao(getContext());
        dao.openDatabase();
        Outline outline = dao.findChapterById(id, Long.parseLong(userId));
        dao.close();
        // A chapter missing from the database adds nothing, so the chain ends at the previous id.
        if (outline == null)
            return ancesterIds;
        long parentId = outline.parentId;
        int index = OutlineAdapter.findPositionById(outlineAdapter, id);
        // The id is added even when it is listed, so the list is never empty for a known chapter.
        ancesterIds.add(id);
        // 只有还没展开到的才继续向上收集
        if (index < 0 && parentId != 0) {
            ArrayList newAnvesterIds = collectAncestorIds(parentId);
            ancesterIds.addAll(newAnvesterIds);
        }
        return ancesterIds;
    }

    /**
     * Returns the row on child's path whose parentId equals ancestorId, i.e. the ancestor's direct
     * child above or equal to child, or null when child is not under it within items. Example:
     * ancestor 10, row 30 under 20 under 10 gives row 20.
     */
    public final Outline findChildOfAncestor(long ancestorId, Outline child) {
        if (child.parentId == ancestorId)
            return child;
        // 已经是顶级
        if (child.parentId == 0)
            return null;
        // Looks up child's parent among listed rows only; an unlisted parent ends the search with
        // null.
        for (Object o : items) {
            Outline item = (Outline) o;
            if (item.localId == child.parentId) {
                return findChildOfAncestor(ancestorId, item);
            }
        }
        return null;
    }


    /**
     * A chapter opened before it or its ancestors were in the list (message 3 of the home page) is
     * opened again after each sync, until it is in the list.
     */
    public final void scrollToLastChapter() {
        // -1 means no chapter is waiting.
        long chapterId = lastChapterId;
        if (chapterId >= 0) {
            if (OutlineAdapter.findPositionById(outlineAdapter, chapterId) >= 0) {
                // Cleared once the row is listed, but the scroll below still runs that last time.
                lastChapterId = -1L;
            }
            scrollToChapter(this, chapterId);
        }
    }

    /**
     * Asks SyncService (type 2) to sync this parent's children; the sync-over broadcast later
     * merges them into the list.
     */
    public final void syncChildrenOf(long parentId) {
        // 启动子级同步服务
        Intent intent = new Intent(getContext(), SyncService.class);
        intent.putExtra("type", 2);
        intent.putExtra("userId", Long.parseLong(userId));
        intent.putExtra("parentId", parentId);
        AppUtils.startServiceSafely(getContext(), intent);

        // pendingIds holds each parent once; the receiver removes it when the merge ends.
        if (!pendingIds.contains(parentId)) {
            pendingIds.add(parentId);
        }
        // OutlineGuideTask with code 5 is posted to the UI thread.
        getActivity().runOnUiThread(new OutlineGuideTask(this, 5));
    }

    /**
     * Only the header add button is handled; the header layout click reaches here but matches no
     * branch.
     */
    @Override
    public void onClick(View v) {
        // Records the click as event 10.
        if (v.getId() == R.id.iv_add) {
            ViewUtils.trackEvent(10, "CLICK");
            // Find the index of the sticky chapter
            if (stickyChapter == null)
                return;

            // The header chapter must still be in items; otherwise no dialog opens.
            int index = -1;
            for (int i=0; i<items.size(); i++) {
                Outline item = (Outline)items.get(i);
                if (item.localId == stickyChapter.localId) {
                    index = i;
                    break;
                }
            }

            if (index < 0)
                return;

            // 显示输入框，填写新文章的标题
            String title = getString(R.string.drenamechapter_create_article_title);
            String hint = getString(R.string.drenamechapter_pls_input_article_name);
            InputDialog inputDialog = new InputDialog(getContext(), title, hint, "", true);
            inputDialog.show();
            // The listener gets the header chapter's row index and the code 6.
            inputDialog.listener = new androidx.appcompat.app.i_2(index, 6, this);
        }
    }

}
