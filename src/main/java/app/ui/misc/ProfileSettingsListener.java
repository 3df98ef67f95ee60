/*
 * Opens SetActivity from the profile fragment on a tap. The host activity serves as the intent's
 * context, and the fragment starts the intent.
 */
package app.ui.misc;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.memoir.ui.SetActivity;

public final class ProfileSettingsListener implements View.OnClickListener {
    public final ProfileFragment fragment;

    public ProfileSettingsListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Navigate to settings activity
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, SetActivity.class);
        fragment.startActivity(intent);
    }
}
