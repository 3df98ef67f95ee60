/*
 * RecyclerView adapter for the article-choosing dialog. It shows host.articles as rows of name,
 * grouped word count and relative edit time. Each row's click goes to an ArticleClickListener,
 * which closes the host and opens the move dialog. Rows are read from the host list on every call,
 * so the adapter must be notified whenever that list changes.
 */
package app.dialog;

import app.ui.misc.StringUtils;
import app.ui.misc.ViewUtils;

import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.model.SyncTask;

import com.obvetro.memoir.R;

import java.text.NumberFormat;
import java.util.Locale;

public final class ArticleSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 我的父容器
    public final ArticleSelectDialog host;

    // 构造函数
    public ArticleSelectAdapter(ArticleSelectDialog host) {
        this.host = host;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = StringUtils.inflate(parent, R.layout.recycler_dialog_article_item, parent, false);
        return new ArticleSelectViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        // 获取子项视图持有者
        ArticleSelectViewHolder holder = (ArticleSelectViewHolder) h;
        // 获取待渲染的作品对象
        SyncTask article = host.articles.get(position);
        // 渲染列表项
        holder.nameView.setText(article.path);
        // retryCount is shown as the count with US grouping, so 1500 becomes "1,500字".
        String wordCount = NumberFormat.getNumberInstance(Locale.US).format(article.retryCount) + "字";
        holder.wordCountView.setText(wordCount);
        // size holds the edit time in milliseconds. When it is 0 or less, the time reads "--"
        // instead of a span measured from the epoch.
        if (article.size > 0) {
            holder.editTimeView.setText(DateUtils.getRelativeTimeSpanString(article.size, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        }
        else {
            holder.editTimeView.setText("--");
        }
        // 字号适应
        ViewUtils.setScaledTextSize(holder.nameView, 2.8f);
        ViewUtils.setScaledTextSize(holder.wordCountView, 2.2f);
        ViewUtils.setScaledTextSize(holder.editTimeView, 2.2f);
        // 设置点击监听器
        holder.itemView.setOnClickListener(new ArticleClickListener(this, article));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return host.articles == null ? 0 : host.articles.size();
    }
}
