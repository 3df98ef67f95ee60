/*
 * Finishes the recent-articles screen when the attached view is tapped, which returns to whatever
 * sits beneath it on the back stack.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.RecentArticleActivity;

/**
 * 最近文章关闭点击监听器
 */
public final class RecentArticleCloseListener implements View.OnClickListener {

    public final RecentArticleActivity activity;

    public RecentArticleCloseListener(RecentArticleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
