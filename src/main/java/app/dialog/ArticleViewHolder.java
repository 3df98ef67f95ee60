/*
 * Holds the views of one article row for a RecyclerView. The constructor looks up the name,
 * word-count and edit-time text views once, and gives the row's root layout a background that
 * changes while pressed.
 */
package app.dialog;

import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.misc.UiUtils;

import com.obvetro.memoir.R;

public final class ArticleViewHolder extends RecyclerView.ViewHolder {
	public final TextView articleNameView;
	public final TextView wordCountView;
	public final TextView editTimeView;

	public ArticleViewHolder(View view) {
		super(view);
		articleNameView = view.findViewById(R.id.tv_article_name);
		wordCountView = view.findViewById(R.id.tv_word_count);
		editTimeView = view.findViewById(R.id.tv_edit_time);
		// The background is transparent at rest and a faint translucent black while pressed. Null
		// is passed for the corner radii.
		StateListDrawable pressedDrawable = UiUtils.createPressedBackground(0x00FFFFFF, 0x11000000, null);
		View rootLayout = view.findViewById(R.id.ll_parent);
		rootLayout.setBackground(pressedDrawable);
	}
}
