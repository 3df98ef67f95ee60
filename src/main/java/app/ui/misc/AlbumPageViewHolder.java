/*
 * Caches the two views of one album preview page, the zoomable picture and the play icon, so that
 * binding a page reads fields instead of searching the view tree every time.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;

import com.obvetro.memoir.R;
import com.obvetro.widget.zoom.PhotoView;

/**
 * Holds one page of the album preview pager: the zoomable picture and the play button shown on
 * videos.
 */
public final class AlbumPageViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final PhotoView photoView;
    public final ImageView playView;

    public AlbumPageViewHolder(View view) {
        super(view);
        this.photoView = (PhotoView) view.findViewById(R.id.photoView);
        // findViewById gives null when the inflated layout lacks an id, and these final fields are
        // never reassigned after construction.
        this.playView = (ImageView) view.findViewById(R.id.iv_play);
    }
}
