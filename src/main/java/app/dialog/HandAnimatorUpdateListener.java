/*
 * Drives the guide hand in MultiSelectDialog along an L-shaped path and selects the album items it
 * passes over. Each animated value is a distance along the path: first right from startX, then
 * down from startY. Progress is kept in owner.progress. While the owner's selection tracker is
 * set, each new item under the hand is clicked, together with any unselected items skipped since
 * the last one added.
 */
package app.dialog;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.ui.AlbumActivity;

import app.ui.misc.AlbumViewHolder;
import app.ui.misc.LayoutListener;
import app.ui.misc.MiscUtils;

import java.util.List;

public final class HandAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final MultiSelectDialog owner;
    public final ImageView handView;
    public final float thresholdX;
    public final float startX;
    public final float startY;
    public final float endY;
    public final float endX;

    public HandAnimatorUpdateListener(MultiSelectDialog owner, ImageView handView, float thresholdX, float startX, float startY, float endY, float endX) {
        this.owner = owner;
        this.handView = handView;
        this.thresholdX = thresholdX;
        this.startX = startX;
        this.startY = startY;
        this.endY = endY;
        this.endX = endX;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        float location = (float) valueAnimator.getAnimatedValue();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) handView.getLayoutParams();
        // Values below owner.progress are ignored, so the hand never moves backward unless
        // progress is lowered.
        if (location >= owner.progress) {
            // first move right, then move down
            if (location < thresholdX) {
                lp.leftMargin = (int) (startX + location);
                lp.topMargin = (int) startY;
            } else if (location <= endY) {
                lp.leftMargin = (int) endX;
                lp.topMargin = (int) (startY + location - thresholdX);
            }
            // Values above endY change nothing, so the hand holds at the end for that part of the
            // animator's range.
            if (location <= endY) {
                owner.progress = location;
                handView.setLayoutParams(lp);
                // Hit-testing starts only once the hand is right of startX. The lookup subtracts
                // the second entry of the tracker's int array from y.
                if (owner.selectionTracker != null && lp.leftMargin > startX) {
                    View child = ((AlbumActivity) ((LayoutListener) owner.selectionTracker.d).owner).recyclerView.findChildViewUnder(lp.leftMargin, lp.topMargin - ((int[]) owner.selectionTracker.c)[1]);
                    if (child != null) {
                        int itemPosition = ((AlbumActivity) ((LayoutListener) owner.selectionTracker.d).owner).recyclerView.getChildAdapterPosition(child);
                        // A position already in the tracker's list is skipped, so each item is
                        // clicked at most once.
                        if (itemPosition != -1 && !((List) owner.selectionTracker.b).contains(itemPosition)) {
                            AlbumViewHolder holder = (AlbumViewHolder) ((AlbumActivity) ((LayoutListener) owner.selectionTracker.d).owner).recyclerView.findViewHolderForAdapterPosition(itemPosition);
                            if (holder != null) {
                                int lastIdx = -1;
                                if (((List) owner.selectionTracker.b).size() > 0) {
                                    // Reads the last position added before this one, or keeps -1
                                    // for an empty list.
                                    lastIdx = (Integer) MiscUtils.getFromEnd((List) owner.selectionTracker.b, 1);
                                }
                                ((List) owner.selectionTracker.b).add(itemPosition);
                                if (lastIdx >= 0) {
                                    // Fills gaps going forward: with last position 3 and a hit at
                                    // 7, positions 4, 5 and 6 are added and clicked before 7, but
                                    // only those with a bound view holder. A hit below lastIdx
                                    // fills nothing.
                                    for (int i = lastIdx + 1; i < itemPosition; i++) {
                                        if (itemPosition != -1 && !((List) owner.selectionTracker.b).contains(i)) {
                                            AlbumViewHolder mHolder = (AlbumViewHolder) ((AlbumActivity) ((LayoutListener) owner.selectionTracker.d).owner).recyclerView.findViewHolderForAdapterPosition(i);
                                            if (mHolder != null) {
                                                ((List) owner.selectionTracker.b).add(i);
                                                mHolder.selectLayout.performClick();
                                            }
                                        }
                                    }
                                }
                                // The hit item itself is clicked last; it was already added to the
                                // list above.
                                holder.selectLayout.performClick();
                            }
                        }
                    }
                }
            }
        }
    }

}
