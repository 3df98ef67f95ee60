package app.ui.misc;

import android.view.View;

/**
 * Click listener that shows or hides the content, detail and expand views of the adapter's
 * activity together.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final AlbumPreviewAdapter holder;

    public ToggleClickListener(AlbumPreviewAdapter holder2) {
        holder = holder2;
    }

    @Override
    public void onClick(View view) {
        // Only contentView is checked; the other two views are forced to match it, so they never
        // drift out of step.
        if (holder.activity.contentView.getVisibility() == 0) {
            holder.activity.contentView.setVisibility(8);
            holder.activity.detailView.setVisibility(8);
            holder.activity.expandView.setVisibility(8);
            return;
        }
        holder.activity.contentView.setVisibility(0);
        holder.activity.detailView.setVisibility(0);
        holder.activity.expandView.setVisibility(0);
    }
}
