/*
 * Applies edited text to a chapter item. It removes key from the activity's downloadingPaths,
 * updates the in-memory item and its list row, and closes the popup. It then writes the text to
 * the database as not pushed, marks the page changed and calls syncItem.
 */
package app.ui.misc;

import android.content.ContentValues;

import app.model.MediaItem;
import app.writing.WritingDao;

import com.obvetro.memoir.ui.ArticleEditActivity;

/**
 * 保存文章内容任务
 */
public final class ArticleSaveRunnable implements Runnable {

    public final ArticleEditActivity activity;
    public final String key;
    public final MediaItem chapter;
    public final String content;
    public final int position;

    public ArticleSaveRunnable(ArticleEditActivity activity, String key, MediaItem chapter, String content, int position) {
        this.activity = activity;
        this.key = key;
        this.chapter = chapter;
        this.content = content;
        this.position = position;
    }

    @Override
    public final void run() {
        // 移除记录
        activity.downloadingPaths.remove(key);
        // 更新文章
        MediaItem writing = chapter;
        writing.txt = content;
        // The same timestamp is written to the database as updateTime, so memory and the row
        // agree; version is reset to 0.
        writing.syncTime = System.currentTimeMillis();
        writing.version = 0;
        activity.adapter.notifyItemChanged(position);
        // 关闭弹窗
        activity.popupHelper.dismiss();
        // 使用数据库保存
        WritingDao dao = new WritingDao(activity.getApplicationContext());
        dao.openDatabase();
        ContentValues writingValues = new ContentValues();
        writingValues.put("txt", writing.getTextOrEmpty());
        writingValues.put("updateTime", writing.syncTime);
        writingValues.put("pushed", 0);
        // pushed 0 marks the row as not yet sent; the DAO is opened just for this one update and
        // closed right after.
        dao.updateContent(writing.localId, writingValues, activity.userId);
        dao.close();
        // 标记有改动
        activity.contentChanged = true;
        activity.syncItem(writing);
    }
}
