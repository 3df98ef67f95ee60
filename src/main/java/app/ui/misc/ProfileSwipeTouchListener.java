/*
 * Decides which gesture wins on a profile view inside a swipe-to-refresh layout. Once the finger
 * has moved past an 8 dp slop, a mostly horizontal drag keeps the parent from intercepting and
 * disables refresh, while a mostly vertical drag hands the gesture back and enables refresh again.
 * onTouch returns false in every case, so the view's own touch handling still runs.
 */
package app.ui.misc;

import android.view.MotionEvent;
import android.view.View;

import com.obvetro.memoir.ui.ProfileFragment;

public final class ProfileSwipeTouchListener implements View.OnTouchListener {
    public final ProfileFragment fragment;
    public float downX;
    public float downY;

    public final float touchSlop;

    public ProfileSwipeTouchListener(ProfileFragment fragment) {
        this.fragment = fragment;
        this.downX = 0f;
        this.downY = 0f;
        this.touchSlop = ViewUtils.dpToPx(8f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                this.downY = event.getY();
                // Interception is blocked from the start so the parent cannot claim the gesture
                // before its direction is known.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - this.downX);
                float dy = Math.abs(event.getY() - this.downY);
                // Within the slop nothing changes: where the slop works out to 16 px, a move of 5
                // px across and 3 px down keeps the current state.
                if (dx > this.touchSlop || dy > this.touchSlop) {
                    if (dx > dy) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        this.fragment.swipeRefresh.setEnabled(false);
                    } else {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        this.fragment.swipeRefresh.setEnabled(true);
                    }
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel restores parent interception and refresh for the next gesture.
                v.getParent().requestDisallowInterceptTouchEvent(false);
                this.fragment.swipeRefresh.setEnabled(true);
                return false;
        }
        return false;
    }
}
