/*
 * Lists the home fragment's hot topics, one icon-and-title row per MediaEntry in hotTopics. The
 * title's color state list is built once per holder in onCreateViewHolder. The title, text size,
 * icon drawable and click listener are set on each bind from the entry's name and type.
 */
package app.ui.misc;

import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;

public final class HotTopicAdapter extends RecyclerView.Adapter {
    public final HomeFragment fragment;

    public HotTopicAdapter(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return fragment.hotTopics.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.recycler_hot_topic_item, parent, false);
        IconTitleViewHolder vh = new IconTitleViewHolder(view);
        ColorStateList colorStateList = ViewUtils.createColorStateList(0xFF666666, 0xffffff, android.R.attr.state_pressed);
        vh.titleView.setTextColor(colorStateList);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IconTitleViewHolder vh = (IconTitleViewHolder) holder;
        MediaEntry info = (MediaEntry) fragment.hotTopics.get(position);
        vh.titleView.setText(info.name);
        ViewUtils.setTextSizeScaled(vh.titleView, 2.6f);
        StateListDrawable sld = ViewUtils.createStateDrawable(10, info.type);
        vh.iconView.setImageDrawable(sld);
        // A new HomeOutlineClickListener is attached on every bind, and it receives only the
        // adapter, not the position.
        vh.itemView.setOnClickListener(new HomeOutlineClickListener(this));
    }
}
