/*
 * A click listener whose onClick does nothing when the view is tapped.
 */
package app.ui.misc;

import android.view.View;

/**
 * 空点击监听器
 */
public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
