/*
 * A RecyclerView that settles on whole pages. onTouchEvent records the finger's last coordinate
 * along the scroll axis and the change per move. When scrolling goes idle, onScrollStateChanged
 * measures the offset with getTotalScroll, picks a page with targetPage, and either smooth-scrolls
 * there or, once aligned, calls updateCurrentItem to record the page and notify pageListener. The
 * layout manager must be a LinearLayoutManager: setLayoutManager reads its orientation into
 * horizontal, and getTotalScroll casts to it. skipSnap set from outside turns the snap off until
 * the next touch down.
 */
package com.obvetro.widget;

import app.ui.misc.AlbumPageListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gesture.ViewGestureListener;

import app.dialog.MarkerType;

public class PageRecyclerViewH extends RecyclerView {
    public boolean horizontal;
    public float lastTouch = -1;
    public float scrollDelta;
    public MarkerType pageListener;
    public boolean edgeCheck = true;
    public boolean skipSnap = false;

    public PageRecyclerViewH(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        _detector = new GestureDetector(context, new ViewGestureListener(this, 2));
    }

    /**
     * Estimates the scrolled distance as if every item had the size of the first visible one: that
     * item's position times its size, plus how far it has moved past the start. For example,
     * position 3, width 1080 and left -200 give 3*1080 + 200 = 3440. Returns 0 when no view exists
     * for that position, as in an empty list.
     */
    private int getTotalScroll() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int totalScroll;
        if (horizontal) {
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
            if (firstVisibleView == null) {
                return 0;
            }
            int left = -1 * firstVisibleView.getLeft();
            int itemPos = firstVisiblePosition * firstVisibleView.getWidth();
            totalScroll = itemPos + left;
        } else {
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
            if (firstVisibleView == null) {
                return 0;
            }
            int top = -1 * firstVisibleView.getTop();
            int itemPos = firstVisiblePosition * firstVisibleView.getHeight();
            totalScroll = itemPos + top;
        }
        return totalScroll;
    }

    // Scroll offset of the given list, for callers outside this class.
    public static int totalScrollOf(PageRecyclerViewH view) {
        return view.getTotalScroll();
    }

    /**
     * Current item position of the list.
     */
    public int currentItem = 0;

    /**
     * targetPage gets velocity 0 here, so only the fraction decides: under half a page stays, half
     * or more moves on. With width 1080 and scroll 3440, d/v is about 3.19, so the target is 3,
     * snapAmount is 3240 and scrollBy is -200, which starts a smooth scroll. The idle state that
     * follows, now aligned, gives scrollBy 0 and updates the current item. The snap uses the
     * view's own size, so it matches only when pages fill the view.
     */
    @Override
    public final void onScrollStateChanged(int scrollState) {
        // 0: scroll state idle
        if (scrollState == 0) {
            if (!skipSnap) {
                int currentScroll = getTotalScroll();
                int targetItem = targetPage(0, currentScroll);
                int snapAmount = (horizontal ? getWidth() : getHeight()) * targetItem;
                int scrollBy = snapAmount - currentScroll;
                if (scrollBy != 0) {
                    smoothScrollToPosition(targetItem);
                } else {
                    updateCurrentItem();
                }
            } else {
                updateCurrentItem();
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            skipSnap = false;
        }

        // 1: dragging, 0: idle
        if (e.getAction() == MotionEvent.ACTION_DOWN && getScrollState() == 1) {
            // A down arriving while the state is 1 halts that scroll before the default
            // interception runs.
            stopScroll();
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Sees every event passed to onTouchEvent, before RecyclerView's own handling.
     */
    public final GestureDetector _detector;

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        _detector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                skipSnap = false;
                if (lastTouch == -1) {
                    lastTouch = horizontal ? ev.getX() : ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                lastTouch = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastTouch == -1) {
                    lastTouch = horizontal ? ev.getX() : ev.getY();
                }
                float currentTouch = horizontal ? ev.getX() : ev.getY();
                scrollDelta = currentTouch - lastTouch;
                lastTouch = currentTouch;
                break;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Takes the page from the first completely visible child, falling back to the first visible
     * one when there is none, then
     * notifies the listener. pageListener must be an AlbumPageListener or the cast throws.
     */
    public final void updateCurrentItem() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int itemCount = layoutManager.getItemCount();
            int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = linearLayoutManager.findFirstVisibleItemPosition();
            }
            currentItem = position;
            if (pageListener != null) {
                ((AlbumPageListener) pageListener).onPageSelected(position);
            }
            // edgeCheck is cleared the first time the page reaches the last 10 items while moving
            // with negative delta, or position 2 or lower with positive delta; with 50 items the
            // end point is 40. Nothing in this class sets it back to true.
            if (pageListener != null && edgeCheck) {
                int endPoint = itemCount - 10;
                if (position >= endPoint && scrollDelta < 0) {
                    edgeCheck = false;
                } else if (position <= 2 && scrollDelta > 0) {
                    edgeCheck = false;
                }
            }

        }
    }

    /**
     * pos is the whole page count and r is the leftover fraction. A velocity of at least 1500 in
     * magnitude can shift the result by one page: when negative it moves forward from under half a
     * page, and when non-negative it holds the page from half a page or more. With velocity 0 and
     * r 0.6, the result is pos + 1.
     */
    public final int targetPage(float velocity, int totalScroll) {
        float d = totalScroll * 1.0f;
        float v = (horizontal ? getWidth() : getHeight()) * 1.0f;
        int pos = (int) (d / v);
        float r = d / v - pos;
        if (r < 0.5f) {
            // 当滚动不过半的时候，根据速度判断是否要下一页
            if (velocity < 0 && Math.abs(velocity) >= 1500) {
                // 当前速度大于1500直接下一页
                pos++;
            }
        } else if (r == 1) {
            if (velocity < 0) {
                // 当前已经是下一页
                if (Math.abs(velocity) >= 1500) {
                    // 速度超大，划到下下页
                    pos++;
                }
            } else {
                // 当前已经是上一页
                if (Math.abs(velocity) >= 1500) {
                    // 速度超大，划到上上页
                    pos--;
                }
            }

        } else {
            // 当滚动过半的时候，根据速度判断是否要下一页
            if (!(velocity < 0) && Math.abs(velocity) >= 1500) {
                // 速度不为负且大于1500时停留在当前页
            } else {
                pos++;
            }
        }

        return pos;
    }


    /**
     * Only stores the index; it does not scroll.
     */
    public void setCurrentItem(int index) {
        currentItem = index;
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);
        // Cleared first so a non-linear manager counts as vertical.
        horizontal = false;
        if (layout instanceof LinearLayoutManager) {
            // 0: horizontal orientation
            horizontal = ((LinearLayoutManager) layout).getOrientation() == 0;
        }
    }

    public void setCustomListener(MarkerType listener) {
        this.pageListener = listener;
    }
}
