/*
 * Looks up the icon, title, description and progress views of one milestone row by id once, when
 * the holder is created, so each later bind can fill them directly.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

/**
 * 里程碑列表项的 ViewHolder。
 * 展示单个里程碑的图标、标题、描述及进度信息。
 */
public final class MilestoneViewHolder extends RecyclerView.ViewHolder {

    public final ImageView icon;
    public final TextView title;
    public final TextView desc;
    public final TextView progress;

    public MilestoneViewHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.iv_milestone_icon);
        title = view.findViewById(R.id.tv_milestone_title);
        desc = view.findViewById(R.id.tv_milestone_desc);
        progress = view.findViewById(R.id.tv_milestone_progress);
    }

}
