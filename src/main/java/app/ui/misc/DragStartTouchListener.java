package app.ui.misc;

import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

/**
 * Starts a drag as soon as a finger touches the handle, without waiting for a long press.
 */
public final class DragStartTouchListener implements View.OnTouchListener {
    public final ArticleItemHolder helper;

    public DragStartTouchListener(ArticleItemHolder articleItemHolder) {
        this.helper = articleItemHolder;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ArticleItemHolder articleItemHolder = this.helper;
        articleItemHolder.getClass();
        if (motionEvent.getAction() == 0) {
            androidx.recyclerview.widget.a0_2 touchHelper = articleItemHolder.adapter.owner.touchHelper;
            androidx.recyclerview.widget.x_2 callback = touchHelper.m;
            RecyclerView recyclerView = touchHelper.r;
            int movementFlags = callback.f(articleItemHolder);
            WeakHashMap viewMap = d0.y0_2.a;
            // drag flags occupy the third byte of the movement flags
            if ((androidx.recyclerview.widget.x_2.d(movementFlags, d0.j0_2.d(recyclerView)) & 0xff0000) == 0) {
                Log.e("ItemTouchHelper", "Start drag has been called but dragging is not enabled");
            } else if (articleItemHolder.a.getParent() != touchHelper.r) {
                Log.e("ItemTouchHelper", "Start drag has been called with a view holder which is not a child of the RecyclerView which is controlled by this ItemTouchHelper.");
            } else {
                // A leftover tracker is recycled before a new one is obtained, so only one is held
                // at a time.
                VelocityTracker velocityTracker = touchHelper.t;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                touchHelper.t = VelocityTracker.obtain();
                touchHelper.i = 0.0f;
                touchHelper.h = 0.0f;
                // Mode 2 is the drag action state.
                touchHelper.s(articleItemHolder, 2);
            }
        }
        // Returns false so the touch still reaches the view.
        return false;
    }
}
