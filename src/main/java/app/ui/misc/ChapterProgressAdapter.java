/*
 * Lists per-chapter writing progress, one row per Progress in the activity's chapters list.
 * onBindViewHolder only unpacks the holder's views and hands them to the static bindRow, which
 * does all the formatting, so any screen with the same five views can reuse it. bindRow picks the
 * icon, padding, color and percent text from the pending state. It then fills the bar and the
 * count line.
 */
package app.ui.misc;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import android.graphics.drawable.Drawable;
import app.common.ColorUtils;
import app.model.Progress;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ChapterProgressActivity;

public final class ChapterProgressAdapter extends RecyclerView.Adapter {
    public final ChapterProgressActivity activity;

    public ChapterProgressAdapter(ChapterProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.recycler_profile_chapter_progress, parent, false);
        return new ChapterProgressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChapterProgressViewHolder vh = (ChapterProgressViewHolder) holder;
        Progress progress = (Progress) activity.chapters.get(position);
        bindRow(vh.statusIcon, vh.chapterNameView, vh.progressTextView, vh.progressDetailView, vh.progressBar, progress);
    }

    /** 一行章节进度：名称、状态图标与百分比（按状态着色）、进度条、完成篇数；我的页面的列表也用它 */
    static void bindRow(ImageView statusIcon, TextView chapterNameView, TextView progressTextView,
                        TextView progressDetailView, ProgressBar progressBar, Progress progress) {
        chapterNameView.setText(progress.tag);

        // 根据完成状态设置不同的状态图标和样式
        String statusText;
        int color = ColorUtils.getThemeColor();
        int padding;
        int iconRes;
        
        // pending 2 means complete, 1 means in progress, and any other value falls through to not
        // started. Example: pending 1 with getPercent() 40 shows "40%" in the theme color scaled
        // to 0.5 alpha. The other two states print a fixed "100%" or "0%".
        if (progress.pending == 2) {  // 章节已完成
            padding = ViewUtils.dp(5.0f);  // 已完成的图标稍微大一点
            iconRes = R.drawable.profile_status_completed;
            statusText = "100%";
        } else if (progress.pending == 1) {  // 章节进行中
            padding = ViewUtils.dp(6.0f);
            iconRes = R.drawable.profile_status_progress;
            statusText = progress.getPercent() + "%";
            color = ColorUtils.scaleAlpha(0.5f, color);  // 进行中的颜色稍淡
        } else {  // 章节未开始
            padding = ViewUtils.dp(6.0f);
            iconRes = R.drawable.profile_status_not_started;
            statusText = "0%";
            color = 0xFF666666;
        }

        // The icon and the percent text share one color, so both follow the state chosen above.
        Drawable statusDrawable = ViewUtils.getTintedDrawable(iconRes, color);
        statusIcon.setImageDrawable(statusDrawable);
        
        // 设置统一的内边距
        statusIcon.setPadding(padding, padding, padding, padding);

        progressTextView.setText(statusText);
        progressTextView.setTextColor(color);

        // The bar always takes getPercent(), whatever fixed text the state branch chose.
        progressBar.setProgress(progress.getPercent());

        // The builder already holds "已完成 <done>/", and buildCountText is handed the total and the
        // " 篇文章" suffix.
        String detailText = StringUtils.buildCountText(
                new StringBuilder("已完成 ").append(progress.done).append("/"), progress.total, " 篇文章");
        progressDetailView.setText(detailText);

        // 设置字体大小
        ViewUtils.setTextSizeScaled(chapterNameView, 2.8f);
        ViewUtils.setTextSizeScaled(progressTextView, 2.5f);
        ViewUtils.setTextSizeScaled(progressDetailView, 2.2f);
    }

    @Override
    public int getItemCount() {
        return activity.chapters.size();
    }
}
