/*
 * Deletes the previewed article when the dialog it is attached to closes. It marks the article's
 * chapter deleted in the local database for its author, tells the rest of the app through a
 * broadcast, and returns to the home screen. Only onClose does anything; confirm and cancel are
 * no-ops.
 */
package app.ui.misc;

import android.content.Intent;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticlePreviewActivity;
import com.obvetro.memoir.ui.HomeActivity;

import java.util.ArrayList;

import app.common.Logger;
import app.common.SystemUtils;
import app.dialog.DialogActionListener;
import app.dialog.ToastHelper;
import app.writing.WritingDao;

public final class ArticleDeleteListener implements DialogActionListener {
    public final ArticlePreviewActivity activity;

    public ArticleDeleteListener(ArticlePreviewActivity articlePreviewActivity) {
        this.activity = articlePreviewActivity;
    }

    @Override
    public final void onClose() {
        ArticlePreviewActivity articlePreviewActivity = this.activity;
        // The DAO is opened here and closed in the finally block, so it is released on success, on
        // a false result and on any exception.
        WritingDao writingDao = new WritingDao(articlePreviewActivity);
        writingDao.openDatabase();
        try {
            // markChaptersDeleted takes a list of ids; here the list holds only this article's
            // localId.
            ArrayList arrayList = new ArrayList();
            arrayList.add(Long.valueOf(articlePreviewActivity.article.localId));
            if (writingDao.markChaptersDeleted(articlePreviewActivity.authorUserId, arrayList)) {
                ToastHelper.showToast(articlePreviewActivity.getString(R.string.articlepreview_del_suc));
                // Receivers get the deleted chapter id and the author id as extras, so they can
                // drop the article from their own lists.
                Intent intent = new Intent(ArticlePreviewActivity.ACTION_DELETE_ARTICLE);
                intent.putExtra("EXTRA_LON_CHAPTERID", articlePreviewActivity.article.localId);
                intent.putExtra("EXTRA_LON_USERIDAUTHOR", articlePreviewActivity.authorUserId);
                SystemUtils.sendAppBroadcast(intent);
                Intent homeIntent = new Intent(articlePreviewActivity, HomeActivity.class);
                // 67108864 is FLAG_ACTIVITY_CLEAR_TOP: an existing HomeActivity is brought forward
                // and the activities above it in the task are finished.
                homeIntent.addFlags(67108864);
                articlePreviewActivity.startActivity(homeIntent);
            } else {
                ToastHelper.showToast(articlePreviewActivity.getString(R.string.articlepreview_del_fail));
            }
        } catch (Exception e) {
            Logger.log("error", "删除文章时发生异常", e);
            ToastHelper.showToast(articlePreviewActivity.getString(R.string.articlepreview_del_fail));
        } finally {
            writingDao.close();
        }
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
    }
}
