/*
 * Shows one user's memoir as a flippable book and chooses between a login prompt, an empty-memoir
 * hint and the rendered pages. It also lets the user replace the cover image and play audio
 * attached to pages. onCreateView resolves userId, wires the views, registers a receiver for
 * login, outline, skin and sync broadcasts, and starts loadPages. loadPages checks login and
 * userId, waits for layout when needed, then showEmptyState renders through bookPageView, with
 * loadingPages guarding against overlapping loads. Cover changes run through request 1001, then
 * startCoverCrop, then request 1002, and audio state lives in audioPlayer, currentAudioPath and
 * progressTicker, which stopAudio tears down.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ArticleFragmentCallback;
import app.ui.misc.ArticleLayoutListener;
import app.ui.misc.ArticleMenuClickListener;
import app.ui.misc.FragmentPlaybackTask;
import app.ui.misc.LoginGuardClickListener;
import app.ui.misc.MediaCompletionListener;
import app.ui.misc.TrackedFragment;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.ColorUtils;
import app.common.Logger;
import app.common.PermissionHelper;
import app.common.AppSettings;
import app.common.SystemUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.widget.book.BookPageView;
import com.umeng.analytics.MobclickAgent;

import app.dialog.ToastHelper;
import app.dialog.ProgressDialog2;

import app.article.render.PageItem;
import app.article.render.PageFlipController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.model.MediaItem;
import app.model.MediaInfo;

public class ArticleFragment extends TrackedFragment {
    public static final int DEFAULT_FLAG          = 0x00;

//========================== 核心渲染控件 ==========================
    public BookPageView          bookPageView;
    public LinearLayout          notLoggedInLayout;                             // 未登录提示布局
    public TextView              emptyHintView;                                 // 空状态提示文本
    public Button                loginButton;                                   // 登录按钮
    public SwipeRefreshLayout    refreshLayout;                                 // 下拉刷新
    public ProgressDialog2       loadingDialog;                                 // 加载对话框
    public ImageView             exportPdfView;

    /**
     * Holds the last task posted by schedulePageRefresh so a newer request, or onDestroyView, can
     * cancel it before it runs.
     */
    public FragmentPlaybackTask   pendingRefresh;
    /**
     * Bound to the main looper, so the delayed refresh task runs on the UI thread where it can
     * touch the views.
     */
    public final Handler        mainHandler        = new Handler(Looper.getMainLooper());

//========================== 数据相关 ==========================
    public long            userId        = -1;

    /**
     * Re-entry guard for loadPages. It is set before rendering or before deferring to a layout
     * listener, and cleared in showEmptyState's finally block and in onDestroyView; while it is
     * true, loadPages returns at once.
     */
    public boolean               loadingPages      = false;                       // 是否正在加载页面

//========================== 页面尺寸 ==========================
    public float                 pageWidth         = 210f;                        // 页面宽度
    public float                 pageHeight        = 297f;                        // 页面高度

//========================== 音频播放相关 ==========================
    public MediaPlayer           audioPlayer;                                   // 媒体播放器
    /**
     * Path of the audio currently held by audioPlayer. playAudio compares against it to choose
     * between toggling pause/resume and starting a new file.
     */
    public String               currentAudioPath;                              // 当前播放的音频路径
    /**
     * Created lazily as task kind 1 and reused across plays. It is posted to playbackHandler on
     * start or resume and removed on pause or stop.
     */
    public FragmentPlaybackTask   progressTicker;                                // 进度更新定时器
    public final Handler        playbackHandler   = new Handler(Looper.getMainLooper());

//========================== 其他 ==========================
    public MyBroadcastReceiver stateReceiver;                                 // 广播接收器
    /**
     * Set in startCoverCrop to userId followed by a hyphen, for example 42 gives "42-", and used
     * as the start of the cropped cover's file name.
     */
    public String               coverPrefix;                                   // 封面文件名前缀

//========================== 广播接收器 ==========================
    public class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Dispatches on the action. Login success and outline change reload at once with the
         * spinner shown. Skin change only recolors the login button. Edit, outline-edit and
         * all-sync broadcasts go through the 300 ms debounced refresh, and sync-over does so only
         * when it reports a change.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // A null intent or action is ignored, since every branch below calls equals on the
            // action.
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null) return;

            if (action.equals(LoginActivity.ACTION_LOGIN_SUCCESS)) {
                // 登录成功：重新获取用户ID并刷新页面
                if (AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
                    // The id is only re-read when the logged-in flag is set. A missing or
                    // unparsable value stays -1, and userId is still overwritten with it, so
                    // loadPages then reports an invalid id.
                    String userIdStr = AppSettings.getInstance()
                        .getStringSetting("KEY_STR_USERID");
                    long newUserId = -1;
                    try {
                        newUserId = Long.parseLong(userIdStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    userId = newUserId;
                }
                // If the flag is not set, userId keeps its old value and loadPages takes its
                // not-logged-in branch instead.
                refreshLayout.setRefreshing(true);
                // Passes cancelRefresh as true, which loadPages forwards to bookPageView.loadBook
                // once the view is laid out.
                loadPages(true);

            } else if (action.equals(OutlineFragment.ACTION_OUTLINE_EDIT)){
                schedulePageRefresh(ArticleFragment.this);

            } else if (action.equals(HomeFragment.OUTLINE_CHANGE_ACTION)) {
                // 提纲切换：切换到新用户的文章
                long newUserId = intent.getLongExtra("userId", -1);
                // A missing extra reads as -1 and is ignored, as is the id already shown; for
                // example, switching from 7 to 7 triggers no reload.
                if (newUserId != -1 && newUserId != userId) {
                    userId = newUserId;
                    refreshLayout.setRefreshing(true);
                    loadPages(true);
                }

            } else if (action.equals("ACTION_SKIN_CHANGE")) {
                // 皮肤切换：更新登录按钮颜色
                if (loginButton != null) {
                    // Uses the same 8 dp rounded, theme-colored background as onCreateView, so a
                    // skin change matches the initial styling.
                    int color = ColorUtils.getThemeColor();
                    GradientDrawable btnBg = ViewUtils.createRoundDrawable(ViewUtils.dp(8), color);
                    loginButton.setBackground(btnBg);
                }

            } else if (action.equals(GenArticleActivity.ACTION_REFRESH_LATEST_EDIT)) {
                if(action.equals(SyncService.actionSyncOver)) {
                    intent.getBooleanExtra("hasChange", false);
                }
                schedulePageRefresh(ArticleFragment.this);

            } else if (action.equals(ProfileFragment.ALL_SYNC_OVER_ACTION)) {
                schedulePageRefresh(ArticleFragment.this);

            } else if (action.equals(SyncService.actionSyncOver)) {
                // Defaults to false, so a sync-over broadcast without the extra does not schedule
                // a refresh.
                boolean hasChange = intent.getBooleanExtra("hasChange", false);
                if (hasChange) {
                    schedulePageRefresh(ArticleFragment.this);
                }
            }
        }
    }

    //========================== 生命周期 ==========================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载布局
        View rootView = inflater.inflate(R.layout.fragment_article, container, false);

        loadingDialog = new ProgressDialog2(getActivity(), "", true, true);

        // 注册广播接收器
        stateReceiver = new MyBroadcastReceiver();
        // Each onCreateView registers a fresh receiver for these seven actions. onDestroyView must
        // unregister it, or broadcasts would keep reaching a fragment whose views are gone.
        IntentFilter filter = new IntentFilter(LoginActivity.ACTION_LOGIN_SUCCESS);
        filter.addAction(HomeFragment.OUTLINE_CHANGE_ACTION);
        filter.addAction("ACTION_SKIN_CHANGE");
        filter.addAction(GenArticleActivity.ACTION_REFRESH_LATEST_EDIT);
        filter.addAction(ProfileFragment.ALL_SYNC_OVER_ACTION);
        filter.addAction(SyncService.actionSyncOver);
        filter.addAction(OutlineFragment.ACTION_OUTLINE_EDIT);
        SystemUtils.registerReceiverCompat(stateReceiver, filter);

        // 恢复页面状态
        if (savedInstanceState != null) {
            // Saved state takes priority over arguments and settings. A stored -1 means nothing
            // was saved, so the fallbacks below still apply.
            userId = savedInstanceState.getLong("userId", -1);
            if (userId != -1) {
                ToastHelper.showToast("页面恢复中~");
            }
        }

        // 获取用户ID：恢复数据 > Arguments > AppSettings
        if (getArguments() != null && userId == -1) {
            // Arguments are only read when no id was restored.
            userId = getArguments().getLong("userId", -1);
        }
        // Last fallback is the stored setting. A null or non-numeric string throws inside
        // parseLong and leaves userId at -1.
        if (userId == -1) {
            String userIdStr = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
            try {
                userId = Long.parseLong(userIdStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 初始化视图引用
        refreshLayout      = rootView.findViewById(R.id.swipe_refresh);
        bookPageView       = rootView.findViewById(R.id.book_page_view);
        notLoggedInLayout  = rootView.findViewById(R.id.ll_not_logged_in);
        emptyHintView      = rootView.findViewById(R.id.tv_empty_hint);
        loginButton        = rootView.findViewById(R.id.btn_login);
        exportPdfView      = rootView.findViewById(R.id.iv_export_pdf);

        // 创建状态选择器
        StateListDrawable selector = ViewUtils.createStateListDrawable(
            0xFF333333,
            0x00333333,
            R.drawable.article_export,
            R.drawable.article_export,
            android.R.attr.state_pressed
        );

        // The selector is built from two colors and one drawable resource and switches on the
        // pressed state.
        exportPdfView.setImageDrawable(selector);

        // 设置圆角背景
        GradientDrawable bgDrawable = ViewUtils.createRoundDrawable(
            ViewUtils.dp(8),    // 圆角8dp
            0xFFEEEEEE
        );

        exportPdfView.setBackground(bgDrawable);

        // 设置内边距
        exportPdfView.setPadding(
            ViewUtils.dp(12),
            ViewUtils.dp(12),
            ViewUtils.dp(12),
            ViewUtils.dp(12)
        );

        // 导出 PDF 按钮点击事件
        exportPdfView.setOnClickListener(new ArticleMenuClickListener(this));

        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener(new ArticleFragmentCallback(this, 2));

        // BookPageView 判断是否可以下拉刷新
        refreshLayout.setOnChildScrollUpCallback(new ArticleFragmentCallback(this, 3));

        // 设置登录按钮点击事件
        loginButton.setOnClickListener(new LoginGuardClickListener(this));

        // 设置页面交互监听
        bookPageView.setOnPageInteractionListener(new ArticleFragmentCallback(this, 4));

        // 设置登录按钮颜色
        if (loginButton != null) {
            // Same rounded theme-colored background that the skin-change broadcast applies later.
            int color = ColorUtils.getThemeColor();
            GradientDrawable btnBg = ViewUtils.createRoundDrawable(ViewUtils.dp(8), color);
            loginButton.setBackground(btnBg);
        }

        // 开始加载数据
        refreshLayout.setRefreshing(true);
        // The first load passes false for cancelRefresh, unlike the broadcast-triggered reloads.
        loadPages(false);

        return rootView;
    }

    /**
     * Debounces refreshes. Any pending task is removed and a new kind-0 task is posted 300 ms
     * later, so two triggers 100 ms apart yield one run 300 ms after the second.
     */
    public static void schedulePageRefresh(ArticleFragment self) {
        if (self.pendingRefresh != null) {
            self.mainHandler.removeCallbacks(self.pendingRefresh);
        }
        self.pendingRefresh = new FragmentPlaybackTask(self, 0);
        self.mainHandler.postDelayed(self.pendingRefresh, 300L);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("debug", "onResume");
        ViewUtils.recordPage(35, ArticleFragment.class.getSimpleName());
        // Opens the analytics page session that onPause closes with onPageEnd.
        MobclickAgent.onPageStart(ArticleFragment.class.getSimpleName());
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1001 returns a "selections" list. Only its first entry is used, and it must be a
        // MediaInfo, or the cast throws and the catch shows the failure toast.
        if (requestCode == 1001) {
            // 处理选中的图片作为封面
            if(resultCode == Activity.RESULT_OK && data != null){
                try {
                    ArrayList<?> selections = (ArrayList<?>) data.getSerializableExtra("selections");
                    if (selections != null && !selections.isEmpty()) {
                        // 获取第一张图片路径（优先使用title）
                        MediaInfo imageInfo = (MediaInfo) selections.get(0);
                        String path = imageInfo.title;
                        // Prefers title when normalizing it gives a non-empty result, and
                        // otherwise falls back to path; for example, an empty title uses
                        // imageInfo.path.
                        path = TextUtils.isEmpty(ViewUtils.normalizePath(path)) ? imageInfo.path : path;

                        // 跳转到裁剪页面
                        startCoverCrop(path);
                    }
                } catch (Exception e) {
                    Logger.error("error", "处理选中的图片失败", e);
                    ToastHelper.showToast("设置封面失败");
                }
            }
        }
        else if(requestCode == 1002) {
            // 从CropActivity返回，处理裁剪后的图片
            if(resultCode == Activity.RESULT_OK && data != null){
                try {
                    // Request 1002 comes from startCoverCrop, and savePath carries the cropped
                    // file's location back.
                    String croppedPath = data.getStringExtra("savePath");
                    if (!TextUtils.isEmpty(croppedPath)) {
                        // 获取旧封面路径，删除旧文件
                        String oldPath = AppSettings.getInstance().getCoverData(userId, "KEY_STR_COVER_PHOTO_PATH");
                        if (!TextUtils.isEmpty(oldPath)) {
                            File oldFile = new File(oldPath);
                            ViewUtils.deleteFile(oldFile, true);
                        }

                        // Note the argument order differs from getCoverData: key, value, then
                        // userId.
                        AppSettings.getInstance().setCoverData("KEY_STR_COVER_PHOTO_PATH", croppedPath, userId);

                        // 刷新BookPageView
                        if (bookPageView != null) {
                            // 获取页面列表并更新第一页(封面)的路径
                            List<PageItem> pages = bookPageView.getPages();
                            // Page 0 is the cover. Its path is changed in the view's own list, and
                            // refreshBitmaps then redraws from it; without a flipper, the view is
                            // not invalidated.
                            if (pages != null && pages.size() > 0) {
                                // 更新第一页(封面)的路径
                                pages.get(0).path = croppedPath;
                            }

                            PageFlipController flipper = bookPageView.flipper;
                            if (flipper != null) {
                                flipper.refreshBitmaps();
                                bookPageView.invalidate();
                            }
                        }

                        ToastHelper.showToast("封面照片已更新");
                    }
                } catch (Exception e) {
                    Logger.error("error", "处理裁剪后的图片失败", e);
                    ToastHelper.showToast("设置封面失败");
                }
            }
        }
        else if(requestCode == 1003) {
            // Request 1003 is handed to PermissionHelper as a denial.
            PermissionHelper.handleDenied(this, requestCode);
        }
    }

    /**
     * Stores userId so onCreateView can restore it ahead of arguments and settings.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存页面状态
        outState.putLong("userId", userId);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwards the request code and permission names to PermissionHelper.
        PermissionHelper.requestPermissions(this, requestCode, permissions);
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.debug("debug", "onPause");
        MobclickAgent.onPageEnd(ArticleFragment.class.getSimpleName());
        // 暂停音频播放
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            // The player is paused, not released, so a later playAudio on the same path resumes
            // from this position.
            audioPlayer.pause();

            // 停止进度更新定时器
            if (progressTicker != null) {
                playbackHandler.removeCallbacks(progressTicker);
            }

            // 更新暂停状态
            if (bookPageView != null && audioPlayer != null && currentAudioPath != null) {
                int currentPosition = audioPlayer.getCurrentPosition();
                int duration = audioPlayer.getDuration();
                // Passing false marks the view's audio as not playing while keeping the current
                // position and duration on screen.
                bookPageView.selectAudio(currentPosition, duration, currentAudioPath, false);
            }
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // 清理广播接收器
        if (stateReceiver != null) {
            // The receiver is unregistered through the application context and set to null, so a
            // second onDestroyView does not unregister it again.
            getActivity().getApplicationContext().unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
        // 清理异步刷新任务
        if (pendingRefresh != null) {
            // The pending refresh is removed and audio stopped before bookPageView is cleared, so
            // no refresh fires against a destroyed view and stopAudio can still reset the view's
            // audio display.
            mainHandler.removeCallbacks(pendingRefresh);
            pendingRefresh = null;
        }

        // 重置加载状态
        loadingPages = false;
        // 释放音频播放器
        stopAudio();
        // 清理资源
        bookPageView      = null;
    }

    //========================== 数据加载 ==========================

    /**
     * 加载页面数据
     *
     * 流程：
     * 1. 检查登录状态
     * 2. 检查用户ID
     * 3. 等待 BookPageView 完成布局
     * 4. 渲染页面内容
     */
    public void loadPages(boolean cancelRefresh) {
        // 防止重复加载
        if (loadingPages) {
            // A call made while a load is running or waiting for layout is dropped, not queued;
            // for example, a login broadcast during the initial load does not cause a second load.
            return;
        }

        boolean isLogined = AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED");

        // 1. 检查登录状态
        if (!isLogined) {
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            if (emptyHintView != null) emptyHintView.setText("请先登录查看您的回忆录");
            if (loginButton != null) loginButton.setText("登录");
            if (notLoggedInLayout != null) notLoggedInLayout.setVisibility(View.VISIBLE);
            if (bookPageView != null) bookPageView.setVisibility(View.INVISIBLE);
            // Here isLogined is false, so pull-to-refresh is disabled while the login prompt is
            // shown.
            if (refreshLayout != null) refreshLayout.setEnabled(isLogined);
            return;
        }

        // 2. 检查用户ID
        if (userId <= 0) {
            // Rejects both the -1 default and zero or negative ids, clearing the spinner before
            // returning.
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            Toast.makeText(getActivity(), "用户ID无效", Toast.LENGTH_SHORT).show();
            return;
        }

        // 已登录 且 userId有效
        if (notLoggedInLayout != null) notLoggedInLayout.setVisibility(View.GONE);
        // Undoes the hidden state left by an earlier not-logged-in or empty result.
        if (bookPageView != null) bookPageView.setVisibility(View.VISIBLE);
        if (refreshLayout != null) refreshLayout.setEnabled(true);

        // 3. 检查 BookPageView 是否可用
        if (bookPageView == null) {
            // bookPageView is null after onDestroyView, so a late call stops here without setting
            // loadingPages.
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            return;
        }

        loadingPages = true;
        // 4. 开始渲染
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
        // A zero width or height means the view has not been laid out yet, so rendering is
        // deferred to a global layout listener instead of running now. loadingPages stays true
        // until that listener clears it and loads again, which blocks further loads meanwhile.
        if (bookPageView.getWidth() == 0 || bookPageView.getHeight() == 0) {
            bookPageView.getViewTreeObserver().addOnGlobalLayoutListener(new ArticleLayoutListener(this, cancelRefresh));
            return;
        }

            // The view already has a size, so rendering runs right away on this thread.
            showEmptyState(cancelRefresh);

    }

    /**
     * 渲染页面数据
     *
     * 处理流程：
     * 1. 加载页面数据
     * 2. 无内容时显示空状态提示
     * 3. 更新 UI 状态
     */
    public void showEmptyState(boolean cancelRefresh) {

        // Despite the name, this performs the full render. The empty hint is shown only as a
        // result of it.
        try {
            // 1. 加载页面数据
            bookPageView.loadBook(getActivity(), userId, cancelRefresh);

            // 2. 如果加载到的页面不足1页
            if (bookPageView.getTotalPages() <= 1) {
                // 显示为空提示
                showEmptyStateHint();
            }

            // 3. 更新UI状态
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            Logger.error("error", "刷新数据失败", e);
            if (refreshLayout != null) refreshLayout.setRefreshing(false);
            if (getActivity() != null) {
                // The toast appears only while the fragment is still attached to an activity.
                ToastHelper.showToast("刷新失败: " + e.getMessage());
            }
        }finally {
            // Cleared even when loadBook throws, so a failed render does not block every later
            // loadPages call.
            loadingPages = false;
        }
    }

    /**
     * 显示空状态提示
     *
     * 处理流程：
     * 1. 更新提示文本
     * 2. 更新按钮文本
     * 3. 显示未登录布局，隐藏 PageView
     */
    public void showEmptyStateHint() {
        //1. 更新提示文本
        if (emptyHintView != null) emptyHintView.setText("还未开始创作哦~");

        //2. 更新按钮文本
        if (loginButton != null) loginButton.setText("前往主页");

        //3. 显示未登录布局，隐藏 PageView
        if (notLoggedInLayout != null) notLoggedInLayout.setVisibility(View.VISIBLE);
        // The empty hint reuses the not-logged-in layout, with changed texts, and hides the book.
        if (bookPageView != null) bookPageView.setVisibility(View.INVISIBLE);
        //回忆录为空，也是禁用刷新的
        if (refreshLayout != null) refreshLayout.setEnabled(false);
    }


/**
     * 启动图片裁剪
     *
     * @param imagePath 要裁剪的图片路径
     */
    public void startCoverCrop(String imagePath) {
        // 跳转到裁剪页面
        try {
            // The file name is prefix, millisecond time and suffix; for example, user 42 at time
            // 123456 gives "42-123456_cover.jpg" in the cover directory.
            coverPrefix = userId + "-";
            String timeStamp = String.valueOf(System.currentTimeMillis());
            File saveFile = new File(ViewUtils.getDirectory("cover"), coverPrefix + timeStamp + "_cover.jpg");
            String savePath = saveFile.getAbsolutePath();

            Intent cropIntent = new Intent(getActivity(), CropActivity.class);
            cropIntent.putExtra("path", imagePath);
            cropIntent.putExtra("savePath", savePath);
            cropIntent.putExtra("aspectRatioX", 500f);
            // Asks the crop screen for a 500:533 width-to-height ratio.
            cropIntent.putExtra("aspectRatioY", 533f);
            // The result comes back to onActivityResult as request 1002 with the same savePath.
            startActivityForResult(cropIntent, 1002);

        } catch (Exception e) {
            Logger.error("error", "启动裁剪Activity失败", e);
            ToastHelper.showToast("打开裁剪页面失败");
        }
    }

    //========================== 音频播放控制 ==========================

    public void stopAudio() {
        // Stops only a playing player before releasing it. Setting it to null makes the next
        // playAudio build a new one.
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.stop();
            }
            audioPlayer.release();
            audioPlayer = null;
        }

        if (progressTicker != null){
            // The ticker is removed from the handler but kept, so playAudio can post the same task
            // again.
            playbackHandler.removeCallbacks(progressTicker);
        }

        currentAudioPath = null;
        // Resets the view's audio display. A second stopAudio call only repeats this reset and
        // clears the path.
        if (bookPageView != null) bookPageView.selectAudio(0, 0, null, false);
    }

    public void playAudio(MediaItem photoItem) {
        // A null or empty path is rejected before any player state changes.
        if (photoItem.path == null || photoItem.path.isEmpty()) {
            ToastHelper.showToast("音频路径无效");
            return;
        }

        String audioPath = photoItem.path;
        File audioFile = new File(audioPath);
        // The file is checked first, so a missing file leaves the current playback untouched.
        if (!audioFile.exists()) {
            ToastHelper.showToast("音频文件不存在");
            return;
        }

        // 如果是当前已选中的音频
        if (audioPath.equals(currentAudioPath)) {
            // Same path: a playing player is paused and its position shown, and a paused one is
            // resumed; no new player is created.
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                // 如果正在播放，则暂停
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    audioPlayer.pause();

                    if (progressTicker != null) playbackHandler.removeCallbacks(progressTicker);
                    if (bookPageView != null && audioPlayer != null && currentAudioPath != null) {
                        int currentPosition = audioPlayer.getCurrentPosition();
                        int duration = audioPlayer.getDuration();
                        bookPageView.selectAudio(currentPosition, duration, currentAudioPath, false);
                    }
                }
            } else {
                // 如果已暂停，则继续播放
                if (audioPlayer != null && !audioPlayer.isPlaying()) {
                    // The ticker is created here if a stop left none, then posted again to resume
                    // progress updates.
                    audioPlayer.start();
                    // 重新启动进度更新
                    if (progressTicker == null) progressTicker = new FragmentPlaybackTask(ArticleFragment.this, 1);
                    playbackHandler.post(progressTicker);
                }
            }
            return;
        }

        // 停止当前播放的音频
        stopAudio();

        // 开始新的音频播放
        try {
            // prepare is synchronous and blocks the caller until the file is ready. Any failure in
            // these steps is caught below.
            audioPlayer = new MediaPlayer();
            audioPlayer.setDataSource(audioPath);
            audioPlayer.prepare();
            audioPlayer.start();
            // Set only after start succeeds, so a failure leaves currentAudioPath null and the
            // next tap on the same item tries again.
            currentAudioPath = audioPath;

            // 设置播放完成监听器
            audioPlayer.setOnCompletionListener(new MediaCompletionListener(1, this));

            // 启动定时更新
            if (progressTicker == null) {
                progressTicker = new FragmentPlaybackTask(ArticleFragment.this, 1);
            }
            // Progress updates start immediately after playback begins.
            playbackHandler.post(progressTicker);
        } catch (Exception e) {
            Logger.error("error", "播放音频失败", e);
            // Releases the partly set up player and resets the view so no half-initialized player
            // is left behind.
            ToastHelper.showToast("播放失败: " + e.getMessage());

            // 停止并释放播放器
            stopAudio();
        }
    }

}
