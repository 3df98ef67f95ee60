/*
 * Expands or collapses the children of the clicked chapter row through the outline adapter.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemClickListener implements View.OnClickListener {
    public final OutlineChapterAdapter adapter;

    public ItemClickListener(OutlineChapterAdapter outlineChapterAdapter) {
        this.adapter = outlineChapterAdapter;
    }

    @Override
    public void onClick(View view) {
        int position = this.adapter.fragment.chapterList.getChildAdapterPosition(view);
        // getChildAdapterPosition returns -1 when the view has no adapter position, for example
        // while it is being removed, so such clicks are ignored.
        if (position >= 0) {
            this.adapter.toggleChildren(position, true);
        }
    }
}
