/*
 * Starts the profile fragment's background load with mode 1 and the "in progress" label when the
 * view is tapped.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.ProfileFragment;

public final class ProfileProgressClickListener implements View.OnClickListener {
  public final ProfileFragment fragment;

  public ProfileProgressClickListener(ProfileFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    ProfileFragment.startBackgroundLoad(fragment, 1, "进行中");
  }
}
