/*
 * Holds the four views of one album grid cell, looked up once by id from the item layout so that
 * binding does not search the view tree again.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;

public final class AlbumViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    /**
     * Both are reshaped and filled by AlbumAdapter on every bind.
     */
    public final TextView selectText, durationText;
    public final RelativeLayout selectLayout;

    public AlbumViewHolder(View view) {
        super(view);
        this.thumbnail = (ImageView) view.findViewById(R.id.iv_thumb);
        this.durationText = (TextView) view.findViewById(R.id.tv_dur);
        this.selectText = (TextView) view.findViewById(R.id.tv_select);
        this.selectLayout = (RelativeLayout) view.findViewById(R.id.rl_select);
    }
}
