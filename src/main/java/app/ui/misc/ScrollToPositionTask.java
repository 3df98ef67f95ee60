/*
 * A one-shot layout listener: on the first layout change it unregisters itself and scrolls the
 * activity's list to the stored position.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.GenArticleActivity;

/**
 * 新消息布局完成后再滚动一次到指定位置，只执行一次。
 */
public final class ScrollToPositionTask implements View.OnLayoutChangeListener {
    public final GenArticleActivity activity;
    public final int position;

    public ScrollToPositionTask(GenArticleActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.removeOnLayoutChangeListener(this);
        // The bound check skips the scroll if messages has shrunk below the position since the
        // listener was added.
        if (position < activity.messages.size()) {
            activity.layoutManager.scrollToPosition(position);
        }
    }
}
