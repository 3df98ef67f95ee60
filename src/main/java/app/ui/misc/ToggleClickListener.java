package app.ui.misc;

import android.view.View;

/**
 * Click listener that shows or hides the top bar, bottom bar and thumbnail strip of the
 * adapter's activity together.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final AlbumPreviewAdapter holder;

    public ToggleClickListener(AlbumPreviewAdapter holder2) {
        holder = holder2;
    }

    @Override
    public void onClick(View view) {
        // Only the top bar is checked; the other two views are forced to match it, so they never
        // drift out of step.
        if (holder.activity.topLayout.getVisibility() == 0) {
            holder.activity.topLayout.setVisibility(8);
            holder.activity.bottomLayout.setVisibility(8);
            holder.activity.thumbRecycler.setVisibility(8);
            return;
        }
        holder.activity.topLayout.setVisibility(0);
        holder.activity.bottomLayout.setVisibility(0);
        holder.activity.thumbRecycler.setVisibility(0);
    }
}
