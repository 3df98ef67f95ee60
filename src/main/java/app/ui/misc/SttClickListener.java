/*
 * Handles a tap inside an article list row. A signed-in user gets that row's media item
 * downloaded, and anyone else is shown a payment dialog.
 */
package app.ui.misc;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.MemoirApiClient;
import app.dialog.PaymentDialog;
import app.model.MediaItem;
import app.model.UserInfo;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;

import java.util.ArrayList;

public final class SttClickListener implements View.OnClickListener {
    public final ArticleItemHolder owner;

    public SttClickListener(ArticleItemHolder holder) {
        this.owner = holder;
    }

    @Override
    public final void onClick(View view) {
        // The tapped view may be nested, so the row root rl_parent is found first; if there is
        // none, the tap is ignored.
        View parent = AppUtils.findParentViewById(view, R.id.rl_parent);
        if (parent == null) {
            return;
        }

        ArticleItemHolder holder = this.owner;
        RecyclerView recyclerView = holder.adapter.activity.recyclerView;
        // getClass() throws NullPointerException here if the list is null, before the position
        // lookup runs.
        recyclerView.getClass();
        int position = recyclerView.getChildAdapterPosition(parent);
        // A negative position means the row is not bound to an adapter item.
        if (position < 0) {
            return;
        }

        ArrayList<String> accounts = new ArrayList<String>();
        UserInfo userInfo = MemoirApiClient.getInstance().getAccount(accounts, true);
        ArticleEditAdapter adapter = holder.adapter;
        // The user counts as signed in only when the account lookup returns a user with a
        // non-empty user id.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            MediaItem item = (MediaItem) adapter.activity.items.get(position);
            ArticleEditActivity.downloadItem(adapter.activity, item, position);
            return;
        }

        (new PaymentDialog(adapter.activity, 4)).show();
    }
}
