/*
 * On tap, starts the profile fragment's background load with status 0 and the fixed label "未开始".
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.ProfileFragment;

public final class ProfileClickListener implements View.OnClickListener {
    public final ProfileFragment fragment;

    public ProfileClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        int status = 0;
        ProfileFragment.startBackgroundLoad(fragment, status, "未开始");
    }
}
