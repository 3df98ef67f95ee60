/*
 * Holds one thumbnail row and caches the ImageView with id iv from its item layout.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;

import com.obvetro.memoir.R;

public final class ThumbnailViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final ImageView thumbnail;

    public ThumbnailViewHolder(View view) {
        super(view);
        thumbnail = view.findViewById(R.id.iv);
    }
}
