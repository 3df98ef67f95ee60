/*
 * Pages through items one view width apiece and keeps the horizontal position in its own scrollX
 * field. The number of pages is the size of titles. onInterceptTouchEvent takes a gesture only
 * when it is mostly horizontal, passes touchSlop, no child under the finger can scroll that way,
 * and the slider itself has room in that direction. onTouchEvent then moves scrollX with the
 * finger. On release it picks the page before or after selectedItem from the fling speed or the
 * swipe length, and starts a Scroller through animateToItem. computeScroll steps scrollX along
 * that Scroller and moves currentItem only when scrollX lands exactly on a page boundary.
 */
package com.obvetro.widget.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.appcompat.app.f_2;

import app.gesture.ViewGestureListener;

import java.util.ArrayList;
import java.util.List;

import tabs.ArticleListItemClickListener;
import tabs.ArticleListViewHolder;

public class Slider extends RelativeLayout {

    /**
     * Width at the last layout; when the width changes, onLayout recomputes scrollX from
     * currentItem.
     */
    public int lastWidth = 0;

    public float pressX;
    public float pressY;

    /**
     * Page index that is changed only when scrollX sits exactly on a multiple of the width, or by
     * setCurrentItem.
     */
    public int currentItem;
    /**
     * Target page of the latest snap; the next release decides its move starting from this value.
     */
    public int selectedItem;

    public VelocityTracker velocityTracker;
    /**
     * Horizontal distance from the ACTION_DOWN point to the ACTION_UP point; positive means the
     * finger moved right.
     */
    public float swipeDistance;

    public Scroller scroller;
    // Horizontal drag
    public int scrollX = 0;
    public float lastTouchX;
    /**
     * Offsets from downX and downY, recomputed on each move seen by onInterceptTouchEvent.
     */
    public float deltaX, deltaY;
    public float downX;
    public float downY;
    public final int touchSlop;
    public boolean dragging = false;

    public f_2 scrollHandler;
    public final GestureDetector gestureDetector;

    @SuppressWarnings("unchecked")
    public List titles = new ArrayList<>();

    /**
     * When true, the next ACTION_UP skips snapping and then clears the flag.
     */
    public boolean suppressSnap = false;

    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ViewGestureListener(this, 4));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Hit-tests the children from the topmost one down, turning x and y into each child's
     * coordinates with the parent's scroll added. It returns true as soon as a view under the
     * point can scroll against dx. The top call passes checkV false so the slider itself is not
     * counted.
     */
    public static boolean canViewScroll(View v, boolean checkV, float dx, float x, float y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                float left = scrollX + x;
                if (left < child.getLeft() || left >= child.getRight()) {
                    continue;
                }
                float top = scrollY + y;
                if (top < child.getTop() || top >= child.getBottom()) {
                    continue;
                }

                if (canViewScroll(child, true, dx, left - child.getLeft(), top - child.getTop())) {
                    return true;
                }
            }
        }

        return checkV && v.canScrollHorizontally((int) -dx);
    }

    /**
     * Animate to specific selection
     */
    public final void animateToItem(int selectedItem) {
        // Cancels any animation still running and scrolls from scrollX to the page's left edge
        // over 100 ms. For example, at width 1080 and scrollX 500, item 1 gives dx 580. The item
        // is not clamped.
        this.selectedItem = selectedItem;
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }

        scroller = new Scroller(getContext());
        scroller.startScroll(scrollX, 0, getWidth() * selectedItem - this.scrollX, 0, 100);
        invalidate();
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        // Bounds come from scrollX and titles, not from the View's own scroll. With 3 titles and
        // width 1080, rightward scrolling is allowed while scrollX is below 2160; empty titles
        // never allow it.
        if (direction < 0) {
            return scrollX > 0;
        }

        if (direction > 0) {
            final int itemCount = titles.size() - 1;
            return scrollX < itemCount * getWidth();
        }
        return false;
    }

    @Override
    public final void computeScroll() {
        // Created lazily; each animation step sends it an empty message 50 ms later.
        if(scrollHandler == null) {
            scrollHandler = new f_2(this, 0);
        }
        if (scroller != null) {
            if (scroller.computeScrollOffset()) {
                // Reads the page index from scrollX before this step's update; currentItem only
                // follows an exact boundary hit.
                int tempCurrentItem = (int) (scrollX * 1.0f / getWidth());

                if (tempCurrentItem > currentItem && scrollX * 1.0f == getWidth() * tempCurrentItem) {
                    currentItem = tempCurrentItem;
                }
                if (tempCurrentItem < currentItem && scrollX * 1.0f == getWidth() * tempCurrentItem) {
                    currentItem = tempCurrentItem;
                }

                scrollX = scroller.getCurrX();
                scrollHandler.sendEmptyMessageDelayed(0, 50);
            } else {

                // Once the Scroller is done, scrollX snaps to its final position; setting scroller
                // to null makes later calls do nothing until the next animateToItem.
                scrollX = scroller.getFinalX();
                int tempCurrentItem = (int) (scrollX * 1.0f / getWidth());

                if (scrollX * 1.0f == getWidth() * tempCurrentItem && currentItem != tempCurrentItem) {
                    currentItem = tempCurrentItem;
                }

                scroller = null;
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public ArticleListItemClickListener getListener() {
        return null;
    }

    @SuppressWarnings({"unchecked"})
    public List<String> getTitles() {
        return titles;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // Obtained lazily and shared with onTouchEvent, which recycles it on ACTION_UP.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                gestureDetector.onTouchEvent(event);
                downX = x;
                downY = y;
                pressX = x;
                lastTouchX = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = x - downX;
                deltaY = y - downY;
                // Uses the down position so the hit test looks at the view that was first touched.
                final boolean scroll = canViewScroll(this, false, deltaX, downX, downY);
                // For example, deltaX -40 (finger moving left) with slop 16 asks
                // canScrollHorizontally(40), that is, whether there is room toward later pages.
                dragging = (Math.abs(deltaX) > Math.abs(deltaY) && Math.abs(deltaX) > touchSlop && !scroll && canScrollHorizontally((int) -deltaX));
                break;
        }

        return dragging;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (lastWidth != getWidth()) {
            lastWidth = getWidth();
            // Keeps the same page after a resize. For example, currentItem 2 at a new width of
            // 1920 gives scrollX 3840.
            scrollX = getWidth() * currentItem;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Always returns true so that this view gets the rest of the gesture.
        super.onTouchEvent(event);
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressX = event.getX();
                lastTouchX = event.getX();
                pressY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                // Positive when the finger moves left, which moves toward later pages. At the
                // first or last page, a step outward is set to 0.
                float deltaX = lastTouchX - x;
                int itemCount = titles.size();

                if ((scrollX >= (itemCount - 1) * getWidth() && deltaX > 0) || (scrollX <= 0 && deltaX < 0)) {
                    deltaX = 0;
                }
                // A previous x of exactly 0 counts as no sample, so that step is dropped.
                if (lastTouchX != 0) {
                    // The compound assignment truncates to int, so a step smaller than 1px in
                    // magnitude does not move scrollX.
                    scrollX += deltaX;
                }
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_UP:
                swipeDistance = event.getX() - pressX;
                velocityTracker.addMovement(event);
                // Velocity is in pixels per second, which is the unit the 300 threshold below
                // uses.
                velocityTracker.computeCurrentVelocity(1000);
                int xVelocity = (int) velocityTracker.getXVelocity();
                if (!suppressSnap) {
                    int selectedItem = this.selectedItem;
                    itemCount = titles == null ? 0 : titles.size();
                    // A fling faster than 300 px/s moves one page against the sign of the
                    // velocity; a positive velocity means a rightward fling, which goes to the
                    // previous page. Otherwise the swipe must pass half the width: at width 1080,
                    // a swipe of 600 goes back one page. A release moves at most one page.
                    if (Math.abs(xVelocity) > 300) {
                        if (xVelocity > 0 && selectedItem > 0) {
                            selectedItem--;
                        } else if (xVelocity < 0 && selectedItem < itemCount - 1) {
                            selectedItem++;
                        }
                    } else if (swipeDistance > getWidth() / 2 && selectedItem > 0) {
                        selectedItem--;
                    } else if (swipeDistance < 0 && swipeDistance < -getWidth() / 2 && selectedItem < itemCount - 1) {
                        selectedItem++;
                    }

                    this.selectedItem = selectedItem;
                    animateToItem(selectedItem);
                }

                suppressSnap = false;
                // Recycled so the next gesture gets a fresh tracker.
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }

                float startY = pressY;
                float startX = pressX;
                float endX = event.getX();
                if (Math.abs(startY - event.getY()) > touchSlop) {
                    break;
                }
                if (Math.abs(startX - endX) < touchSlop) {
                    break;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Set current item
     */
    public void setCurrentItem(int currentItem) {
        // Jumps without animating. Before the first layout the width is 0, so scrollX becomes 0,
        // and onLayout fixes it once the width differs from lastWidth.
        scrollX = getWidth() * currentItem;
        this.currentItem = currentItem;
        this.selectedItem = currentItem;
    }

    public void setListener(ArticleListItemClickListener listener) {
    }

    public void setOnClickListener(ArticleListViewHolder listener) {
    }

    public void setTitles(@SuppressWarnings({"unchecked"}) List<String> titles) {
        // The list is kept by reference, so changing it later changes the page count.
        this.titles = titles;
    }
}
