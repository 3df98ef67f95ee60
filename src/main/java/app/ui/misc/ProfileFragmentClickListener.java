/*
 * On click, calls animateFloatingToStatus with false and then sets syncFinished, a flag that
 * SyncErrorClickListener checks before revealing the floating sync panel.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.ProfileFragment;

public final class ProfileFragmentClickListener implements View.OnClickListener {
    public final ProfileFragment fragment;

    public ProfileFragmentClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        ProfileFragment.animateFloatingToStatus(fragment, false);
        fragment.syncFinished = true;
    }
}
