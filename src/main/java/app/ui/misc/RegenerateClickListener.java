/*
 * Handles the regenerate action on a chat message. It refuses while the activity's send layout is
 * disabled, and otherwise opens a confirmation dialog whose callback receives the activity and the
 * folder item.
 */
package app.ui.misc;

import android.view.View;

import app.callback.CouponCallback;
import app.dialog.ToastHelper;
import app.dialog.WarningDialog;
import app.model.Folder;
import com.obvetro.memoir.ui.GenArticleActivity;

public final class RegenerateClickListener implements View.OnClickListener
{
	public final MessageViewHolder fragment;
	public final Folder item;

	public RegenerateClickListener(MessageViewHolder fragment, Folder item)
	{
		this.fragment = fragment;
		this.item = item;
	}

	public final void onClick(View view)
	{
		GenArticleActivity activity = fragment.adapter.activity;
		// A disabled send layout is the signal that a reply is still in progress; only a toast is
		// shown and no dialog opens.
		if (!activity.sendLayout.isEnabled())
		{
			ToastHelper.showToast("请等待AI回复完成");
			return;
		}
		// Mode 2 titles the dialog for regenerating; every other mode uses the change-question
		// title.
		String title = activity.mode == 2 ? "重新生成" : "换个问题";
		WarningDialog dialog = new WarningDialog(activity, title, "重新生成会删除这条回复及之后的所有对话记录，确定继续吗？", "确定", "取消");
		dialog.listener = new CouponCallback(activity, item, 24);
		dialog.show();
	}
}
