/*
 * Builds and restyles the tab labels of the home fragment's pager strip; each label is a text view
 * with an optional arrow icon. createView inflates a tab, and updateView applies the selected or
 * unselected style, turning the selected tab into a filled pill in the theme color. Only the tab
 * at index 1 can show the arrow. Both methods show it only while the fragment's pendingList is
 * non-null and non-empty.
 */
package app.ui.misc;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.ColorUtils;
import app.widget.TagAdapter;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;

import java.util.ArrayList;

public final class ArrowTagAdapter implements TagAdapter {
    public final HomeFragment fragment;

    public ArrowTagAdapter(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final View createView(Context context, int index, String text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.widget_pagerslider_tv_arrow, null, false);
        TextView tv = (TextView) view.findViewById(R.id.tv_content);
        tv.setText(text);
        // 17 is Gravity.CENTER. The visibility values 0 and 8 used below are View.VISIBLE and
        // View.GONE.
        tv.setGravity(17);
        tv.setSingleLine();
        ImageView iv = (ImageView) view.findViewById(R.id.iv_more);
        // The second tab shows an arrow when there are extra entries
        if (index == 1) {
            ArrayList bubbles = this.fragment.pendingList;
            if (bubbles != null && bubbles.size() > 0) {
                iv.setVisibility(0);
                return view;
            }
        }
        iv.setVisibility(8);
        return view;
    }

    @Override
    public final void updateView(View view, int position, boolean selected) {
        TextView tv = (TextView) view.findViewById(R.id.tv_content);
        ImageView arrow = (ImageView) view.findViewById(R.id.iv_more);
        if (tv != null) {
            ViewUtils.setTextSizeScaled(tv, 2.9f);
            if (selected) {
                int colorPrimary = ColorUtils.getThemeColor();
                GradientDrawable background = new GradientDrawable();
                background.setColor(colorPrimary);
                background.setCornerRadius(ViewUtils.dp(50.0f));
                view.setBackground(background);
                // -1 is opaque white and -16777216 is opaque black (0xFF000000). The selected pill
                // gets wider horizontal padding than an unselected tab, giving the text room
                // inside the rounded background.
                tv.setTextColor(-1);
                view.setPadding(ViewUtils.dp(12.0f), ViewUtils.dp(6.0f), ViewUtils.dp(12.0f), ViewUtils.dp(6.0f));
            } else {
                view.setBackground(null);
                tv.setTextColor(-16777216);
                view.setPadding(ViewUtils.dp(8.0f), ViewUtils.dp(6.0f), ViewUtils.dp(8.0f), ViewUtils.dp(6.0f));
            }
            tv.getPaint().setFakeBoldText(selected);
        }
        // The arrow is tinted to match the text color so it stays visible on the pill. If
        // pendingList has emptied since the tab was created, the arrow is hidden again here.
        if (position == 1 && arrow != null) {
            ArrayList bubbles = this.fragment.pendingList;
            if (bubbles != null && bubbles.size() > 0) {
                arrow.setVisibility(0);
                arrow.setColorFilter(selected ? -1 : -16777216);
            } else {
                arrow.setVisibility(8);
            }
        }
    }
}
