/*
 * Handles a click on a chapter outline row. It toggles the chapter's localId in the fragment's
 * selectedIds, redraws that row, and passes the full list of selected chapters to the selection
 * listener reached through homeTabUpdater. The clicked view may be a child, so its ll_parent
 * ancestor is used to find the row's adapter position.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.model.Outline;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.OutlineFragment;

import java.util.ArrayList;

// 列表项点击事件处理
public final class OutlineItemClickListener implements View.OnClickListener {
    public final Outline item;
    public final OutlineAdapter owner;

    public OutlineItemClickListener(OutlineAdapter owner, Outline item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The click may come from a view nested inside the row, so the ll_parent ancestor is the
        // view the RecyclerView knows as a child.
        View itemView = AppUtils.findParentViewById(v, R.id.ll_parent);
        OutlineAdapter adapter = owner;
        int position = adapter.fragment.chapterList.getChildAdapterPosition(itemView);
        // getChildAdapterPosition returns -1 (NO_POSITION) for a view with no current adapter
        // position, and such clicks are ignored.
        if (position < 0) {
            return;
        }
        OutlineFragment fragment = adapter.fragment;
        if (fragment.selectedIds.contains(item.localId)) {
            fragment.selectedIds.remove(item.localId);
            OutlineFragment.refreshSelectionAt(fragment, position);
        } else {
            if (!fragment.selectedIds.contains(item.localId)) {
                fragment.selectedIds.add(item.localId);
            }
            OutlineFragment.refreshSelectionAt(fragment, position);
        }
        // The new selection is reported only when homeTabUpdater and selectionListener are both
        // non-null; otherwise the change stays inside this fragment.
        if (fragment.homeTabUpdater != null) {
            ArrayList<Outline> selectedData = fragment.getSelectedChapters();
            ActionListener listener = fragment.homeTabUpdater.owner.fragment.selectionListener;
            if (listener != null) {
                listener.updateSelectionViews(selectedData);
            }
        }
    }
}
