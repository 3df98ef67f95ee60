/*
 * Undoes the guide demo's selections at each repeat of the hand animation by clicking each
 * selected cell again through the album's own select control, so the grid and the tracker stay in
 * step. The tracker's list b holds adapter positions, and its d is a LayoutListener whose owner is
 * the album.
 */
package androidx.swiperefreshlayout.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.ImageView;

import app.dialog.MultiSelectDialog;
import app.ui.misc.AlbumViewHolder;
import app.ui.misc.LayoutListener;

import com.obvetro.memoir.ui.AlbumActivity;

import java.util.List;

/**
 * Listener of the multi-select guide's hand animation (kind 1): each time the demo starts again,
 * the items it selected on the way are unselected, so every pass starts from a clean grid.
 */
public final class GuideHandAnimatorListener extends AnimatorListenerAdapter {
    public final MultiSelectDialog dialog;
    public final int kind;
    public final ImageView handView;

    public GuideHandAnimatorListener(MultiSelectDialog dialog, int kind, ImageView handView) {
        this.dialog = dialog;
        this.kind = kind;
        this.handView = handView;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (dialog.selectionTracker == null) {
            return;
        }
        List selected = (List) dialog.selectionTracker.b;
        AlbumActivity activity = (AlbumActivity) ((LayoutListener) dialog.selectionTracker.d).owner;
        for (Object position : selected) {
            AlbumViewHolder holder = (AlbumViewHolder) activity.recyclerView.findViewHolderForAdapterPosition((Integer) position);
            // Cells scrolled out of view have no holder and are not clicked, but the clear below
            // still drops their positions.
            if (holder != null) {
                holder.selectLayout.performClick();
            }
        }
        selected.clear();
    }
}
