/*
 * Keeps the three text views of a recent-article row, so ArticleListAdapter can pass them to
 * ArticleAdapter.bindRow without a view search on every bind.
 */
package app.ui.misc;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

/**
 * Holds the article name, edit time and word count views of one list row, looked up once per view.
 */
public final class ArticleRowHolder extends RecyclerView.ViewHolder {
    public final TextView articleName;
    public final TextView editTime;
    public final TextView wordCount;

    /**
     * Each field is null if the layout lacks its id.
     */
    public ArticleRowHolder(View view) {
        super(view);
        articleName = (TextView) view.findViewById(R.id.tv_article_name);
        editTime = (TextView) view.findViewById(R.id.tv_edit_time);
        wordCount = (TextView) view.findViewById(R.id.tv_word_count);
    }
}
