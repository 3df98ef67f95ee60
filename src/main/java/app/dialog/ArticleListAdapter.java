/*
 * RecyclerView adapter that shows the host dialog's articles as rows of name, grouped word count
 * and relative edit time. Each row gets a TransferClickListener bound to this adapter and its
 * article. Both the row count and the row content are read from host.articles on every call.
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

public final class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 我的父容器
    public final ArticleListDialog host;

    // 构造函数
    public ArticleListAdapter(ArticleListDialog host) {
        this.host = host;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = StringUtils.inflate(parent, R.layout.recycler_dialog_article_item, parent, false);
        return new ArticleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        // 获取子项视图持有者
        ArticleViewHolder holder = (ArticleViewHolder) h;
        // 获取待渲染的作品对象
        SyncTask article = host.articles.get(position);
        // 渲染列表项
        holder.articleNameView.setText(article.path);
        // retryCount is shown as the count with US grouping, so 12345 becomes "12,345字".
        String wordCount = NumberFormat.getNumberInstance(Locale.US).format(article.retryCount) + "字";
        holder.wordCountView.setText(wordCount);
        // size is treated as an edit time in milliseconds. A value of 0 or less shows "--". A
        // positive value is shown as an abbreviated span relative to now, at minute resolution.
        if (article.size > 0) {
            holder.editTimeView.setText(DateUtils.getRelativeTimeSpanString(article.size, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        }
        else {
            holder.editTimeView.setText("--");
        }
        // 字号适应
        ViewUtils.setScaledTextSize(holder.articleNameView, 2.8f);
        ViewUtils.setScaledTextSize(holder.wordCountView, 2.2f);
        ViewUtils.setScaledTextSize(holder.editTimeView, 2.2f);
        // 设置点击监听器
        holder.itemView.setOnClickListener(new TransferClickListener(this, article));
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so onBindViewHolder is never reached for it.
        return host.articles == null ? 0 : host.articles.size();
    }
}
