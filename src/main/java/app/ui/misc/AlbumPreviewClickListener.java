/*
 * Moves the album preview to the media item whose thumbnail was tapped in the selected-thumbnail
 * strip. It finds the thumbnail's adapter position and maps it to an index in the activity's full
 * media list by matching paths. It then moves the highlight from the adapter's old selectedIndex
 * to the new one and scrolls the pager there. Taps on an unbound view, on the thumbnail already
 * selected, or on a path missing from mediaList change nothing.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.model.MediaInfo;

import com.obvetro.memoir.ui.AlbumPreviewActivity;

public final class AlbumPreviewClickListener implements View.OnClickListener {

    public final SelectedMediaAdapter owner;

    public AlbumPreviewClickListener(SelectedMediaAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onClick(View view) {
        SelectedMediaAdapter adapter = owner;
        AlbumPreviewActivity activity = adapter.activity;
        try {
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view not bound
            // to a position, and the check below drops such clicks.
            int position = activity.thumbRecycler.getChildAdapterPosition(view);
            if (position < 0) {
                return;
            }
            if (position == adapter.selectedIndex) {
                return;
            }
            int mediaIndex = 0;
            // Linear search where the first media item with an equal path wins and -1 marks no
            // match.
            while (true) {
                if (mediaIndex >= activity.mediaList.size()) {
                    mediaIndex = -1;
                    break;
                } else if (((MediaInfo) activity.mediaList.get(mediaIndex)).path.equals(((MediaInfo) activity.selectedList.get(position)).path)) {
                    break;
                } else {
                    mediaIndex++;
                }
            }
            if (mediaIndex < 0) {
                return;
            }
            int previousIndex = adapter.selectedIndex;
            androidx.recyclerview.widget.RecyclerView.ViewHolder withPrevious = (AlbumPreviewHolder) activity.thumbRecycler.findViewHolderForAdapterPosition(previousIndex);
            if (withPrevious != null) {
                withPrevious.itemView.setSelected(false);
            } else {
                // A null holder means the old thumbnail is not laid out now, so notifyItemChanged
                // makes it rebind later and redraw without the highlight.
                adapter.notifyItemChanged(previousIndex);
            }
            adapter.selectedIndex = position;
            androidx.recyclerview.widget.RecyclerView.ViewHolder withSelected = (AlbumPreviewHolder) activity.thumbRecycler.findViewHolderForAdapterPosition(position);
            if (withSelected != null) {
                withSelected.itemView.setSelected(true);
            }
            activity.pager.smoothScrollToPosition(mediaIndex);
            activity.pager.setCurrentItem(mediaIndex);
            activity.pageListener.onPageSelected(mediaIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
