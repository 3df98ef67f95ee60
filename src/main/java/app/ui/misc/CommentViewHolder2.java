/*
 * Holds the comment-count and like-count text views of one comment-section row, looked up once at
 * creation. It also keeps a reference to the preview adapter that made it.
 */
package app.ui.misc;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

/**
 * 评论区ViewHolder
 */
public final class CommentViewHolder2 extends RecyclerView.ViewHolder {

    public final ArticlePreviewAdapter adapter; 
    public final TextView commentCount; 
    public final TextView likeCount; 

    public CommentViewHolder2(ArticlePreviewAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        commentCount = view.findViewById(R.id.tv_comment_count);
        likeCount = view.findViewById(R.id.tv_like_count);
    }
}
