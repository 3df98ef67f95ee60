/*
 * On a click in the report activity's picture list, shows a MiddleMenuDialog with a see entry and
 * a delete entry, and hands the clicked position to its callback.
 */
package app.ui.misc;

import android.view.View;

import androidx.appcompat.app.i_2;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.MiddleMenuDialog;

import com.obvetro.memoir.R;

import java.util.ArrayList;

/**
 * 报告图片点击监听
 */
public final class ReportMenuClickListener implements View.OnClickListener {

    /**
     * 适配器
     */
    public final ReportImageAdapter owner;

    /**
     * 构造函数
     *
     * @param adapter 适配器
     */
    public ReportMenuClickListener(ReportImageAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onClick(View v) {
        final ReportImageAdapter owner = this.owner;
        RecyclerView recyclerView = owner.activity.picsRecycler;
        int position = recyclerView.getChildAdapterPosition(v);
        // A negative adapter position, as for a view no longer bound to an item, shows no menu.
        if (position < 0) {

        } else {
            ArrayList items = new ArrayList();
            // Entries are string resource ids in display order, so index 0 is the see entry and
            // index 1 the delete entry.
            items.add(Integer.valueOf(R.string.report_middlemenu_see));
            items.add(Integer.valueOf(R.string.report_middlemenu_del));
            MiddleMenuDialog menu = new MiddleMenuDialog(items, owner.activity);
            menu.show();
            menu.callback = new i_2(position, 8, this);
        }
    }
}
