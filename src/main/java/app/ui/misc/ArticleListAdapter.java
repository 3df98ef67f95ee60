package app.ui.misc;

import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SyncTask;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ProfileFragment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 我的页面最近记事列表适配器：每行是一篇文章（SyncTask: path 为名称、size 为最后编辑时间、
 * retryCount 为字数），点击打开该文章。
 */
public final class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ProfileFragment fragment;
    public List<SyncTask> items = new ArrayList<>();

    public ArticleListAdapter(ProfileFragment fragment) {
        this.fragment = fragment;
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
        View view = StringUtils.inflate(parent, R.layout.recycler_profile_recent_article, parent, false);
        // 按下时浅灰，平时透明
        float[] radius = {ViewUtils.dpToPx(10.0f)};
        Drawable selector = ViewUtils.createPressedSelector(0xFFFFFF, 0xFFF2F2F2, radius);
        view.setBackground(selector);
        return new ArticleViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ArticleViewHolder2 holder = (ArticleViewHolder2) viewHolder;
        SyncTask article = items.get(position);
        holder.articleName.setText(article.path);

        long editTime = article.size;
        if (editTime > 0) {
            holder.editTime.setText(DateUtils.getRelativeTimeSpanString(editTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        } else {
            holder.editTime.setText("--");
        }
        String number = NumberFormat.getNumberInstance(Locale.US).format(article.retryCount);
        holder.wordCount.setText(number + "字");

        ViewUtils.setTextSizeScaled(holder.articleName, 2.8f);
        ViewUtils.setTextSizeScaled(holder.editTime, 2.2f);
        ViewUtils.setTextSizeScaled(holder.wordCount, 2.5f);

        holder.itemView.setOnClickListener(new ProjectClickListener(this, article));
    }
}
