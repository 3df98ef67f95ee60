/*
 * Drives the writing-profile dashboard screen: it inflates the cards, attaches adapters and click
 * listener objects, and starts background loads that fill them. It also runs a sync whose progress
 * shows in a floating banner and a status icon. When the banner is dismissed, a bitmap snapshot of
 * it is animated into the icon. A broadcast receiver, registered in onCreate before the view
 * exists, reacts to login, outline, theme, font, edit, payment and per-item sync broadcasts. It
 * reloads data, restarts sync, or moves chapters and articles from the pending queues to the done
 * queues. userId, phone, the sync flags, syncState and the four queues are shared by the lifecycle
 * methods, the receiver and the static helpers, which take the fragment as an argument.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ActionListener;
import app.ui.misc.AlbumHandler;
import app.ui.misc.ArticleListAdapter;
import app.ui.misc.ChapterProgressClickListener;
import app.ui.misc.CommentAdapter;
import app.ui.misc.CopyUserIdListener;
import app.ui.misc.DelayedAction;
import app.ui.misc.FinishedClickListener;
import app.ui.misc.MediaDescriptionUtils;
import app.ui.misc.MilestoneAdapter;
import app.ui.misc.ProfileAdapter;
import app.ui.misc.ProfileClickListener;
import app.ui.misc.ProfilePaymentClickListener;
import app.ui.misc.ProfileFilterClickListener;
import app.ui.misc.ProfileFragmentClickListener;
import app.ui.misc.ProfileLoadThread;
import app.ui.misc.ProfileProgressClickListener;
import app.ui.misc.ProfileRecentClickListener;
import app.ui.misc.ProfileSettingsListener;
import app.ui.misc.ProfileStatusClickListener;
import app.ui.misc.ProfileSwipeTouchListener;
import app.ui.misc.StringUtils;
import app.ui.misc.SuggestionAdapter;
import app.ui.misc.SyncErrorClickListener;
import app.ui.misc.SyncErrorItem;
import app.ui.misc.SyncStage;
import app.ui.misc.SyncState;
import app.ui.misc.TrackedFragment;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.AppSettings;
import app.common.ColorUtils;
import app.common.CommonUtils;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.SystemUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.widget.CSLShadow;
import com.obvetro.widget.LLShadow;
import com.obvetro.widget.ProgressRingView;
import com.obvetro.widget.WordChartView;
import com.umeng.analytics.MobclickAgent;

import app.model.ArticleNode;
import app.model.ArticleStats;
import app.model.Outline;
import app.model.UserInfo;

import app.task.BackgroundTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ProfileFragment extends TrackedFragment implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    /**
     * The action name is the class name plus a suffix, for example
     * com.obvetro.memoir.ui.ProfileFragment.ACTION_ALL_SYNC_OVER, so it cannot collide with
     * actions of other classes.
     */
    public static final String ALL_SYNC_OVER_ACTION = ProfileFragment.class.getName().concat(".ACTION_ALL_SYNC_OVER");

    public ProgressBar progressSync;
    public TextView tvSyncStatus;
    public ImageView ivSyncClose;
    public TextView tvBookTitle, tvTotalWords;
    public TextView tvUserStatus;
    public ImageView ivCopy;
    public TextView tvCompletedArticles, tvInprogressArticles, tvLastEdit;
    public TextView tvCompletedCount, tvInprogressCount, tvLastEditTime;
    public LLShadow llSyncStatusFloating;
    public ImageView snapshotView;
    public RecyclerView rvDataCards;
    public RecyclerView rvRecentArticles, rvChapterProgress, rvSuggestions, rvMilestones;
    public ProgressRingView progressRingView;
    public TextView tvChartCompleted, tvChartInprogress, tvChartNotstarted;
    public WordChartView wordChartView;
    public View vDotCompleted, vDotInprogress, vDotNotstarted;
    public LLShadow llMemberInfo;
    public TextView tvMemberStatus, tvUpgradeMember;

    public TextView tvTitle;
    public ImageView ivSettings;
    public ImageView ivSyncStatus;
    public SwipeRefreshLayout swipeRefresh;
    public ScrollView nestedScrollView;
    public ConstraintLayout clTopSection;

    public ProfileAdapter dataCardsAdapter;
    public ArticleListAdapter recentArticlesAdapter;
    public TextView tvViewMoreRecent, tvViewMoreChapter;
    public CommentAdapter chapterProgressAdapter;
    public SuggestionAdapter suggestionsAdapter;
    public MilestoneAdapter milestonesAdapter;

    /**
     * -1 means no user: startSync returns at once, and updateBookTitle skips the numeric title,
     * while the value is negative. Set from the arguments in onCreate and replaced by login and
     * outline broadcasts.
     */
    public long userId = -1L;
    /**
     * syncing and syncFinished together decide whether onResume shows the banner again. syncing is
     * set in startSync and cleared in clearSyncQueues. syncFinished is reset to false in
     * startSync.
     */
    public boolean syncFinished = false;
    public boolean syncing = false;
    public String phone;
    public RotateAnimation spinAnimation;

    /**
     * Chapters and articles move from a pending list to the matching done list when a sync-over
     * broadcast carries their localId as parentId. startSync and clearSyncQueues empty all four
     * lists.
     */
    public final LinkedList pendingChapters = new LinkedList();
    public final LinkedList<Outline> doneChapters = new LinkedList<>();
    public final LinkedList pendingArticles = new LinkedList();
    public final LinkedList doneArticles = new LinkedList();
    public AlbumHandler syncHandler;
    public MyBroadcastReceiver syncReceiver;
    public SyncState syncState;
    /**
     * True from showSnapshot until releaseSnapshot. While it is true, animateFloatingToStatus
     * returns at once, so at most one snapshot overlay exists at a time.
     */
    public boolean snapshotShown = false;
    public ArticleStats syncListener;
    // Articles of the chart label tapped last (see ProfileLoadThread).
    public final ArrayList latestArticleList = new ArrayList();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment framework adds the
        // returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        tvTitle = view.findViewById(R.id.tv_title);
        ivSettings = view.findViewById(R.id.iv_settings);
        StateListDrawable selIvSettings = ViewUtils.pressedDrawable(0xFF666666, 0x00666666, R.drawable.profile_set,
                R.drawable.profile_set, android.R.attr.state_pressed);
        ivSettings.setImageDrawable(selIvSettings);
        ivSyncStatus = view.findViewById(R.id.iv_syncStatus);
        // The status icon starts invisible but still takes layout space. startSync,
        // showSyncingStatus, showSyncResult and onPause make it visible later.
        ivSyncStatus.setVisibility(View.INVISIBLE);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        int themeColor = ColorUtils.getThemeColor();
        swipeRefresh.setColorSchemeColors(themeColor);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        llSyncStatusFloating = view.findViewById(R.id.ll_sync_status_floating);
        // The floating banner stays hidden until startSync fades it in.
        llSyncStatusFloating.setVisibility(View.GONE);
        llSyncStatusFloating.setRadius(ViewUtils.dp(20f));
        progressSync = view.findViewById(R.id.progress_sync);
        tvSyncStatus = view.findViewById(R.id.tv_sync_status);
        ivSyncClose = view.findViewById(R.id.iv_sync_close);
        CSLShadow topCard = view.findViewById(R.id.csl_top);
        topCard.setRadius(ViewUtils.dp(30f));

        clTopSection = view.findViewById(R.id.cl_top_section);
        tvBookTitle = view.findViewById(R.id.tv_book_title);
        tvTotalWords = view.findViewById(R.id.tv_total_words);
        tvUserStatus = view.findViewById(R.id.tv_user_status);
        ivCopy = view.findViewById(R.id.iv_copy);
        LinearLayout llBottomSection = view.findViewById(R.id.ll_bottom_section);
        tvCompletedArticles = view.findViewById(R.id.tv_completed_articles);
        tvCompletedCount = view.findViewById(R.id.tv_completed_count);
        view.findViewById(R.id.ll_complete).setOnClickListener(new FinishedClickListener(this));
        tvInprogressArticles = view.findViewById(R.id.tv_inprogress_articles);
        tvInprogressCount = view.findViewById(R.id.tv_inprogress_count);
        view.findViewById(R.id.ll_inProgress).setOnClickListener(new ProfileProgressClickListener(this));
        tvLastEdit = view.findViewById(R.id.tv_last_edit);
        tvLastEditTime = view.findViewById(R.id.tv_last_edit_time);
        llMemberInfo = view.findViewById(R.id.ll_member_info);
        tvMemberStatus = view.findViewById(R.id.tv_member_status);
        tvUpgradeMember = view.findViewById(R.id.tv_upgrade_member);
        // Apply top-only rounded corners to member card via LLShadow
        {
            float pr = ViewUtils.dp(16f);
            // The same eight-value radii array and theme shadow color are set again in applyTheme,
            // so a change to the card's corner shape has to be made in both places.
            float[] topRadii = {pr, pr, pr, pr, 0f, 0f, 0f, 0f};
            LLShadow member = llMemberInfo;
            member.cornerRadii = topRadii;
            member.shadowPaint.setColor(themeColor);
            member.invalidate();
        }
        tvUpgradeMember.setBackground(ViewUtils.roundedRect(ViewUtils.dp(8f), Color.WHITE));

        rvDataCards = view.findViewById(R.id.rv_data_cards);
        LinearLayoutManager cardsLayout = new LinearLayoutManager(getContext());
        cardsLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvDataCards.setLayoutManager(cardsLayout);
        // Nested scrolling is turned off on every list here, so the outer ScrollView does the
        // vertical scrolling. Horizontal drags on the card strip go through
        // ProfileSwipeTouchListener.
        rvDataCards.setNestedScrollingEnabled(false);
        rvDataCards.setOnTouchListener(new ProfileSwipeTouchListener(this));

        // Progress chart card
        LLShadow llChart = view.findViewById(R.id.ll_progress_chart);
        llChart.setRadius(ViewUtils.dp(20f));
        progressRingView = view.findViewById(R.id.progress_ring_view);
        tvChartCompleted = view.findViewById(R.id.tv_chart_completed);
        tvChartInprogress = view.findViewById(R.id.tv_chart_inprogress);
        tvChartNotstarted = view.findViewById(R.id.tv_chart_notstarted);
        vDotCompleted = view.findViewById(R.id.v_dot_completed);
        vDotInprogress = view.findViewById(R.id.v_dot_inprogress);
        vDotNotstarted = view.findViewById(R.id.v_dot_notstarted);
        // Runs only after the three dot views are found, because updateDotColors skips any dot
        // view that is still null.
        updateDotColors();

        // Recent articles card
        LLShadow llRecent = view.findViewById(R.id.ll_recent_articles);
        llRecent.setRadius(ViewUtils.dp(20f));
        rvRecentArticles = view.findViewById(R.id.rv_recent_articles);
        LinearLayoutManager recentLayout = new LinearLayoutManager(getContext());
        rvRecentArticles.setLayoutManager(recentLayout);
        rvRecentArticles.setNestedScrollingEnabled(false);
        tvViewMoreRecent = view.findViewById(R.id.tv_view_more_recent);
        tvViewMoreRecent.setTextColor(
                ViewUtils.pressedColors(0xFF666666, 0x00FFFFFF,
                        android.R.attr.state_pressed));

        // Chapter progress card
        LLShadow llChapter = view.findViewById(R.id.ll_chapter_progress);
        llChapter.setRadius(ViewUtils.dp(20f));
        rvChapterProgress = view.findViewById(R.id.rv_chapter_progress);
        LinearLayoutManager chapterLayout = new LinearLayoutManager(getContext());
        rvChapterProgress.setLayoutManager(chapterLayout);
        rvChapterProgress.setNestedScrollingEnabled(false);
        tvViewMoreChapter = view.findViewById(R.id.tv_view_more_chapter);
        tvViewMoreChapter.setTextColor(
                ViewUtils.pressedColors(0xFF666666, 0x00FFFFFF,
                        android.R.attr.state_pressed));

        // Suggestions card
        LLShadow llHighlights = view.findViewById(R.id.ll_suggestions);
        llHighlights.setRadius(ViewUtils.dp(20f));
        rvSuggestions = view.findViewById(R.id.rv_suggestions);
        LinearLayoutManager highlightsLayout = new LinearLayoutManager(getContext());
        rvSuggestions.setLayoutManager(highlightsLayout);
        rvSuggestions.setNestedScrollingEnabled(false);

        LLShadow llMilestones = view.findViewById(R.id.ll_milestones);
        llMilestones.setRadius(ViewUtils.dp(20f));
        rvMilestones = view.findViewById(R.id.rv_milestones);
        LinearLayoutManager milestonesLayout = new LinearLayoutManager(getContext());
        rvMilestones.setLayoutManager(milestonesLayout);
        rvMilestones.setNestedScrollingEnabled(false);

        // Word overview card
        LLShadow llWordChart = view.findViewById(R.id.ll_word_chart);
        llWordChart.setRadius(ViewUtils.dp(20f));
        wordChartView = view.findViewById(R.id.word_chart_view);

        // Adapters are attached after the layout managers. The data-card and recent-article
        // adapters get the fragment, the other three are built without it.
        dataCardsAdapter = new ProfileAdapter(this);
        rvDataCards.setAdapter(dataCardsAdapter);
        recentArticlesAdapter = new ArticleListAdapter(this);
        rvRecentArticles.setAdapter(recentArticlesAdapter);
        chapterProgressAdapter = new CommentAdapter();
        rvChapterProgress.setAdapter(chapterProgressAdapter);
        suggestionsAdapter = new SuggestionAdapter();
        rvSuggestions.setAdapter(suggestionsAdapter);
        milestonesAdapter = new MilestoneAdapter();
        rvMilestones.setAdapter(milestonesAdapter);

        // The refresh callback is an ActionListener built with the code 15 and this fragment, not
        // the fragment itself, even though the fragment implements OnRefreshListener.
        swipeRefresh.setOnRefreshListener(new ActionListener(15, this));
        ivSettings.setOnClickListener(new ProfileSettingsListener(this));

        // One listener instance serves both the ID text and the copy icon, so a tap on either acts
        // the same way.
        CopyUserIdListener copyListener = new CopyUserIdListener(this);
        tvUserStatus.setOnClickListener(copyListener);
        ivCopy.setOnClickListener(copyListener);
        tvViewMoreRecent.setOnClickListener(new ProfileRecentClickListener(this));
        tvViewMoreChapter.setOnClickListener(new ChapterProgressClickListener(this));

        tvChartCompleted.setOnClickListener(new ProfileStatusClickListener(this));
        tvChartInprogress.setOnClickListener(new ProfileFilterClickListener(this));
        tvChartNotstarted.setOnClickListener(new ProfileClickListener(this));

        tvUpgradeMember.setOnClickListener(new ProfilePaymentClickListener(this));

        ivSyncClose.setOnClickListener(new ProfileFragmentClickListener(this));
        ivSyncStatus.setOnClickListener(new SyncErrorClickListener(this));

        // Both must run after every view and adapter above is assigned, because they skip null
        // fields. applyTheme also fills the login status text through updateUserStatus.
        applyFontScale();
        applyTheme();
        // The first load of the dashboard; later ones follow login, outline and edit broadcasts.
        startDataLoad();
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The receiver registered in onCreate is unregistered through the application context, and
        // the field is nulled so it is done only once.
        if (syncReceiver != null) {
            getContext().getApplicationContext().unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        // The overlay and the spin are cleared before the view is gone, so no snapshot bitmap
        // stays in the activity's decor view.
        releaseSnapshot();
        stopSpinAnimation();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Stopping also drops any snapshot in flight and the spin animation. onPause has already
        // started the icon fade by then.
        releaseSnapshot();
        stopSpinAnimation();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created in onCreate, before onCreateView. clearSyncQueues returns early
        // while it is still null and otherwise removes its pending message 100.
        syncHandler = new AlbumHandler(this, 0);
        FragmentActivity activity = getActivity();
        // Builds a full-screen, centered, cancelable spinner dialog. Its window attributes get
        // center gravity and a 0.75 dim amount.
        Dialog loadDialog = new Dialog(activity, R.style.MyDialog);
        Window dw = loadDialog.getWindow();
        dw.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        loadDialog.setContentView(R.layout.dialog_spinning_circle);
        loadDialog.setCanceledOnTouchOutside(true);
        loadDialog.setCancelable(true);
        WindowManager.LayoutParams wl = dw.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.dimAmount = 0.75f;

        // One receiver handles every action below, with onReceive branching on the action string.
        // Because it is registered in onCreate, broadcasts can arrive before the view fields are
        // assigned.
        syncReceiver = new MyBroadcastReceiver();
        IntentFilter aboutFilter = new IntentFilter(LoginActivity.ACTION_LOGIN_CHANGE);
        aboutFilter.addAction("ACTION_SKIN_CHANGE");
        aboutFilter.addAction(HomeFragment.OUTLINE_CHANGE_ACTION);
        aboutFilter.addAction(FontSizeActivity.ACTION_FONT_SIZE_CHANGE);
        aboutFilter.addAction(GenArticleActivity.ACTION_REFRESH_LATEST_EDIT);
        aboutFilter.addAction(SyncService.actionSyncOver);
        aboutFilter.addAction(SyncService.actionSyncArticleOver);
        aboutFilter.addAction("com.obvetro.memoir.PAYMENT_SUCCESS");
        SystemUtils.registerReceiverCompat(syncReceiver, aboutFilter);
        Bundle args = getArguments();
        // Without arguments, userId stays at -1 and phone stays null. With arguments, a missing
        // phone becomes an empty string.
        if (args != null) {
            userId = args.getLong("userId", -1L);
            phone = args.getString("phone", "");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.d("debug", "onResume");
        // onPause hides the banner, so it is shown again here only while a sync started by
        // startSync is still running.
        if (syncing && !syncFinished && llSyncStatusFloating != null)
            llSyncStatusFloating.setVisibility(View.VISIBLE);
        // This starts the page timing that onPause ends with onPageEnd. The next line logs a page
        // event with code 35.
        MobclickAgent.onPageStart(ProfileFragment.class.getSimpleName());
        ViewUtils.logPageEvent(35, ProfileFragment.class.getSimpleName());
    }

    @Override
    public final void onRefresh() {
        // The spinner is set on explicitly, then data is reloaded. startSync may still return
        // early if no user is set, nobody is logged in, or the banner is already visible.
        swipeRefresh.setRefreshing(true);
        startDataLoad();
        startSync();
    }

    @Override
    public final void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ProfileFragment.class.getSimpleName());
        Logger.d("debug", "onPause");
        // A non-null snapshotView means a banner-to-icon animation was running. It is cut short,
        // the overlay is removed, and the icon fades in over 300 ms instead. DelayedAction code 0
        // then gets the failure flag.
        if (snapshotView != null) {
            snapshotView.clearAnimation();
            releaseSnapshot();
            // There are failures when syncState exists and its error list is not empty. A null
            // syncState counts as no failures.
            boolean hasFailures = syncState != null && !((List) syncState.errors).isEmpty();
            ivSyncStatus.setVisibility(View.VISIBLE);
            ivSyncStatus.setAlpha(0f);
            ivSyncStatus.animate().alpha(1f).setDuration(300)
                    .withEndAction(new DelayedAction(0, this, hasFailures))
                    .start();
        }
        if (llSyncStatusFloating != null) llSyncStatusFloating.setVisibility(View.GONE);
    }

    /**
     * location holds window coordinates from getLocationInWindow, so they serve directly as the
     * left and top margins of a view added to the decor FrameLayout. The overlay then sits exactly
     * over the banner.
     */
    public final void showSnapshot(Bitmap bitmap, int[] location, int width, int height) {
        Activity activity = getActivity();
        if (activity == null) return;
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        snapshotView = new ImageView(activity);
        snapshotView.setImageBitmap(bitmap);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        lp.leftMargin = location[0];
        lp.topMargin = location[1];
        snapshotView.setLayoutParams(lp);
        decor.addView(snapshotView);
        // INVISIBLE rather than GONE keeps the banner's space in the layout while the snapshot
        // copy flies to the icon.
        llSyncStatusFloating.setVisibility(View.INVISIBLE);
        snapshotShown = true;
    }

    /**
     * Remove and recycle the snapshot overlay from the window decor.
     * Safe to call multiple times.
     */
    public final void releaseSnapshot() {
        // Nothing happens unless a snapshot was shown and not yet released.
        if (snapshotView == null || !snapshotShown) return;
        Activity a = getActivity();
        // The overlay is detached first, and the bitmap is recycled only afterwards, so the decor
        // never draws a recycled bitmap. If the activity is gone, only the bitmap is recycled.
        if (a != null) ((FrameLayout) a.getWindow().getDecorView()).removeView(snapshotView);
        if (snapshotView.getDrawable() != null) {
            Bitmap bmp = ((BitmapDrawable) snapshotView.getDrawable()).getBitmap();
            if (bmp != null && !bmp.isRecycled()) bmp.recycle();
        }
        snapshotView = null;
        snapshotShown = false;
    }

    public final void applyTheme() {
        // SwipeRefreshLayout progress circle
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(ColorUtils.getThemeColor());
        }

        // Top section background with 20dp rounded corners
        if (clTopSection != null) {
            ColorUtils.getThemeColor();
            // The top section background uses a fixed, mostly transparent black, not the theme
            // color, with 20 dp corners.
            GradientDrawable topBg = ViewUtils.roundedRect(ViewUtils.dp(20f), 0x11000000);
            clTopSection.setBackground(topBg);
        }

        // Member info card — update LLShadow corners and color
        if (llMemberInfo != null) {
            int themeColor = ColorUtils.getThemeColor();
            float cr = ViewUtils.dp(16f);
            float[] radii = {cr, cr, cr, cr, 0f, 0f, 0f, 0f};
            llMemberInfo.cornerRadii = radii;
            llMemberInfo.shadowPaint.setColor(themeColor);
            llMemberInfo.invalidate();
        }

        // Member info card — user login status
        updateUserStatus(AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));

        // RecyclerView adapters — refresh to re-apply theme colors
        if (dataCardsAdapter != null) dataCardsAdapter.notifyDataSetChanged();
        if (chapterProgressAdapter != null) chapterProgressAdapter.notifyDataSetChanged();
        if (suggestionsAdapter != null) suggestionsAdapter.notifyDataSetChanged();
        if (milestonesAdapter != null) milestonesAdapter.notifyDataSetChanged();

        // Chart ring + dots — update color dynamically
        if (progressRingView != null) {
            int themeColor = ColorUtils.getThemeColor();
            // The ring's progress paint uses the theme color, and its track uses scaleAlpha 0.5 of
            // the same color. updateDotColors uses the same pair, so the legend dots match the
            // ring.
            progressRingView.progressPaint.setColor(themeColor);
            progressRingView.trackPaint.setColor(ColorUtils.scaleAlpha(0.5f, themeColor));
            progressRingView.invalidate();
            updateDotColors();
        }

        // Word chart point paint
        if (wordChartView != null) {
            wordChartView.pointPaint.setColor(ColorUtils.getThemeColor());
            wordChartView.invalidate();
        }
    }

    /**
     * Apply custom font scale to various text elements in the ProfileFragment.
     */
    public final void applyFontScale() {
        // Top section
        if (tvTitle != null) ViewUtils.scaleTextSize(tvTitle, 3.2f);
        if (tvUserStatus != null) ViewUtils.scaleTextSize(tvUserStatus, 2.8f);
        if (tvCompletedArticles != null) ViewUtils.scaleTextSize(tvCompletedArticles, 2.5f);
        if (tvInprogressArticles != null) ViewUtils.scaleTextSize(tvInprogressArticles, 2.5f);
        ViewUtils.scaleTextSize(tvLastEdit, 2.5f);
        if (tvCompletedCount != null) ViewUtils.scaleTextSize(tvCompletedCount, 3.5f);
        if (tvInprogressCount != null) ViewUtils.scaleTextSize(tvInprogressCount, 3.5f);
        if (tvLastEditTime != null) ViewUtils.scaleTextSize(tvLastEditTime, 3.0f);

        // Progress chart card
        if (tvChartCompleted != null) ViewUtils.scaleTextSize(tvChartCompleted, 2.5f);
        if (tvChartInprogress != null) ViewUtils.scaleTextSize(tvChartInprogress, 2.5f);
        if (tvChartNotstarted != null) ViewUtils.scaleTextSize(tvChartNotstarted, 2.5f);

        // Re-measure card widths and refresh adapters
        if (dataCardsAdapter != null) {
            ProfileAdapter adapter = dataCardsAdapter;
            // Card widths are measured again from the adapter's current items before the refresh,
            // because the text sizes they depend on may have changed.
            adapter.measureCardWidths(adapter.items);
            dataCardsAdapter.notifyDataSetChanged();
        }
        if (recentArticlesAdapter != null) recentArticlesAdapter.notifyDataSetChanged();
        if (chapterProgressAdapter != null) chapterProgressAdapter.notifyDataSetChanged();
        if (suggestionsAdapter != null) suggestionsAdapter.notifyDataSetChanged();
        if (milestonesAdapter != null) milestonesAdapter.notifyDataSetChanged();
    }

    public final void startDataLoad() {
        // This is the app.task BackgroundTask with code 10, a different class from the app.ui.misc
        // BackgroundTask used by startSync.
        new BackgroundTask(10, this).start();
    }

    public final void startSync() {
        // There are three guards: a real user id, the stored logged-in flag, and no banner already
        // visible. The last one keeps a refresh from restarting a running sync and wiping its
        // queues.
        if (userId < 0) return;
        if (!AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) return;
        if (llSyncStatusFloating.getVisibility() == View.VISIBLE) return;

        LinkedList chapterList = new LinkedList();
        // The queues and syncState are reset before the banner appears, so broadcasts from an
        // earlier sync find nothing to move and no stale errors carry over.
        pendingChapters.clear();
        doneChapters.clear();
        pendingArticles.clear();
        doneArticles.clear();

        // Each sync starts in the SYNCING_CHAPTER stage with a fresh, empty error list, which
        // showSyncResult and onPause later check for failures.
        syncState = new SyncState(0);
        syncState.stage = SyncStage.SYNCING_CHAPTER;

        syncing = true;
        syncFinished = false;

        llSyncStatusFloating.setVisibility(View.VISIBLE);
        llSyncStatusFloating.setAlpha(0f);
        llSyncStatusFloating.animate().alpha(1f).setDuration(300).start();

        // Spin the sync status icon
        if (ivSyncStatus != null) {
            // Any earlier spin is cleared first, so a restart never stacks two animations. The new
            // spin turns 360 degrees about the icon's center once per second, without end, and is
            // kept in spinAnimation so stopSpinAnimation can clear it.
            stopSpinAnimation();
            int pad = ViewUtils.dp(9f);
            ivSyncStatus.setPadding(pad, pad, pad, pad);
            ivSyncStatus.setImageResource(R.drawable.profile_syning);
            ivSyncStatus.setVisibility(View.VISIBLE);
            RotateAnimation spin = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(1000);
            spin.setRepeatCount(Animation.INFINITE);
            ivSyncStatus.startAnimation(spin);
            spinAnimation = spin;
        }
        ivSyncStatus.setVisibility(View.INVISIBLE);

        // The sync work runs in the app.ui.misc BackgroundTask with code 0 and the new, empty
        // chapter list.
        new app.ui.misc.BackgroundTask(this, 0, chapterList).start();
    }

    public final void showSyncingStatus() {
        // The syncing icon gets 9 dp padding, while the result icons in showSyncResult get 2 dp,
        // so the two kinds of icon draw at different sizes in the same view.
        int pad = ViewUtils.dp(9f);
        ivSyncStatus.setPadding(pad, pad, pad, pad);
        ivSyncStatus.setImageResource(R.drawable.profile_syning);
        ivSyncStatus.setVisibility(View.VISIBLE);
        ivSyncStatus.setAlpha(0f);
        ivSyncStatus.animate().alpha(1f).setDuration(300).start();
    }

    public final void showSyncResult() {
        // The spin is stopped before the icon changes. The fail icon is chosen when syncState has
        // any error, and the success icon otherwise, including when syncState is null.
        stopSpinAnimation();
        boolean hasFailures = syncState != null && !((List) syncState.errors).isEmpty();
        int iconRes = hasFailures ? R.drawable.profile_syn_fail1 : R.drawable.profile_syn_suc1;
        int pad = ViewUtils.dp(2f);
        ivSyncStatus.setPadding(pad, pad, pad, pad);
        ivSyncStatus.setImageResource(iconRes);
        ivSyncStatus.setVisibility(View.VISIBLE);
        ivSyncStatus.setAlpha(0f);
        // After the 300 ms fade-in, DelayedAction code 2 gets the same failure flag.
        ivSyncStatus.animate().alpha(1f).setDuration(300)
                .withEndAction(new DelayedAction(2, this, hasFailures))
                .start();
    }

    public final void updateMembershipInfo(boolean isLoggedIn) {
        // A logged-out user never sees the member card, and no account request is made.
        if (!isLoggedIn) {
            llMemberInfo.setVisibility(View.GONE);
            return;
        }
        ArrayList errs = new ArrayList();
        // Errors from the account request go into a local list that is not read afterwards. A null
        // account, or one with an empty expiry, gives the non-member text.
        UserInfo ui = MemoirApiClient.getInstance().getAccount(errs, true);
        if (ui != null && !TextUtils.isEmpty(ui.getMemberExpiry())) {
            String expiry = ui.getMemberExpiry();
            tvMemberStatus.setText("会员到期日：" + expiry);
        } else {
            tvMemberStatus.setText("您还不是会员");
        }
        llMemberInfo.setVisibility(View.VISIBLE);
    }

    public final void updateBookTitle() {
        if (tvBookTitle == null) return;
        String title;
        // "我" is the value the login broadcast stores in phone, and it gives the title "我的文章".
        if (!TextUtils.isEmpty(phone) && "我".equals(phone)) {
            title = "我的文章";
        } else if (!TextUtils.isEmpty(phone) && phone.matches("\\d{11}")) {
            // Mask the middle digits of the phone number
            StringBuilder sb = new StringBuilder();
            // For an 11-digit number such as 12345678901, the builder first holds "123****". It is
            // passed with index 7 to CommonUtils.appendSubstring, and the result is joined with
            // "的文章".
            title = StringUtils.concat(CommonUtils.appendSubstring(phone, 7,
                            sb.append(phone.substring(0, 3))
                                    .append("****")),
                    "的文章");
        } else if (!TextUtils.isEmpty(phone)) {
            title = CommonUtils.appendTwo(new StringBuilder(), phone, "的文章");
        } else if (userId >= 0) {
            title = userId + "的文章";
        } else {
            title = "--的文章";
        }
        tvBookTitle.setText(title);
    }

    public final void updateUserStatus(boolean logined) {
        if (tvUserStatus == null) return;
        ColorStateList firstColor = ViewUtils.pressedColors(0xFF000000,
                0,
                android.R.attr.state_pressed);
        tvUserStatus.setTextColor(firstColor);
        if (logined) { // 已登录
            // The shown ID comes from the stored user id setting, not from the userId field, which
            // may hold another user's id after an outline change.
            String userId0 = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
            tvUserStatus.setText("ID " + userId0);
            if (Build.VERSION.SDK_INT >= 21)
                MediaDescriptionUtils.resetLetterSpacing(tvUserStatus);
            ivCopy.setVisibility(View.VISIBLE);
            tvUserStatus.getPaint().setFakeBoldText(false);
        } else { // 未登录
            String loginText = "登录查看 >>";
            SpannableStringBuilder ssb = new SpannableStringBuilder(loginText);
            RelativeSizeSpan rss = new RelativeSizeSpan(0.8f);
            // In "登录查看 >>" indexes 5 and 6 are the two '>' characters, so the span from 5 to 7
            // draws only the arrows at 80% size.
            ssb.setSpan(rss, 5, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvUserStatus.setText(ssb);
            // The letter-spacing helpers run only on API 21 and above.
            if (Build.VERSION.SDK_INT >= 21)
                MediaDescriptionUtils.widenLetterSpacing(tvUserStatus);
            tvUserStatus.setCompoundDrawables(null, null, null, null);
            ivCopy.setVisibility(View.GONE);
            tvUserStatus.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * Marks the tapped chart label: type 2 is completed, 1 in progress, 0 not started.
     */
    public final void setLabelTextColor(String label, int type) {
        int themeColor = ColorUtils.getThemeColor();
        // Types 0, 1 and 2 each highlight exactly one label. Any other type leaves all three
        // labels dark gray.
        tvChartCompleted.setTextColor(type == 2 ? themeColor : 0xFF333333);
        tvChartInprogress.setTextColor(type == 1 ? themeColor : 0xFF333333);
        tvChartNotstarted.setTextColor(type == 0 ? themeColor : 0xFF333333);
    }

    public final void stopSpinAnimation() {
        // Clearing happens only when a spin was started, and nulling the field makes later calls
        // do nothing.
        if (ivSyncStatus != null && spinAnimation != null) {
            ivSyncStatus.clearAnimation();
            spinAnimation = null;
        }
    }

    public final void updateDotColors() {
        int themeColor = ColorUtils.getThemeColor();
        int lightColor = ColorUtils.scaleAlpha(0.5f, themeColor);

        if (vDotCompleted != null) {
            GradientDrawable dot = ViewUtils.circle(themeColor);
            vDotCompleted.setBackground(dot);
        }
        if (vDotInprogress != null) {
            GradientDrawable dot = ViewUtils.circle(lightColor);
            vDotInprogress.setBackground(dot);
        }
        if (vDotNotstarted != null) {
            // The not-started dot is a fixed gray, so the theme changes only the completed and
            // in-progress dots.
            GradientDrawable dot = ViewUtils.circle(0xFF9E9E9E);
            vDotNotstarted.setBackground(dot);
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Intents with no action, or an empty one, are ignored.
            if (intent == null) return;

            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;

            if (action.equals(LoginActivity.ACTION_LOGIN_CHANGE)) {
                if (AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
                    // Long.parseLong throws if the stored id is empty or not numeric.
                    // clearSyncQueues hides the banner before startSync runs, so startSync's
                    // visibility guard does not stop the new sync.
                    userId = Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
                    phone = "我";
                    clearSyncQueues(ProfileFragment.this);
                    startSync();
                } else {
                    userId = -1;
                    phone = "";
                    clearSyncQueues(ProfileFragment.this);
                }
                startDataLoad();
            } else if (action.equals("ACTION_SKIN_CHANGE")) {
                applyTheme();
            } else if (action.equals(FontSizeActivity.ACTION_FONT_SIZE_CHANGE)) {
                applyFontScale();
            } else if (action.equals(HomeFragment.OUTLINE_CHANGE_ACTION)) {
                // phone is replaced even when the user is the same. In that case the method
                // returns with no reload and no sync.
                long tempUserId = userId;
                userId = intent.getLongExtra("userId", -1);
                phone = intent.getStringExtra("phone");
                if (tempUserId == userId)
                    return;

                clearSyncQueues(ProfileFragment.this);
                startSync();
                startDataLoad();
            } else if (action.equals(GenArticleActivity.ACTION_REFRESH_LATEST_EDIT)) {
                startDataLoad();
            } else if (action.equals(SyncService.actionSyncOver)) {
                // Completions for any user other than the one shown are ignored.
                if (intent.getLongExtra("userId", -1) != userId)
                    return;
                long parentId = intent.getLongExtra("parentId", -1);
                String failReason = intent.getStringExtra("failReason");
                if (syncState == null)
                    return;

                // A chapter failure is recorded with kind 1 and syncState's current name, before
                // the matching chapter is found and whether or not one is found.
                if (!TextUtils.isEmpty(failReason))
                    ((List) syncState.errors).add(new SyncErrorItem(
                            1, (String) syncState.currentName,
                            failReason));

                Iterator it = pendingChapters.iterator();
                while (it.hasNext()) {
                    Outline outline = (Outline) it.next();
                    if (outline.localId == parentId) {
                        // The loop breaks right after removing, so the iterator is never advanced
                        // after the list changes, which would throw
                        // ConcurrentModificationException.
                        pendingChapters.remove(outline);
                        doneChapters.add(outline);
                        break;
                    }
                }
            } else if (action.equals(SyncService.actionSyncArticleOver)) {
                if (intent.getLongExtra("userId", -1) != userId)
                    return;

                long parentId = intent.getLongExtra("parentId", -1);
                String failReason = intent.getStringExtra("failReason");
                if (syncState == null)
                    return;

                if (pendingArticles == null)
                    return;

                // If no pending article has this localId, nothing moves and any fail reason is
                // dropped, because article errors are recorded only inside the match.
                Iterator it = pendingArticles.iterator();
                while (it.hasNext()) {
                    Outline an = (ArticleNode) it.next();
                    if (an.localId == parentId) {
                        // 文章内容同时同步，失败项按 parentId 对应的文章命名
                        if (!TextUtils.isEmpty(failReason))
                            ((List) syncState.errors).add(new SyncErrorItem(
                                    2, an.title,
                                    failReason));
                        pendingArticles.remove(an);
                        doneArticles.add(an);
                        break;
                    }
                }
            } else if (action.equals("com.obvetro.memoir.PAYMENT_SUCCESS")) {
                // After a payment, the member card is reloaded only while the stored login flag is
                // set.
                if (AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"))
                    updateMembershipInfo(true);
            }
        }
    }

    public static void startTransfer(ProfileFragment fragment, long chapterId) {
        // Ids of zero or less do not open the transfer screen.
        if (chapterId <= 0) return;

        Intent intent = new Intent(fragment.getContext(), TransferActivity.class);
        intent.putExtra("EXTRA_LON_CHAPTERID", chapterId);
        intent.putExtra("EXTRA_LON_USERID", fragment.userId);
        long myId = Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
        // The inviter flag is true when the profile shown belongs to a user other than the
        // logged-in one. The logged-in id comes from the stored user id setting, parsed with
        // Long.parseLong.
        intent.putExtra("EXTRA_BOL_ISINVITER", fragment.userId != myId);
        fragment.startActivity(intent);
    }

    /**
     * Animate a snapshot of the floating sync banner into the sync status icon.
     * Falls back to hiding the banner and showing the icon directly.
     */
    public static void animateFloatingToStatus(ProfileFragment fragment, boolean hasFailures) {
        if (fragment.llSyncStatusFloating == null || fragment.ivSyncStatus == null
                || fragment.snapshotShown) return;

        // When not resumed, the banner is simply hidden. The result icon is shown only when there
        // were failures, otherwise the icon is left as it is.
        if (!fragment.resumed) {
            fragment.llSyncStatusFloating.setVisibility(View.GONE);
            if (hasFailures) fragment.showSyncResult();
            return;
        }

        try {
            int[] src = new int[2];
            fragment.llSyncStatusFloating.getLocationInWindow(src);
            int srcWidth = fragment.llSyncStatusFloating.getWidth();
            int srcHeight = fragment.llSyncStatusFloating.getHeight();

            int[] dst = new int[2];
            fragment.ivSyncStatus.getLocationInWindow(dst);
            int dstWidth = fragment.ivSyncStatus.getWidth();
            int dstHeight = fragment.ivSyncStatus.getHeight();

            Bitmap copy = null;
            if (fragment.llSyncStatusFloating != null) {
                // Bitmap.createBitmap throws when the banner has zero width or height. The catch
                // block below then hides the banner and shows the icon directly.
                copy = Bitmap.createBitmap(
                        fragment.llSyncStatusFloating.getWidth(),
                        fragment.llSyncStatusFloating.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(copy);
                fragment.llSyncStatusFloating.draw(c);
            }
            if (copy == null) {
                fragment.llSyncStatusFloating.setVisibility(View.GONE);
                if (hasFailures) fragment.showSyncResult();
                else fragment.showSyncingStatus();
                return;
            }

            fragment.showSnapshot(copy, src, srcWidth, srcHeight);

            // The smaller ratio is used, so the snapshot fits inside the icon. For example, a
            // 1000x120 banner at (40,1600) and a 60x60 icon at (950,60) give scale 0.06, tx
            // 980-540=440 and ty 90-1660=-1570, which moves the banner's center onto the icon's
            // center.
            float scaleX = dstWidth / (float) srcWidth;
            float scaleY = dstHeight / (float) srcHeight;
            float scale = Math.min(scaleX, scaleY);
            float tx = dst[0] + dstWidth / 2f - (src[0] + srcWidth / 2f);
            float ty = dst[1] + dstHeight / 2f - (src[1] + srcHeight / 2f);

            // Scaling uses the view's default center pivot, so the translation computed above
            // lines up the centers. After 500 ms, at half opacity, DelayedAction code 1 takes
            // over.
            fragment.snapshotView.animate()
                    .scaleX(scale).scaleY(scale)
                    .translationX(tx).translationY(ty)
                    .alpha(0.5f)
                    .setDuration(500)
                    .withEndAction(new DelayedAction(1, fragment, hasFailures))
                    .start();

        } catch (Exception e) {
            fragment.llSyncStatusFloating.setVisibility(View.GONE);
            if (hasFailures) fragment.showSyncResult();
            else fragment.showSyncingStatus();
        }
    }

    public static void startBackgroundLoad(ProfileFragment fragment, int itemId, String selectedTitle) {
        // This runs on its own thread with the chosen item id and title. Per the field comment,
        // the tapped label's articles go into latestArticleList.
        new ProfileLoadThread(fragment, itemId, selectedTitle).start();
    }

    public static void clearSyncQueues(ProfileFragment fragment) {
        // Nothing is cleared before onCreate has created the handler. Only message 100 is removed
        // from it.
        if (fragment.syncHandler == null) return;
        fragment.syncHandler.removeMessages(100);
        fragment.pendingChapters.clear();
        fragment.doneChapters.clear();
        fragment.pendingArticles.clear();
        fragment.doneArticles.clear();
        // The banner, spin and icon are reset along with the queues. syncing becomes false, but
        // syncFinished and syncState are left as they are.
        fragment.llSyncStatusFloating.setVisibility(View.GONE);
        fragment.stopSpinAnimation();
        fragment.ivSyncStatus.setVisibility(View.INVISIBLE);
        fragment.syncing = false;
    }
}
