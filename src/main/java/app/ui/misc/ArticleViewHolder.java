/*
 * Holds the title text and progress bar of one article row. Both are looked up by id once, when
 * the holder is created, so binding code can reach them without searching the layout again.
 */
package app.ui.misc;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.widget.IVProgressBar;

/**
 * 文章列表项，显示标题与进度
 */
public final class ArticleViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final IVProgressBar progressBar;

    public ArticleViewHolder(View view) {
        super(view);
        this.title = view.findViewById(R.id.tv_article_title);
        this.progressBar = view.findViewById(R.id.iv_progress);
    }
}
