/*
 * Opens the chapter progress screen for the profile being shown, passing the fragment's userId in
 * the "userId" extra.
 */
package app.ui.misc;

import android.content.Intent;
import android.view.View;

import com.obvetro.memoir.ui.ChapterProgressActivity;
import com.obvetro.memoir.ui.ProfileFragment;

/**
 * 章节进度点击监听器
 */
public final class ChapterProgressClickListener implements View.OnClickListener {

    public final ProfileFragment fragment;

    public ChapterProgressClickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ProfileFragment fragment = this.fragment;
        // The fragment's host activity is the context for the Intent, so the fragment needs to be
        // attached when the tap happens.
        Intent intent = new Intent(fragment.getActivity(), ChapterProgressActivity.class);
        intent.putExtra("userId", fragment.userId);
        fragment.startActivity(intent);
    }
}
