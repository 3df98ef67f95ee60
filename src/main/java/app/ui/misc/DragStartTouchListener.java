package app.ui.misc;

import android.view.MotionEvent;
import android.view.View;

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
            // ItemTouchHelper checks that dragging is enabled and that the holder is a child of its
            // RecyclerView, then selects it in the drag action state.
            articleItemHolder.adapter.activity.touchHelper.startDrag(articleItemHolder);
        }
        // Returns false so the touch still reaches the view.
        return false;
    }
}
