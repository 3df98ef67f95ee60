/*
 * Holds the views of one video row in the article preview list: a rounded container, the
 * thumbnail, a circular progress indicator, a load-failure layout and a description. All of them
 * are looked up once from the inflated row view, so binding code can reach them without repeated
 * findViewById calls.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.widget.CircleProgress;
import com.obvetro.widget.RLRoundCorner;

public final class VideoViewHolder extends RecyclerView.ViewHolder {
    public final ArticlePreviewAdapter adapter;
    public final RLRoundCorner videoContainer;
    public final ImageView thumbnail;
    public final CircleProgress progress;
    public final View loadFailView;
    public final TextView description;

    public VideoViewHolder(ArticlePreviewAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        videoContainer = (RLRoundCorner)view.findViewById(R.id.rl_video_container);
        thumbnail = (ImageView)view.findViewById(R.id.iv_video_thumbnail);
        progress = (CircleProgress)view.findViewById(R.id.circle_progress);
        loadFailView = view.findViewById(R.id.layout_load_fail);
        // The play button is looked up but kept only in a local variable, so nothing outside the
        // constructor can reach it through this holder.
        ImageView playButton = (ImageView)view.findViewById(R.id.iv_play_button);
        description = (TextView)view.findViewById(R.id.tv_description);
    }
}
