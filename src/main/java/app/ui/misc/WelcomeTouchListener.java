/*
 * Pauses the welcome screen's automatic paging while the user touches the pager list. On release
 * it resumes paging by rescheduling message 0 on the activity's handler two seconds later.
 */
package app.ui.misc;

import android.os.Handler;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.ui.WelcomeActivity;

public final class WelcomeTouchListener implements androidx.recyclerview.widget.RecyclerView.OnItemTouchListener {
    public final WelcomeActivity activity;

    @Override
    public final void onRequestDisallowInterceptTouchEvent(boolean z) {
    }

    @Override
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }

    public WelcomeTouchListener(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        WelcomeActivity welcomeActivity = this.activity;
        if (action == 0) {
            // a touch stops the automatic page switching
            ViewUtils.logEvent(33, "user_stop_autoplay:page_" + welcomeActivity.currentPage);
            welcomeActivity.finished = false;
            Handler handler = welcomeActivity.handler;
            if (handler != null) {
                handler.removeMessages(0);
            }
        } else if (motionEvent.getAction() == 1) {
            Handler handler2 = welcomeActivity.handler;
            if (handler2 != null) {
                // Any pending message 0 was removed on touch down, so each release starts a fresh
                // 2000 ms delay.
                handler2.sendEmptyMessageDelayed(0, 2000L);
            }
        }
        // Never intercepts, so the RecyclerView still receives the gesture and scrolls normally.
        return false;
    }
}
