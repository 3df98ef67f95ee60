/*
 * A RecyclerView adapter for profile data cards. Each card has a title, a gradient dot, and
 * label/value rows split into a left and a right column. `measureCardWidths` inflates one
 * off-screen card, measures every item's natural width by position, and records the widest.
 * `onBindViewHolder` then widens the left column's end padding by each card's shortfall, so all
 * cards match the widest. `addRows` builds the rows for both paths, and attaches click listeners
 * only when binding.
 */
package app.ui.misc;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.widget.LLShadow;

import app.common.ColorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ProfileAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    /**
     * Holds `ProfileItem` objects. `measuredWidths` is keyed by index, so it must be measured
     * against the same list order used for binding.
     */
    public List items;
    public final ProfileFragment profileFragment;
    /**
     * A value of 0 means nothing was measured, and binding then adds no extra padding.
     */
    public int maxCardWidth;
    /**
     * Maps a card's position (boxed Integer) to its measured width in pixels.
     */
    public final HashMap measuredWidths;

    public ProfileAdapter(ProfileFragment profileFragment) {
        this.profileFragment = profileFragment;
        this.items = new ArrayList();
        this.maxCardWidth = 0;
        this.measuredWidths = new HashMap();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
        CardViewHolder vh = (CardViewHolder) holder;
        ProfileItem item = (ProfileItem) this.items.get(position);
        vh.titleView.setText(item.title);
        int themeColor = ColorUtils.getThemeColor();
        GradientDrawable drawable = new GradientDrawable();
        // Gradient type 0 is linear, and shape 1 is `GradientDrawable.OVAL`. The dot fades from an
        // adjusted theme color to the theme color from top-left to bottom-right.
        drawable.setGradientType(0);
        int[] colors = new int[2];
        colors[0] = ColorUtils.adjustValue(0.3f, themeColor);
        colors[1] = themeColor;
        drawable.setColors(colors);
        drawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        drawable.setShape(1);
        vh.dotView.setBackground(drawable);
        LinearLayout leftLayout = vh.leftLayout;
        // Recycled holders still carry the previous card's rows, so both columns are emptied
        // first.
        leftLayout.removeAllViews();
        LinearLayout rightLayout = vh.rightLayout;
        rightLayout.removeAllViews();
        int padding = ViewUtils.dp2px(16.0f);
        // Pad narrower cards so that all cards line up with the widest one
        if (this.measuredWidths.containsKey(position) && this.maxCardWidth > 0) {
            // For example, with a 48 px base, a widest card of 600 and this card at 520, the
            // padding becomes 48 + 80 = 128.
            padding += this.maxCardWidth - ((Integer) this.measuredWidths.get(position)).intValue();
        }
        leftLayout.setPadding(0, 0, padding, 0);
        addRows(leftLayout, rightLayout, item.items, true);
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View itemView = StringUtils.inflate(parent, R.layout.recycler_profile_data_card, parent, false);
        CardViewHolder vh = new CardViewHolder(itemView);
        ((LLShadow) itemView).setRadius(ViewUtils.dp2px(20.0f));
        // This uses the same 16 dp base padding as the measuring holder, so measured and bound
        // widths are comparable.
        vh.leftLayout.setPadding(0, 0, ViewUtils.dp2px(16.0f), 0);
        return vh;
    }

    // Measures every card off-screen and remembers its width and the widest one
    public final void measureCardWidths(List items) {
        // Resetting first means an empty list or a detached fragment leaves no extra padding.
        this.maxCardWidth = 0;
        this.measuredWidths.clear();
        ProfileFragment profileFragment = this.profileFragment;
        if (profileFragment.getContext() != null && !items.isEmpty()) {
            View root = LayoutInflater.from(profileFragment.getContext()).inflate(R.layout.recycler_profile_data_card, profileFragment.rvDataCards, false);
            CardViewHolder vh = new CardViewHolder(root);
            vh.leftLayout.setPadding(0, 0, ViewUtils.dp2px(16.0f), 0);
            // Mode 0 is `MeasureSpec.UNSPECIFIED`, so each card measures to its content's natural
            // size.
            int wSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            int hSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            for (int i = 0; i < items.size(); i++) {
                ProfileItem item = (ProfileItem) items.get(i);
                vh.titleView.setText(item.title);
                vh.leftLayout.removeAllViews();
                vh.rightLayout.removeAllViews();
                // `false` skips click listeners on these throwaway views.
                addRows(vh.leftLayout, vh.rightLayout, item.items, false);
                root.measure(wSpec, hSpec);
                int w = root.getMeasuredWidth();
                this.measuredWidths.put(i, w);
                if (w > this.maxCardWidth) {
                    this.maxCardWidth = w;
                }
            }
        }
    }

    public final void addRows(LinearLayout leftLayout, LinearLayout rightLayout, List stats, boolean makeClickable) {
        if (stats != null && !stats.isEmpty()) {
            for (LabeledValue2 stat : (List<LabeledValue2>) stats) {
                androidx.fragment.app.Fragment f = this.profileFragment;
                TextView key = new TextView(f.getContext());
                key.setText(stat.key + ":");
                // -10066330 is the opaque gray 0xFF666666, used for labels; values use opaque
                // black, -16777216.
                key.setTextColor(-10066330);
                key.setSingleLine(true);
                key.setMaxLines(1);
                ViewUtils.applyTextSize(key, 2.5f);
                LinearLayout.LayoutParams kp = new LinearLayout.LayoutParams(-2, -2);
                kp.bottomMargin = ViewUtils.dp2px(5.0f);
                key.setLayoutParams(kp);
                // Only stats with a positive `updatedAt` respond to taps, and only in bound cards.
                if (makeClickable && stat.updatedAt > 0) {
                    key.setOnClickListener(new ProfileLabelClickListener(this, stat));
                }
                leftLayout.addView(key);

                TextView val = new TextView(f.getContext());
                val.setText(stat.value);
                val.setTextColor(-16777216);
                // Style 1 is `Typeface.BOLD`, so values are bold.
                val.setTypeface(null, 1);
                ViewUtils.applyTextSize(val, 2.5f);
                LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(-2, -2);
                vp.bottomMargin = ViewUtils.dp2px(5.0f);
                val.setLayoutParams(vp);
                if (makeClickable && stat.updatedAt > 0) {
                    val.setOnClickListener(new ProfileValueClickListener(this, stat));
                }
                rightLayout.addView(val);
            }
        }
    }
}
