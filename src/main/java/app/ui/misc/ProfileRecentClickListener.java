/*
 * Opens RecentArticleActivity for the user shown in the profile fragment, passing that userId as
 * an extra and starting the activity from the fragment.
 */
package app.ui.misc;

import android.content.Intent;
import android.view.View;

import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.memoir.ui.RecentArticleActivity;

public final class ProfileRecentClickListener implements View.OnClickListener {
    public final ProfileFragment fragment;

    public ProfileRecentClickListener(ProfileFragment profileFragment) {
        this.fragment = profileFragment;
    }

    @Override
    public void onClick(View view) {
        ProfileFragment profileFragment = this.fragment;
        // The fragment must be attached, because its activity is the intent's context.
        Intent intent = new Intent(profileFragment.getActivity(), RecentArticleActivity.class);
        intent.putExtra("userId", profileFragment.userId);
        profileFragment.startActivity(intent);
    }
}
