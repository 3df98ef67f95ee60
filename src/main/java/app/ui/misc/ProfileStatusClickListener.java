/*
 * On tap, starts the profile fragment's background load with the code 2 and the label for
 * completed items.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.ProfileFragment;

/**
 * 个人资料状态点击监听器
 */
public final class ProfileStatusClickListener implements View.OnClickListener {

    public final ProfileFragment fragment;

    public ProfileStatusClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ProfileFragment.startBackgroundLoad(fragment, 2, "已完成");
    }
}
