package app.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.memoir.R;

/**
 * Holds one feature row: icon, name and a "coming soon" badge.
 */
public final class FeatureViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
	public final ImageView	icon;
	public final TextView	nameText;
	public final TextView	comingSoonText;

	public FeatureViewHolder(View view) {
		super(view);
		icon = view.findViewById(R.id.iv_feature_icon);
		nameText = view.findViewById(R.id.tv_feature_name);
		comingSoonText = view.findViewById(R.id.tv_coming_soon);
	}
}
