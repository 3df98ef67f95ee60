/*
 * Adapter for the notice list in NoticeActivity. The item count comes from the activity's notices
 * list, read on each call instead of copied. Each row is inflated from recycler_notice_item into a
 * NoticeViewHolder.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.NoticeActivity;

public final class NoticeAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    public final NoticeActivity activity;

    public NoticeAdapter(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return activity.notices.size();
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int i) {
        NoticeViewHolder hv = (NoticeViewHolder) holder;
        StringUtils.bindNotice(activity.notices.get(i));
        throw null;
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself; attaching it here
        // would make that later add fail, since the view would already have a parent.
        View view = activity.getLayoutInflater().inflate(R.layout.recycler_notice_item, parent, false);
        return new NoticeViewHolder(view);
    }
}
