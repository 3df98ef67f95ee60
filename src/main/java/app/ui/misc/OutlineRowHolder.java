/*
 * Caches the child views of an outline chapter row in final fields at construction, so each bind
 * reads fields instead of searching the tree. Callers must null-check any field whose id a layout
 * may omit.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;
import com.obvetro.widget.IVProgressBar;

/**
 * Holds the views of one chapter row; any id missing from the layout leaves that field null.
 */
public final class OutlineRowHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final LinearLayout contentLayout;
    public final TextView titleView;
    public final ImageView expandIcon;
    public final IVProgressBar syncProgress;
    public final ImageView addIcon;
    public final ImageView checkIcon;

    public OutlineRowHolder(View itemView) {
        super(itemView);
        contentLayout = (LinearLayout)itemView.findViewById(R.id.ll_content);
        titleView = (TextView)itemView.findViewById(R.id.tv_chapter_title);
        expandIcon = (ImageView)itemView.findViewById(R.id.iv_expand);
        // The sync view is cast to IVProgressBar, so the layout view with that id must be of that
        // type or construction throws.
        syncProgress = (IVProgressBar)itemView.findViewById(R.id.iv_sync);
        addIcon = (ImageView)itemView.findViewById(R.id.iv_add);
        checkIcon = (ImageView)itemView.findViewById(R.id.iv_gou);
    }
}
