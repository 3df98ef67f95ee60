/*
 * Caches the title and subtitle text views of one filing row, looked up once by id in the
 * constructor. Both row layouts used by FilingInfoAdapter must contain tv_title and tv_subTitle.
 */
package app.ui.misc;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

public final class PutOnFileViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;

    public PutOnFileViewHolder(View view) {
        super(view);
        this.titleView = (TextView) view.findViewById(R.id.tv_title);
        this.subtitleView = (TextView) view.findViewById(R.id.tv_subTitle);
    }
}
