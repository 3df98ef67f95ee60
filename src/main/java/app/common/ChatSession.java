/*
 * Captures the first child of the activity's content frame and its layout params, and registers a
 * LayoutChangeListener holding this instance.
 */
package app.common;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import listeners.LayoutChangeListener;

public final class ChatSession {
    public final View contentView;
    public int offset;
    public final FrameLayout.LayoutParams contentParams;

    public ChatSession(Activity activity) {

        // Needs the content frame to have a child already, so construct after setContentView.
        contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(5, this));
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }
}
