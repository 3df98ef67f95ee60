/*
 * Opens a rename dialog for the tapped outline chapter. It logs a click event, walks up from the
 * tapped view to the row's ll_parent container, maps that row to its adapter position in the
 * chapter list, and gives the input dialog a listener that carries the outline and its position.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.Analytics;
import app.ui.misc.ViewUtils;
import app.dialog.InputDialog;
import app.model.Outline;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.OutlineFragment;

public final class RenameChapterClickListener implements View.OnClickListener
{
	public final OutlineAdapter owner;

	public RenameChapterClickListener(OutlineAdapter adapter)
	{
		owner = adapter;
	}

	public final void onClick(View view)
	{
		AppUtils.trackEvent(10, "CLICK");
		View parent = ViewUtils.findParentViewById(view, R.id.ll_parent);
		OutlineAdapter owner = this.owner;
		// getChildAdapterPosition returns a negative value when the row has no adapter position,
		// for example while it is being removed; in that case no dialog opens.
		int position = owner.fragment.chapterList.getChildAdapterPosition(parent);
		if (position < 0)
		{
			return;
		}
		OutlineFragment fragment = owner.fragment;
		Outline outline = (Outline) fragment.items.get(position);
		String title = fragment.getString(R.string.drenamechapter_create_article_title);
		String hint = fragment.getString(R.string.drenamechapter_pls_input_article_name);
		InputDialog dialog = new InputDialog(fragment.getContext(), title, hint, "", true);
		dialog.show();
		// The listener is built from this click listener, the outline, its position and code 4. It
		// is assigned after show(), and the dialog starts with empty input.
		dialog.listener = new Analytics(this, outline, position, 4);
	}
}
