/*
 * Row holder for the recent-article list. It looks up the name, edit-time and word-count views
 * once at creation, so binding reads fields instead of searching the view tree. An id missing from
 * the layout leaves its field null.
 */
package app.ui.misc;

import android.view.View;
import android.widget.TextView;

import com.obvetro.memoir.R;

public final class RecentArticleHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView articleName;
    public final TextView editTime;
    public final TextView wordCount;

    public RecentArticleHolder(View itemView) {
        super(itemView);
        articleName = itemView.findViewById(R.id.tv_article_name);
        editTime = itemView.findViewById(R.id.tv_edit_time);
        wordCount = itemView.findViewById(R.id.tv_word_count);
    }
}
