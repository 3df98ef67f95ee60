/*
 * Feeds the recent-article list from the activity's articles list, which it reads on every count
 * and bind instead of copying. onCreateViewHolder inflates a row and gives it a pressed-state
 * background with rounded corners. onBindViewHolder fills the three text views through bindRow and
 * attaches a new click listener that carries the row's SyncTask.
 */
package app.ui.misc;

import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SyncTask;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.RecentArticleActivity;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 最近记事列表适配器
 */
public final class ArticleAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

    /**
     * Owns the list; the adapter keeps no data of its own, so the activity has to call the notify
     * methods after it changes articles.
     */
    public final RecentArticleActivity activity;

    public ArticleAdapter(RecentArticleActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return activity.articles.size();
    }

    @Override
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder p1, final int p2) {
        RecentArticleHolder holder = (RecentArticleHolder) p1;
        // Items are stored untyped and cast here, so an entry that is not a SyncTask throws
        // ClassCastException.
        SyncTask article = (SyncTask) activity.articles.get(p2);
        bindRow(holder.articleName, holder.editTime, holder.wordCount, article);

        // A new listener is made on each bind, so a recycled row always opens the article now
        // bound to it.
        RecentArticleClickListener clickListener = new RecentArticleClickListener(this, article);
        holder.itemView.setOnClickListener(clickListener);
    }

    /** 一行最近记事：名称、最后编辑的相对时间、字数；我的页面的列表也用它 */
    static void bindRow(TextView articleName, TextView editTime, TextView wordCount, SyncTask article) {
        articleName.setText(article.path);

        // size is read as an epoch-millisecond edit time; zero or a negative value shows "--"
        // instead of a relative span.
        long mt = article.size;
        if (mt > 0) {
            // The span is measured from now, in the abbreviated form, with one-minute resolution.
            editTime.setText(DateUtils.getRelativeTimeSpanString(mt, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        } else {
            editTime.setText("--");
        }

        // Locale.US grouping keeps a comma separator whatever the device locale, so 12345 becomes
        // "12,345字".
        String number = NumberFormat.getNumberInstance(Locale.US).format(article.retryCount);
        wordCount.setText(number + "字");

        // 按比例调整字体大小
        ViewUtils.setTextSizeScaled(articleName, 2.8f);
        ViewUtils.setTextSizeScaled(editTime, 2.2f);
        ViewUtils.setTextSizeScaled(wordCount, 2.5f);
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup p1, int p2) {
        View view = StringUtils.inflate(p1, R.layout.recycler_profile_recent_article, p1, false);
        RecentArticleHolder holder = new RecentArticleHolder(view);

        // 设置点击效果
        int pressedColor = 0xFFF2F2F2;
        int normalColor = 0xFFFFFF;
        // 10dp is converted to device pixels and passed as the only radius value.
        float[] radius = {ViewUtils.dpToPx(10.0f)};
        Drawable selector = ViewUtils.createPressedSelector(normalColor,pressedColor, radius);
        view.setBackground(selector);

        return holder;
    }
}
