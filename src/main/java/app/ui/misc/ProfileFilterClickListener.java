/*
 * On click, starts the profile fragment's background load with filter value 1 and its fixed label
 * string.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.ProfileFragment;

public final class ProfileFilterClickListener implements View.OnClickListener {

    public final ProfileFragment fragment;

    public ProfileFilterClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ProfileFragment.startBackgroundLoad(fragment, 1, "进行中");
    }
}
