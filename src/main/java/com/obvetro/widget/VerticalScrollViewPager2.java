/*
 * A ViewPager that settles each gesture's direction on the first move where the horizontal and
 * vertical distances differ. Horizontal gestures are intercepted from children and ancestors may
 * take them; vertical ones are left to children and kept from ancestors. downX, downY,
 * directionLocked and horizontalScroll carry that decision to onTouchEvent and reset on each new
 * down.
 */
package com.obvetro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class VerticalScrollViewPager2 extends ViewPager {

    public float downX;
    public float downY;
    public boolean directionLocked = false;
    public boolean horizontalScroll = false;
    public VerticalScrollViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                directionLocked = false;
                horizontalScroll = false;
                // Ancestors are blocked from the start, so the pager gets to see the first moves
                // before anything else can claim the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);  // true表示拦截，不允许父类拦截
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!directionLocked) {
                    // For example, a down at (100, 100) and a move to (130, 110) give dx 30 and dy
                    // 10, so the gesture locks horizontal. Equal distances, such as a move with no
                    // change, leave it undecided and fall through to super.
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    if (dx > dy) {
                        directionLocked = true;
                        horizontalScroll = true;
                        getParent().requestDisallowInterceptTouchEvent(false); // 水平滑动，不拦截，允许父类拦截
                        return true;  // 水平滑动，拦截
                    } else if (dy > dx) {
                        directionLocked = true;
                        horizontalScroll = false;
                        getParent().requestDisallowInterceptTouchEvent(true); // 垂直滑动，拦截，不允许父类拦截
                        return false;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            // Clearing the lock and releasing ancestors at gesture end makes the next down start
            // fresh.
            case MotionEvent.ACTION_UP:
                directionLocked = false;
                horizontalScroll = false;
                getParent().requestDisallowInterceptTouchEvent(false); // 不拦截，允许父类拦截
                break;
        }
        return super.onInterceptTouchEvent(event);    // 其他所有情况，都调用super处理
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A down that reaches the pager itself was taken by no child, so the pager handles that
        // whole gesture. Otherwise it consumes nothing unless the gesture was locked horizontal,
        // so vertical or undecided touches pass to other handlers.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            horizontalScroll = true;
        }
        if (!horizontalScroll) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
