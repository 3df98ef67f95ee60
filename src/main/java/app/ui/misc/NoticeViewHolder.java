/*
 * Wraps a notice row view without caching any child views.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 消息列表的一行（recycler_notice_item）。
 */
public final class NoticeViewHolder extends RecyclerView.ViewHolder {

    public NoticeViewHolder(View view) {
        super(view);
    }
}
