/*
 * Shows Achievement entries as milestone rows with a title, a description and an icon that
 * reflects completion. items is public and is filled or replaced from outside, and getItemCount
 * reads it directly. Completed entries get a theme-tinted icon with 5dp padding; the others get a
 * gray icon with 6dp padding.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;
import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.List;

public final class MilestoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<Achievement> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View v = StringUtils.inflate(parent, R.layout.recycler_profile_milestone, parent,false);
        return new MilestoneViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MilestoneViewHolder viewHolder = (MilestoneViewHolder) holder;
        Achievement ach = items.get(position);

        viewHolder.title.setText(ach.title);
        viewHolder.desc.setText(ach.description);
        // The progress text is cleared on every bind, so a reused holder does not keep text from
        // an earlier row.
        viewHolder.progress.setText("");

        int theme = ColorUtils.getThemeColor();
        int padding;
        if (ach.completed) {
            padding = ViewUtils.dpToPx(5);
            viewHolder.icon.setImageDrawable(ViewUtils.tintedDrawable(R.drawable.profile_status_completed, theme));
        } else {
            padding = ViewUtils.dpToPx(6);
            viewHolder.icon.setImageDrawable(ViewUtils.tintedDrawable(R.drawable.profile_status_not_started, 0xFF666666));
        }
        // Padding is set on every bind because a holder may move between completed and uncompleted
        // rows.
        viewHolder.icon.setPadding(padding, padding, padding, padding);

        // 字体放大
        ViewUtils.setScaledTextSize(viewHolder.title, 2.8f);
        ViewUtils.setScaledTextSize(viewHolder.desc, 2.2f);
        ViewUtils.setScaledTextSize(viewHolder.progress, 2.5f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
