/*
 * Holds one RecyclerView row's picture and edge views, found once from the row layout so binding
 * code can reuse them without repeated lookups.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;

import com.obvetro.memoir.R;

public final class AlbumPreviewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final ImageView picture;
    public final View edge;

    public AlbumPreviewHolder(View itemView) {
        super(itemView);
        picture = (ImageView)itemView.findViewById(R.id.iv_pic);
        edge = itemView.findViewById(R.id.v_edge);
    }
}
