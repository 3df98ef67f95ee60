/*
 * Turns a tap on a content block's add button into an insert position on the edit activity, then
 * shows the activity's insert menu next to the button. The menu is built on the first tap and
 * reused after that, with the AI entry shown only while the article has a text item.
 */
package app.ui.misc;

import android.view.View;

import app.common.AppUtils;
import app.dialog.ContentMenuPopup;
import app.model.MediaItem;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;

/**
 * 内容块上下两个添加按钮：顶部按钮在此内容之前插入，底部按钮在此内容之后插入，
 * 在按钮旁打开插入菜单。
 */
public final class AudioUploadClickListener implements View.OnClickListener {
    public final ArticleItemHolder holder;

    public AudioUploadClickListener(ArticleItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        View rowView = AppUtils.findParentViewById(v, R.id.rl_parent);
        if (rowView == null) {
            return;
        }
        ArticleEditActivity activity = holder.adapter.activity;
        int position = activity.recyclerView.getChildAdapterPosition(rowView);
        // Positions outside the item list are dropped before indexing, so a stale row cannot
        // throw.
        if (position < 0 || position >= activity.items.size()) {
            return;
        }
        MediaItem item = activity.items.get(position);
        boolean before = v == holder.addTopButton;
        // Example: the bottom button of row 3 sets insertPosition to 4, and the top button of row
        // 3 sets it to 3.
        activity.insertPosition = before ? position : position + 1;
        if (activity.contentMenu == null) {
            activity.contentMenu = new ContentMenuPopup(activity);
            activity.contentMenu.listener = activity.itemActionListener;
        }
        if (item.type != null) {
            activity.contentMenu.showInsertHint(before, item.type);
        }
        activity.contentMenu.setAiVisible(activity.hasTextItem());
        activity.contentMenu.showNearView(v, true);
    }
}
