/*
 * Holds the views of one comment row, looked up by id once when the holder is created. Binding can
 * then set the avatar, name, text and time without searching the layout again.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;

public final class CommentViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final RelativeLayout commentContainer;
    public final ImageView avatarView;
    public final TextView userNameView;
    public final TextView contentView;
    public final TextView timeView;

    public CommentViewHolder(View convertView) {
        super(convertView);
        // Each cast throws ClassCastException if the layout gives the id to a view of another
        // type.
        commentContainer = (RelativeLayout) convertView.findViewById(R.id.rl_comment_container);
        avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
        userNameView = (TextView) convertView.findViewById(R.id.tv_user_name);
        contentView = (TextView) convertView.findViewById(R.id.tv_content);
        timeView = (TextView) convertView.findViewById(R.id.tv_time);
    }
}
