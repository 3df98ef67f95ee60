/*
 * Handles a tap on a privacy option. It always sets the dialog's mode to the tapped id. Only when
 * the mode actually changes and the dialog has a sheet does it apply the new publicFlag to the
 * sheet's article: it updates the object in memory, persists it through WritingDao, starts
 * SyncService and broadcasts ACTION_ARTICLE_PUBLIC_CHANGE. Every tap then rebinds the list and
 * posts a delayed e_2 action.
 */
package app.dialog;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import androidx.activity.e_2;

import app.common.AppUtils;
import app.common.SystemUtils;
import app.ui.misc.ArticleDeleteListener;
import app.writing.WritingDao;

import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.ArticlePreviewActivity;

public final class PrivacyOptionClickListener implements View.OnClickListener {
    public final PrivacyOptionAdapter adapter;
    public final PrivacyOption option;
    public final PrivacyOptionHolder holder;

    public PrivacyOptionClickListener(PrivacyOptionAdapter privacyOptionAdapter, PrivacyOption privacyOption, PrivacyOptionHolder privacyOptionHolder) {
        this.adapter = privacyOptionAdapter;
        this.option = privacyOption;
        this.holder = privacyOptionHolder;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        Intent intent;
        PrivacyMenuDialog privacyMenuDialog = this.adapter.owner;
        int i = privacyMenuDialog.mode;
        int i2 = this.option.id;
        // The new mode is stored before the comparison so the rebind in adapter.notifyDataSetChanged() shows the
        // check on the tapped row even when nothing is persisted.
        privacyMenuDialog.mode = i2;
        // Tapping the option that is already selected skips all persistence, sync and broadcast.
        if (i != i2) {
            ArticleDeleteListener articleDeleteListener = privacyMenuDialog.sheet;
            if (articleDeleteListener != null) {
                ArticlePreviewActivity articlePreviewActivity = articleDeleteListener.activity;
                // A second guard: if the article already holds this flag, nothing is written even
                // though the dialog mode changed.
                if (articlePreviewActivity.article.publicFlag != i2) {
                    articlePreviewActivity.article.publicFlag = i2;
                    // lastSync takes the current time, and the same value is written to the
                    // updateTime column, so memory and database agree.
                    articlePreviewActivity.article.lastSync = System.currentTimeMillis();
                    WritingDao writingDao = new WritingDao(articlePreviewActivity);
                    writingDao.openDatabase();
                    // The three columns are written in one updateChapter call for the article's
                    // localId and authorUserId: isPublic from publicFlag, updateTime from
                    // lastSync, and pushed reset to 0.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("isPublic", Integer.valueOf(articlePreviewActivity.article.publicFlag));
                    contentValues.put("updateTime", Long.valueOf(articlePreviewActivity.article.lastSync));
                    contentValues.put("pushed", (Integer) 0);
                    writingDao.updateChapter(articlePreviewActivity.article.localId, contentValues, articlePreviewActivity.authorUserId);
                    writingDao.close();
                    // SyncService is started with type 7 and told the changed chapter and owner
                    // through the chapterId and userId extras.
                    intent = new Intent(articlePreviewActivity, SyncService.class);
                    intent.putExtra("type", 7);
                    intent.putExtra("chapterId", articlePreviewActivity.article.localId);
                    intent.putExtra("userId", articlePreviewActivity.authorUserId);
                    AppUtils.startServiceSafely(articlePreviewActivity, intent);
                    SystemUtils.sendAppBroadcast(new Intent(ArticleEditActivity.ACTION_ARTICLE_PUBLIC_CHANGE));
                }
            }
        }
        this.adapter.notifyDataSetChanged();
        // The action is posted on the tapped row's view with a 200 ms delay, after
        // notifyDataSetChanged has queued the rebind.
        this.holder.itemView.postDelayed(new e_2(22, this), 200L);
    }
}
