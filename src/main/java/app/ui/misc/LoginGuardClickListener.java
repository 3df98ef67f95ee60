package app.ui.misc;

import android.content.Intent;
import android.view.View;

import app.common.AppPrefs;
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

	/**
	 * Sends a logged-out user to WeChat login; a logged-in user is switched to the home tab.
	 */
	public void onClick(View v)
	{
		boolean logined = AppPrefs.getInstance().getBoolean("KEY_BOL_LOGINED");
		ArticleFragment fragment = this.fragment;
		if (!logined)
		{
			Intent intent = new Intent(fragment.h(), WXLoginActivity.class);
			fragment.N(intent);
		}
		else
		{
			// Does nothing when the host is not HomeActivity, since the home tab lives only there.
			if (!(fragment.d() instanceof HomeActivity))
				return;
			HomeActivity activity = (HomeActivity)fragment.d();
			View homeTab = activity.findViewById(R.id.ll_home);
			if (homeTab != null)
			{
				homeTab.performClick();
			}
		}
	}
}
