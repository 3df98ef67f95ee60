/*
 * Click handler that sends a logged-out user to WXLoginActivity and, for a logged-in user,
 * switches the host HomeActivity to its home tab by simulating a click on that tab.
 */
package app.ui.misc;

import android.content.Intent;
import android.view.View;

import app.common.AppSettings;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleFragment;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.WXLoginActivity;

public final class LoginGuardClickListener implements View.OnClickListener
{
	public final ArticleFragment fragment;

	public LoginGuardClickListener(ArticleFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		// The stored login flag is read fresh on every click, so nothing is cached in this
		// listener.
		boolean logined = AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED");
		ArticleFragment fragment = this.fragment;
		if (!logined)
		{
			Intent intent = new Intent(fragment.getContext(), WXLoginActivity.class);
			fragment.startActivity(intent);
		}
		else
		{
			// A logged-in click does nothing when the fragment is hosted outside HomeActivity or
			// is detached, since there is then no home tab to click.
			if (!(fragment.getActivity() instanceof HomeActivity))
				return;
			HomeActivity activity = (HomeActivity)fragment.getActivity();
			View homeTab = activity.findViewById(R.id.ll_home);
			if (homeTab != null)
			{
				homeTab.performClick();
			}
		}
	}
}
