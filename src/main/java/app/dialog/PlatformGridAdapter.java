/*
 * Grid adapter for ShareDialog's platform list. Each cell shows a TripleIndex's icon and name,
 * gets a PlatformClickListener for that platform, and hides its divider when it sits in the last
 * row. Row length comes from the owner's grid column count.
 */
package app.dialog;

import app.ui.misc.UiUtils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obvetro.memoir.R;

public final class PlatformGridAdapter extends BaseAdapter {

    public final ShareDialog owner;

    public PlatformGridAdapter(ShareDialog owner) {
        this.owner = owner;
    }

    @Override
    public final int getCount() {
        return owner.platforms.size();
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        PlatformViewHolder viewHolder;
        View result;
        if (convertView == null) {
            viewHolder = new PlatformViewHolder();
            result = View.inflate(owner.dialog.getContext(), R.layout.gridview_platforms, null);
            viewHolder.iconView = result.findViewById(R.id.iv_icon);
            viewHolder.nameText = result.findViewById(R.id.tv_name);
            viewHolder.divider = result.findViewById(R.id.view_divider);
            result.setTag(viewHolder);
        } else {
            viewHolder = (PlatformViewHolder) convertView.getTag();
            result = convertView;
        }
        // midIndex is used as a drawable resource and highIndex as the label text.
        var platform = (TripleIndex) owner.platforms.get(position);
        viewHolder.iconView.setImageResource(platform.midIndex);
        viewHolder.nameText.setText(platform.highIndex);
        // The click listener is replaced on each bind, so a recycled cell always points at its
        // current platform.
        result.setOnClickListener(new PlatformClickListener(this, platform));

        // items in the last row get no divider
        int onLineNum = owner.platforms.size() % owner.platformGrid.getNumColumns();
        onLineNum = onLineNum == 0 ? owner.platformGrid.getNumColumns() : onLineNum;
        if (position >= owner.platforms.size() - onLineNum) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }

        UiUtils.setTextSizeRatio(viewHolder.nameText, 2.6f);

        return result;
    }

}
