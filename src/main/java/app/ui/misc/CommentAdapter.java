package app.ui.misc;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;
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
        holder.chapterName.setText(progress.tag);

        String statusText;
        int color = ColorUtils.getThemeColor();
        int padding;
        int iconRes;
        if (progress.pending == 2) {  // 章节已完成
            padding = ViewUtils.dp(5.0f);
            iconRes = R.drawable.profile_status_completed;
            statusText = "100%";
        } else if (progress.pending == 1) {  // 章节进行中
            padding = ViewUtils.dp(6.0f);
            iconRes = R.drawable.profile_status_progress;
            statusText = progress.getPercent() + "%";
            color = ColorUtils.scaleAlpha(0.5f, color);
        } else {  // 章节未开始
            padding = ViewUtils.dp(6.0f);
            iconRes = R.drawable.profile_status_not_started;
            statusText = "0%";
            color = 0xFF666666;
        }
        Drawable statusDrawable = ViewUtils.getTintedDrawable(iconRes, color);
        holder.icon.setImageDrawable(statusDrawable);
        holder.icon.setPadding(padding, padding, padding, padding);
        holder.progressText.setText(statusText);
        holder.progressText.setTextColor(color);
        holder.progressBar.setProgress(progress.getPercent());
        String detailText = StringUtils.buildCountText(
                new StringBuilder("已完成 ").append(progress.done).append("/"), progress.total, " 篇文章");
        holder.progressDetail.setText(detailText);

        ViewUtils.setTextSizeScaled(holder.chapterName, 2.8f);
        ViewUtils.setTextSizeScaled(holder.progressText, 2.5f);
        ViewUtils.setTextSizeScaled(holder.progressDetail, 2.2f);
    }
}
