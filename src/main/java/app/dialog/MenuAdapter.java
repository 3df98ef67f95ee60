/*
 * Adapter for a list of menu rows, where each element of items is a string resource ID shown in a
 * reused text row with a state-list background from ViewUtils. getView inflates the row layout
 * once per recycled view and keeps its TextView in a MenuViewHolder tag.
 */
package app.dialog;

import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes"})
public final class MenuAdapter extends BaseAdapter {

    public final Activity activity;
    public final List items;

    public MenuAdapter(MiddleMenuDialog owner, ArrayList items1, Activity activity1) {
        items = items1;
        activity = activity1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int i) {
        // getItem and getItemId give no per-position data; callers read items directly.
        return null;
    }

    @Override
    public long getItemId(final int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        MenuViewHolder holder;
        if (view == null) {
            holder = new MenuViewHolder();
            view = View.inflate(activity, R.layout.listview_middle_menu, null);
            holder.textView = (TextView) view.findViewById(R.id.tv_menu);
            LinearLayout parent = (LinearLayout) view.findViewById(R.id.ll_parent);
            view.setTag(holder);
        } else {
            holder = (MenuViewHolder) view.getTag();
        }

        StateListDrawable background = ViewUtils.createStateDrawable(0xFFFFFF, 0x11000000, null);
        // Each element must be an Integer; setText(int) treats it as a string resource ID, so a
        // value that is not a resource throws Resources.NotFoundException.
        int item = (int) items.get(i);
        holder.textView.setText(item);
        holder.textView.setBackground(background);
        ViewUtils.setTextSizeSp(holder.textView, 2.8f);

        return view;
    }
}
