/*
 * Binds a list of LabelIdPair items to feature rows. Each row shows the label, a letter avatar
 * built from the item's id, and a coming-soon marker for two specific labels. Rows are created
 * from recycler_item_feature through FeatureViewHolder, which onBindViewHolder casts to, so this
 * adapter works only with holders it made itself.
 */
package app.dialog;

import app.common.ColorUtils;
import app.ui.misc.StringUtils;
import app.ui.misc.ViewUtils;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.List;

public final class FeatureAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
	public final List	items;

	public FeatureAdapter(ArrayList<LabelIdPair> items) {
		this.items = items;
	}

	@Override
	public final int getItemCount() {
		return items.size();
	}

	@Override
	public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
		FeatureViewHolder vh = (FeatureViewHolder) holder;
		LabelIdPair item = (LabelIdPair) items.get(position);
		vh.nameText.setText(item.label);
		ColorUtils.getThemeColor();
		Drawable avatarDrawable = ViewUtils.createLetterAvatar(item.id, 0);
		vh.icon.setImageDrawable(avatarDrawable);
		String name = item.label;
		// The match is on the exact string: only the labels AI配图 and AI生成封面 show the marker. Every
		// other label hides it, which also resets recycled rows.
		boolean isComingSoon = "AI配图".equals(name) || "AI生成封面".equals(name);
		View soon = vh.comingSoonText;
		if (isComingSoon) {
			soon.setVisibility(View.VISIBLE);
		} else {
			soon.setVisibility(View.GONE);
		}
	}

	@Override
	public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
		View view = StringUtils.inflate(parent, R.layout.recycler_item_feature, parent, false);
		
		FeatureViewHolder vh = new FeatureViewHolder(view);
		ColorUtils.getThemeColor();
		// The text size is set once when the row is created, not on each bind.
		ViewUtils.setScaledTextSize(vh.nameText, 2.5f);
		return vh;
	}
}
