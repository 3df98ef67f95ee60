/*
 * Holds the views of one image cell in the article preview list, found by id once when the holder
 * is created. It also keeps the ArticlePreviewAdapter that built it, so code holding the holder
 * can reach that adapter.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.memoir.R;
import com.obvetro.widget.CircleProgress;
import com.obvetro.widget.RLRoundCorner;

public final class ImageGridViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final CircleProgress progressView;
    public final View failView;
    public final TextView descriptionView;
    public final RLRoundCorner containerView;
    public final ArticlePreviewAdapter adapter;

    public ImageGridViewHolder(ArticlePreviewAdapter adapter, View convertView) {
        super(convertView);
        this.adapter = adapter;
        imageView = (ImageView) convertView.findViewById(R.id.iv_image);
        // progressView and containerView are cast to these widget classes, so the layout must use
        // those classes for these ids.
        progressView = (CircleProgress) convertView.findViewById(R.id.circle_progress);
        failView = convertView.findViewById(R.id.layout_load_fail);
        descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
        containerView = (RLRoundCorner) convertView.findViewById(R.id.rl_imgContainer);
    }
}
