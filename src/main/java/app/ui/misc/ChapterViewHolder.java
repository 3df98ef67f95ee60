/*
 * Holds a chapter row's content container, chapter title, and expand and add icons. They are
 * looked up once when the row view is created, so binding does not search the view tree again.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;

/** ViewHolder for the expandable outline chapter rows (expand, add, and title). */
public final class ChapterViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public final LinearLayout contentLayout;
    public final TextView titleView;
    public final ImageView expandIcon;
    public final ImageView addIcon;

    public ChapterViewHolder(View itemView) {
        super(itemView);
        contentLayout = itemView.findViewById(R.id.ll_content);
        titleView = itemView.findViewById(R.id.tv_chapter_title);
        expandIcon = itemView.findViewById(R.id.iv_expand);
        addIcon = itemView.findViewById(R.id.iv_add);
    }

}
