/*
 * Three UI tasks for the profile page's sync, picked by mode and run against the fragment's shared
 * fields. Mode 0 shows the floating status bar and maps sync progress onto one bar: 0 to 50 for
 * the outline stage and 50 to 100 for the content stage. Mode 1 runs when syncing ends: it shows
 * the result or calls animateFloatingToStatus, reloads the data and broadcasts
 * ALL_SYNC_OVER_ACTION. Any other mode overlays a snapshot of the bar that grows from the sync
 * icon back to the bar's place.
 */
package app.ui.misc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.common.Logger;
import app.common.SystemUtils;
import app.model.Outline;

import com.obvetro.memoir.ui.ProfileFragment;

import java.util.List;

/**
 * 个人页同步进度更新与结果动画任务
 */
public final class ProfileSyncRunnable implements Runnable {

    /**
     * 0 updates progress, 1 handles the end of sync, and anything else runs the snapshot
     * animation.
     */
    public final int mode;
    public final ProfileFragment fragment;

    public ProfileSyncRunnable(ProfileFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // 更新同步进度
                ProfileFragment self = fragment;
                // Once syncFinished is set, later progress posts are ignored, so they can't make
                // the bar visible again.
                if (self.syncFinished) {
                    return;
                }
                // 显示浮动条
                if (self.llSyncStatusFloating != null && self.progressSync != null && self.tvSyncStatus != null) {
                    if (self.llSyncStatusFloating.getVisibility() != View.VISIBLE) {
                        self.llSyncStatusFloating.setVisibility(View.VISIBLE);
                    }
                    // 更新进度
                    if (self.syncState.stage == SyncStage.SYNCING_CHAPTER) {
                        // Only the two known stages update the bar and text; for any other stage
                        // just the bar's visibility is touched.
                        self.progressSync.setIndeterminate(false);
                        // 更新目录同步进度
                        SyncState progress = self.syncState;
                        final int percent;
                        if (progress != null && ((List) progress.items).size() != 0) {
                            // The outline percent is based on the top-level chapter. current is
                            // walked up through doneChapters by bookId until bookId is 0; a
                            // missing parent is logged and stops the walk at the highest chapter
                            // found.
                            Outline current = (Outline) progress.current;
                            if (current != null) {
                                // 沿已同步目录向上查找顶层目录
                                while (current.bookId != 0) {
                                    boolean chapterFound = false;
                                    for (Outline item : self.doneChapters) {
                                        if (current.bookId == item.localId) {
                                            current = item;
                                            chapterFound = true;
                                            break;
                                        }
                                    }
                                    // 目录数据异常
                                    if (!chapterFound) {
                                        Logger.d("error", "数据异常，" + current.title + "[" + current.localId + "]的所属目录" + current.bookId + "不存在");
                                        break;
                                    }
                                }
                                // 查找当前目录在列表中位置
                                int position = -1;
                                // The top-level chapter's index in progress.items gives the
                                // percent; if the chapter isn't there, the percent is 0.
                                for (int i = 0; i < ((List) progress.items).size(); i++) {
                                    Outline item = (Outline) ((List) progress.items).get(i);
                                    if (current.localId == item.localId) {
                                        position = i;
                                        break;
                                    }
                                }
                                if (position >= 0) {
                                    // Example: index 2 of 8 items gives round(300 / 8) =
                                    // round(37.5) = 38, and halving gives a bar value of 19.
                                    percent = Math.round((position + 1) * 100f / ((List) progress.items).size());
                                } else {
                                    percent = 0;
                                }
                            } else {
                                percent = 0;
                            }
                        } else {
                            percent = 0;
                        }
                        // 前一半进度
                        int halfProgress = (int) (percent / 2f);
                        self.progressSync.setProgress(halfProgress);
                        self.tvSyncStatus.setText("正在同步大纲: " + (String) progress.label);
                    } else if (self.syncState.stage == SyncStage.SYNCING_CONTENT) {
                        self.progressSync.setIndeterminate(false);
                        int percent = 0;
                        // 更新章节内容同步进度
                        if (self.syncState.total > 0) {
                            // Content maps to 50 to 100. Done 3 of total 10 gives 3 * 50 / 10 =
                            // 15, so the bar shows 65; a total of 0 keeps it at 50.
                            percent = (int) (self.syncState.done * 50d / self.syncState.total);
                        }
                        // 后一半进度
                        int fullProgress = 50 + percent;
                        self.progressSync.setProgress(fullProgress);
                        self.tvSyncStatus.setText(String.format("正在同步文章内容: %s (%d/%d)", self.syncState.label, self.syncState.done, self.syncState.total));
                    }
                }
                break;
            }
            case 1: {
                ProfileFragment self = fragment;
                // The result is shown if the finished flag is already set; otherwise
                // animateFloatingToStatus runs with true. Either way the refresh spinner starts
                // before startDataLoad.
                if (self.syncFinished) {
                    self.showSyncResult();
                } else {
                    ProfileFragment.animateFloatingToStatus(self, true);
                }
                // 刷新数据
                self.swipeRefresh.setRefreshing(true);
                self.startDataLoad();
                // 发送广播
                Intent broadcast = new Intent(ProfileFragment.ALL_SYNC_OVER_ACTION);
                SystemUtils.sendAppBroadcast(broadcast);
                break;
            }
            default: {
                // 悬浮条缩放到图标位置的动画
                try {
                    ProfileFragment self = fragment;
                    // 获取悬浮条窗口坐标
                    int[] floatingPos = new int[2];
                    // Both views are measured in window coordinates, so their positions can be
                    // compared directly.
                    self.llSyncStatusFloating.getLocationInWindow(floatingPos);
                    int floatingWidth = self.llSyncStatusFloating.getWidth();
                    int floatingHeight = self.llSyncStatusFloating.getHeight();
                    // 获取图标窗口坐标
                    int[] iconPos = new int[2];
                    self.ivSyncStatus.getLocationInWindow(iconPos);
                    int iconWidth = self.ivSyncStatus.getWidth();
                    int iconHeight = self.ivSyncStatus.getHeight();
                    // 获取悬浮条快照
                    Bitmap bitmap = null;
                    View view = self.llSyncStatusFloating;
                    if (view != null) {
                        // The bar is drawn into an ARGB_8888 bitmap of its current size. A zero
                        // width or height makes createBitmap throw IllegalArgumentException, which
                        // the catch below turns into restoring the bar.
                        bitmap = Bitmap.createBitmap(
                                view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        view.draw(canvas);
                    }
                    if (bitmap == null) {
                        self.llSyncStatusFloating.setAlpha(1);
                        self.ivSyncStatus.setVisibility(View.INVISIBLE);
                        self.syncFinished = false;
                    } else {
                        // 隐藏悬浮条
                        self.llSyncStatusFloating.setVisibility(View.INVISIBLE);
                        Activity activity = self.getActivity();
                        if (activity != null) {
                            // The snapshot is added last to the window's decor FrameLayout so it
                            // draws over the page, and is recorded in snapshotView and
                            // snapshotShown on the fragment.
                            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
                            self.snapshotView = new ImageView(activity);
                            self.snapshotView.setImageBitmap(bitmap);
                            // 快照位置（悬浮条位置）
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                    floatingWidth, floatingHeight);
                            // Window coordinates work as margins because the decor view starts at
                            // the window origin.
                            layoutParams.leftMargin = floatingPos[0];
                            layoutParams.topMargin = floatingPos[1];
                            self.snapshotView.setLayoutParams(layoutParams);
                            decorView.addView(self.snapshotView);
                            self.snapshotShown = true;
                            // 图标相对于悬浮条的缩放比例
                            float scale = Math.min((float) iconWidth / floatingWidth, (float) iconHeight / floatingHeight);
                            // 图标中心相对于悬浮条中心的偏移
                            float targetX = iconWidth / 2f + iconPos[0] - (floatingWidth / 2f + floatingPos[0]);
                            // scale is the smaller of the width and height ratios, so the shrunken
                            // bar fits inside the icon: a 600x120 bar and a 60x60 icon give
                            // min(0.1, 0.5) = 0.1. Scaling uses the default pivot at the view
                            // centre, so the translation moves centre onto centre. A bar at x 100
                            // with width 600 is centred at 400 and an icon at x 650 with width 60
                            // at 680, so targetX is 280.
                            float targetY = iconHeight / 2f + iconPos[1] - (floatingHeight / 2f + floatingPos[1]);
                            // 动画开始时快照缩小并位于图标处
                            self.snapshotView.setScaleX(scale);
                            self.snapshotView.setScaleY(scale);
                            self.snapshotView.setTranslationX(targetX);
                            self.snapshotView.setTranslationY(targetY);
                            self.snapshotView.setAlpha(0.5f);
                            // The snapshot starts at the icon's spot, half transparent, with the
                            // icon hidden. It then animates over 500 ms to full size and opacity
                            // at the bar's place; the end action is a UiTaskRunnable built with 16
                            // and this task.
                            self.ivSyncStatus.setVisibility(View.INVISIBLE);
                            // 执行快照动画
                            self.snapshotView.animate()
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .translationX(0)
                                    .translationY(0)
                                    .alpha(1)
                                    .setDuration(500)
                                    .withEndAction(new UiTaskRunnable(16, this))
                                    .start();
                        }
                    }
                } catch (Exception e) {
                    // 出错时恢复显示悬浮条并隐藏图标
                    fragment.llSyncStatusFloating.setVisibility(View.VISIBLE);
                    // On any failure the real bar is shown again at full alpha, the icon is hidden
                    // and syncFinished is cleared.
                    fragment.llSyncStatusFloating.setAlpha(1);
                    fragment.ivSyncStatus.setVisibility(View.INVISIBLE);
                    fragment.syncFinished = false;
                }
                break;
            }
        }
    }
}
