/*
 * Shows chapter progress rows. Each row is inflated, wrapped in a ChapterViewHolder3 and filled by
 * ChapterProgressAdapter.bindRow from one Progress item. Callers assign items and call refresh to
 * redraw all rows.
 */
package app.ui.misc;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.Progress;

import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的页面章节进度列表适配器。Progress 由 WritingDao.queryChapterProgress 填写：tag 为章节名，
 * pending 为状态（2 已完成、1 进行中、0 未开始），done/total 为完成篇数/总篇数。
 */
public final class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<Progress> items = new ArrayList<>();

    public CommentAdapter() {
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.recycler_profile_chapter_progress, parent, false);
        return new ChapterViewHolder3(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ChapterViewHolder3 holder = (ChapterViewHolder3) viewHolder;
        Progress progress = items.get(position);
        // Binding goes through the same static method that ChapterProgressAdapter uses, so both
        // lists format a row the same way.
        ChapterProgressAdapter.bindRow(holder.icon, holder.chapterName, holder.progressText, holder.progressDetail,
                holder.progressBar, progress);
    }
}
