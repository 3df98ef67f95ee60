/*
 * Works out whether the soft keyboard is showing by comparing the window's visible bottom edge
 * with the first value seen. When the keyboard is showing and the state or layout bottom has
 * changed, it posts a UI task on the chat list after a 100 ms delay.
 */
package app.ui.misc;

import android.graphics.Rect;
import android.view.View;

import com.obvetro.memoir.ui.GenArticleActivity;

/**
 * 键盘可见性监听器
 */
public final class KeyboardVisibilityListener implements View.OnLayoutChangeListener {

    public final GenArticleActivity activity;
    public final View rootView;
    /**
     * Index 0 holds the first visible bottom, taken as the height with the keyboard hidden. Index
     * 1 holds the first smaller bottom seen after that.
     */
    public final int[] heights;
    public final Rect visibleFrame;
    public boolean keyboardVisible;

    public KeyboardVisibilityListener(GenArticleActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        heights = new int[2];
        visibleFrame = new Rect();
        keyboardVisible = false;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        rootView.getWindowVisibleDisplayFrame(visibleFrame);

        if (heights[0] == 0) {
            heights[0] = visibleFrame.bottom;
        } else if (heights[1] == 0 && visibleFrame.bottom < heights[0]) {
            heights[1] = visibleFrame.bottom;
        }

        boolean wasKeyboardVisible = keyboardVisible;
        // For example, with a first bottom of 2000, a later 1200 marks the keyboard visible and a
        // return to 2000 hides it. A value above 2000 leaves the flag unchanged.
        if (visibleFrame.bottom == heights[0]) {
            keyboardVisible = false;
        } else if (visibleFrame.bottom < heights[0]) {
            keyboardVisible = true;
        }

        if (wasKeyboardVisible != keyboardVisible || bottom != oldBottom) {
            if (keyboardVisible) {
                GenArticleActivity activity = this.activity;
                activity.chatRecyclerView.postDelayed(new UiTaskRunnable(8, this), 100L);
            }
        }
    }
}
