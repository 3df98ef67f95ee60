/*
 * Background job for the article preview screen whose mode picks one call on MemoirApiClient;
 * results and failures go back to ArticlePreviewActivity through runOnUiThread. Mode 0 refetches
 * the contents, mode 1 loads contents, likes and comments together, and mode 3 refreshes playback
 * progress. Mode 2 and every other value both call likeArticle and differ only in the flag, 1 or
 * 0, passed to FavoriteUpdateTask. Network failures are logged or printed and reported through
 * ErrorReportRunnable with codes 1, 0, 3 and 2 for modes 0, 1, 2 and the rest.
 */
package app.ui.misc;

import com.obvetro.memoir.ui.ArticlePreviewActivity;

import app.common.AppSettings;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.model.Link;

import java.util.ArrayList;
import java.util.Iterator;

public final class ArticlePreviewLoadTask implements Runnable {

    public final int mode;
    public final ArticlePreviewActivity activity;

    public ArticlePreviewLoadTask(ArticlePreviewActivity articlePreviewActivity, int mode) {
        this.mode = mode;
        this.activity = articlePreviewActivity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String str;
        ArticlePreviewActivity activity = this.activity;
        boolean z;
        switch (mode) {
            case 0:
                str = ArticlePreviewActivity.ACTION_SYN;
                try {
                    activity.runOnUiThread(new androidx.appcompat.app.n0_2(activity, 6, MemoirApiClient.getInstance().getArticleContents(activity.article)));
                    return;
                } catch (Exception e2) {
                    Logger.error("error", "同步后刷新文章数据失败", e2);
                    activity.runOnUiThread(new ErrorReportRunnable(activity, e2, 1));
                    return;
                }
            case 1:
                str = ArticlePreviewActivity.ACTION_SYN;
                try {
                    ArrayList contents = MemoirApiClient.getInstance().getArticleContents(activity.article);
                    ArrayList likes = MemoirApiClient.getInstance().getArticleLikes(activity.article);
                    ArrayList articleComments = MemoirApiClient.getInstance().getArticleComments(activity.article);
                    // The user id is stored as text; a missing or non-numeric value makes
                    // parseLong throw, and the catch reports it as a load failure with code 0.
                    long currentUserId = Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
                    // The liked flag is true when any like comes from the current user; the scan
                    // stops at the first match and an empty list gives false.
                    Iterator it = likes.iterator();
                    while (true) {
                        if (it.hasNext()) {
                            if (((Link) it.next()).fromId == currentUserId) {
                                z = true;
                                break;
                            }
                        } else {
                            z = false;
                            break;
                        }
                    }
                    // Media is downloaded on this background thread before the UI runnable is
                    // posted, so ArticleLoadRunnable runs only after downloadMedia has returned.
                    activity.downloadMedia(contents);
                    activity.runOnUiThread(new ArticleLoadRunnable(activity, contents, likes, articleComments, z));
                    return;
                } catch (Exception e3) {
                    Logger.error("error", "从服务端加载文章数据失败", e3);
                    activity.runOnUiThread(new ErrorReportRunnable(activity, e3, 0));
                    return;
                }
            case 2:
                str = ArticlePreviewActivity.ACTION_SYN;
                try {
                    activity.runOnUiThread(new FavoriteUpdateTask(activity, MemoirApiClient.getInstance().likeArticle(activity.article), 1));
                    return;
                } catch (Exception e4) {
                    e4.printStackTrace();
                    activity.runOnUiThread(new ErrorReportRunnable(activity, e4, 3));
                    return;
                }
            case 3:
                str = ArticlePreviewActivity.ACTION_SYN;
                // This mode calls the activity directly on whatever thread runs the task, without
                // runOnUiThread.
                activity.updatePlaybackProgress();
                return;
            default:
                str = ArticlePreviewActivity.ACTION_SYN;
                try {
                    activity.runOnUiThread(new FavoriteUpdateTask(activity, MemoirApiClient.getInstance().likeArticle(activity.article), 0));
                    return;
                } catch (Exception e5) {
                    e5.printStackTrace();
                    activity.runOnUiThread(new ErrorReportRunnable(activity, e5, 2));
                    return;
                }
        }
    }
}
