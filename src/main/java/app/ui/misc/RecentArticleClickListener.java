/*
 * Starts TransferActivity for a recent article. It passes the article's chapter id, the list's
 * user id, and whether that user differs from the signed-in one.
 */
package app.ui.misc;

import android.content.Intent;
import android.view.View;

import app.common.AppSettings;
import app.model.SyncTask;

import com.obvetro.memoir.ui.RecentArticleActivity;
import com.obvetro.memoir.ui.TransferActivity;

/**
 * 最近记事列表的行点击：打开该文章（taskId 为文章所在章节 id）。
 */
public final class RecentArticleClickListener implements View.OnClickListener {
    public final ArticleAdapter adapter;
    public final SyncTask article;

    public RecentArticleClickListener(ArticleAdapter adapter, SyncTask article) {
        this.adapter = adapter;
        this.article = article;
    }

    @Override
    public void onClick(View v) {
        RecentArticleActivity activity = adapter.activity;
        Intent intent = new Intent(activity, TransferActivity.class);
        intent.putExtra("EXTRA_LON_CHAPTERID", article.taskId);
        intent.putExtra("EXTRA_LON_USERID", activity.userId);
        // The list's user differs from the signed-in user when an invitee views the book.
        long myId = Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
        intent.putExtra("EXTRA_BOL_ISINVITER", activity.userId != myId);
        activity.startActivity(intent);
    }
}
