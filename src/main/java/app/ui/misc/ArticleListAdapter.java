/*
 * Binds the profile screen's recent-article rows. Each row is inflated with a rounded
 * pressed-state background, filled by ArticleAdapter.bindRow from one SyncTask, and given a
 * ProjectClickListener for that article. Callers replace items and call refresh, which redraws
 * every row.
 */
package app.ui.misc;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SyncTask;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ProfileFragment;

import java.util.ArrayList;
import java.util.List;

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
        // A null list counts as empty, so the view can lay out before any data is assigned.
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.recycler_profile_recent_article, parent, false);
        // 按下时浅灰，平时透明
        float[] radius = {ViewUtils.dpToPx(10.0f)};
        Drawable selector = ViewUtils.createPressedSelector(0xFFFFFF, 0xFFF2F2F2, radius);
        view.setBackground(selector);
        return new ArticleRowHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ArticleRowHolder holder = (ArticleRowHolder) viewHolder;
        SyncTask article = items.get(position);
        ArticleAdapter.bindRow(holder.articleName, holder.editTime, holder.wordCount, article);
        // A new listener is made on every bind and tied to the article now in this row, so a
        // recycled view never opens the article it showed before.
        holder.itemView.setOnClickListener(new ProjectClickListener(this, article));
    }
}
