/*
 * RecyclerView that sets its parent's touch interception once per gesture, while still returning
 * RecyclerView's own intercept result. xDown and yDown hold the down point, and mIsDealt marks
 * that the current gesture has been decided. Down, up and cancel all clear that flag, and up and
 * cancel also let the parent intercept again.
 */
package com.obvetro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 解决 RecyclerView 嵌套滑动冲突
 * <p>
 * 每次手势只判定一次方向：水平滑动或自身无法竖直滚动时交给父布局处理，
 * 竖直滑动且自身可滚动时请求父布局不拦截。
 */
public class NestedScrollRecyclerView extends RecyclerView {

    public float xDown, yDown;

    /**
     * True after the first move of a gesture has set the parent's interception; later moves in
     * that gesture change nothing.
     */
    public boolean mIsDealt = false;

    public NestedScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = ev.getX();
                yDown = ev.getY();
                // 记录按下位置，重新判定方向
                mIsDealt = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsDealt = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsDealt) {
                    // 水平滑动时交给父布局拦截
                    if (Math.abs(ev.getX() - xDown) > Math.abs(ev.getY() - yDown)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (Math.abs(ev.getY() - yDown) > Math.abs(ev.getX() - xDown)) {
                        // The check is only whether either direction can scroll, not which way the
                        // swipe goes; -1 asks about scrolling up and 1 about scrolling down.
                        boolean canScrollVertically = this.canScrollVertically(-1);
                        boolean canScrollVertically1 = this.canScrollVertically(1);

                        if (!canScrollVertically && !canScrollVertically1) {
                            // 不可滑动，请求外层布局响应滚动事件
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    mIsDealt = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsDealt = false;
                // Restores the parent's interception so the next gesture starts fresh.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    /**
     * Passes defStyle through unchanged.
     */
    public NestedScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
