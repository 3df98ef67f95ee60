/*
 * Clicking the finished category starts the profile fragment's background load with category 2 and
 * the label 已完成.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.ProfileFragment;

/**
 * “已完成”分类点击
 */
public final class FinishedClickListener implements View.OnClickListener {

    public final ProfileFragment fragment;

    public FinishedClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ProfileFragment self = fragment;
        ProfileFragment.startBackgroundLoad(self, 2, "已完成");
    }
}
