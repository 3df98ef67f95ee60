/*
 * Drives the album's fast-scroll handle from touch. The handle follows the finger, the
 * RecyclerView moves to the matching fraction of its content, and the date indicator is refreshed
 * on each step. It shares state with AlbumActivity: a VelocityTracker obtained lazily, the
 * isScrolling and isSelectMode flags, and handler messages 0 and 3, which are cancelled on touch
 * down and scheduled again on release.
 */
package app.ui.misc;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.obvetro.memoir.ui.AlbumActivity;

import java.util.ArrayList;

public final class AlbumScrollbarTouchListener implements View.OnTouchListener {
    public final AlbumActivity activity;
    /**
     * Finger raw Y and handle Y are captured on ACTION_DOWN; each move places the handle at that
     * start position plus the finger's travel since then.
     */
    public float startRawY;
    public float startViewY;

    public AlbumScrollbarTouchListener(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Release recycles and clears the tracker, so the first event of the next gesture obtains
        // a fresh one.
        if (activity.velocityTracker == null) {
            activity.velocityTracker = VelocityTracker.obtain();
        }
        activity.velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startRawY = event.getRawY();
                startViewY = activity.fastScrollerHandle.getY();
                // Messages 0 and 3 are cancelled so nothing scheduled by an earlier release acts
                // while the handle is being dragged.
                activity.handler.removeMessages(0);
                activity.handler.removeMessages(3);
                activity.isScrolling = true;
                AlbumActivity.showFastScroller(activity);
                activity.multiLayout.setVisibility(View.GONE);
                activity.selectCountView.setVisibility(View.GONE);
                activity.dateIndicator.setVisibility(View.VISIBLE);
                activity.pbProgressCustom.setVisibility(View.GONE);
                activity.updateDateIndicator();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dy = event.getRawY() - startRawY;
                float newY = startViewY + dy;

                // 限制在 RecyclerView 范围内
                float minY = 0;
                // The handle's top may range from 0 to the list height minus the handle height,
                // which keeps the whole handle inside the list.
                float maxY = activity.recyclerView.getHeight() - activity.fastScrollerHandle.getHeight();
                newY = Math.max(minY, Math.min(newY, maxY));
                activity.fastScrollerHandle.setY(newY);

                // The 1000 ms unit gives the velocity in pixels per second.
                activity.velocityTracker.computeCurrentVelocity(1000);
                activity.touchY = Math.abs(activity.velocityTracker.getYVelocity());

                // isSelectMode turns on when the drag speed exceeds the scroll range divided by
                // one percent of the item count. For example, 500 items give a step of 5, and a
                // 50000 px range then gives a threshold of 10000 px/s. With no items the step is
                // 0, the threshold becomes infinite or NaN, and the flag stays false.
                float step = (activity.mediaItems.size() * 1f / 100);
                float distance = activity.recyclerView.computeVerticalScrollRange() * 1f / step;

                activity.isSelectMode = activity.touchY > distance;

                // 监听 Handle 位置，滚动 RecyclerView
                if (activity.mediaItems != null && !activity.mediaItems.isEmpty() && activity.recyclerView != null) {
                    // 计算 newY 在 RecyclerView 高度中的占比
                    float fraction = newY / maxY;
                    // The handle's fraction of its travel picks the target item, clamped to a
                    // valid index; for example, 0.5 of 1000 items is index 500.
                    int targetIndex = (int) (fraction * activity.mediaItems.size());
                    // 限制索引范围
                    targetIndex = Math.max(0, Math.min(targetIndex, activity.mediaItems.size() - 1));

                    // 计算 RecyclerView 的总高度和当前滚动偏移
                    int recyclerViewHeight = activity.recyclerView.computeVerticalScrollRange();
                    int currentOffset = activity.recyclerView.computeVerticalScrollOffset();

                    // 计算目标滚动位置
                    int targetOffset = (int) (fraction * recyclerViewHeight);
                    int scrollDiff = targetOffset - currentOffset;

                    // Gaps over 20000 px are jumped by item index through the grid layout manager
                    // instead of scrolling pixel by pixel; shorter gaps scroll by the exact pixel
                    // difference.
                    if (Math.abs(scrollDiff) > 20000) {
                        // 大偏移量直接定位
                        androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = activity.recyclerView.getLayoutManager();
                        if (layoutManager instanceof GridLayoutManager) {
                            ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(targetIndex, 0);
                        }
                    } else {
                        // 小偏移量直接滚动
                        activity.recyclerView.scrollBy(0, scrollDiff);
                    }
                }
                activity.updateDateIndicator();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                activity.isSelectMode = false;
                activity.isScrolling = false;
                // Message 3 fires 200 ms after release. Message 0 is removed and then sent again,
                // so a single copy fires 3 s after this release.
                activity.handler.sendEmptyMessageDelayed(3, 200L);
                activity.handler.removeMessages(0);
                activity.handler.sendEmptyMessageDelayed(0, 3000L);
                activity.dateIndicator.setVisibility(View.GONE);
                activity.multiLayout.setVisibility(View.VISIBLE);
                // The count badge returns only when something is selected, and the progress view
                // only while isFirstLoad is set.
                activity.selectCountView.setVisibility(activity.SELECTION_MEDIAS.size() > 0 ? View.VISIBLE : View.GONE);
                activity.pbProgressCustom.setVisibility(activity.isFirstLoad ? View.VISIBLE : View.GONE);
                if (activity.velocityTracker != null) {
                    activity.velocityTracker.clear();
                    activity.velocityTracker.recycle();
                    activity.velocityTracker = null;
                }
                return true;
            }
            default:
                // Other actions are not consumed, though the velocity tracker above still received
                // them.
                return false;
        }
    }
}
