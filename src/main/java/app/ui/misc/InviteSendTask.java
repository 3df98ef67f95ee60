/*
 * Cancels an invitation through the API client on the calling thread, then posts back to the
 * activity's handler either a list refresh for the item's position or, if the call throws, a toast
 * built from the exception.
 */
package app.ui.misc;

import app.common.MemoirApiClient;
import app.concurrent.RefreshListRunnable;
import app.model.Invitation;
import com.obvetro.memoir.ui.InviteActivity;

public final class InviteSendTask implements Runnable
{
	public final InviteActivity activity;
	public final Invitation item;
	public final int position;

	public InviteSendTask(InviteActivity activity, Invitation item, int position)
	{
		this.activity = activity;
		this.item = item;
		this.position = position;
	}

	public final void run()
	{
		Invitation item = this.item;
		int position = this.position;
		InviteActivity activity = this.activity;
		try
		{
			// The refresh is posted only when cancelInvite returns normally; any exception skips
			// it and reaches the toast path instead.
			MemoirApiClient.getInstance().cancelInvite(item.id);
			activity.handler.post(new RefreshListRunnable(position, 1, activity));
		} catch (Exception e)
		{
			e.printStackTrace();
			activity.handler.post(new ToastRunnable(e, 1));
		}
	}
}
