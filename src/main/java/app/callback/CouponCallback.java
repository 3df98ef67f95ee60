/*
 * Carries a receiver, a value and a kind, and implements both the dialog and the comment-submit
 * callbacks so one object can be handed to either; each method acts only for its own kinds and
 * ignores the rest. Bitmap results for kinds 22 and 23 are passed to the UI thread. The AI-chat
 * regenerate of kind 24 and the login retry of kind 29 run on dialog close, and kind 28 turns a
 * submitted name into a new chapter row. Database work opens a WritingDao per call and closes it
 * before the UI is refreshed.
 */
package app.callback;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.GenArticleActivity;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.OutlineFragment;

import java.util.ArrayList;

import app.chat.AiChatMode;
import app.common.AppUtils;
import app.common.Logger;
import app.common.SystemUtils;
import app.dialog.DialogActionListener;
import app.dialog.OnCommentSubmitListener;
import app.dialog.ToastHelper;
import app.model.Folder;
import app.ui.misc.AlbumAdapter;
import app.writing.WritingDao;

/**
 * A small callback that carries a receiver and a value; kind says what it does:
 * 22 a thumbnail of the album (receiver AlbumAdapter, value its ImageView) has loaded;
 * 23 the same for a folder row (receiver DirectoryAdapter, value its ImageView);
 * 24 "regenerate" confirmed in the AI chat (GenArticleActivity, the reply's Folder);
 * 25 the tap on the guide's highlighted view (GuideController, the anchor View; GuideMaskView handles it);
 * 27 the coupon the coupon dialog claims (HomeFragment, Coupon; CouponConfirmListener handles it);
 * 28 the name of a new chapter entered on Home (HomeFragment, OutlineFragment);
 * 29 a failed login acknowledged (LoginHandler, LoginActivity).
 */
public final class CouponCallback implements DialogActionListener, OnCommentSubmitListener {
    public final Object receiver;
    public final Object value;
    public final int kind;

    public CouponCallback(Object receiver, Object value, int kind) {
        this.receiver = receiver;
        this.value = value;
        this.kind = kind;
    }

    /**
     * Kinds 22 and 23: may run on the loader's thread; the view is set on the UI thread only while its tag is
     * still this path.
     */
    public final void onBitmapLoaded(Bitmap bitmap, String path) {
        if (kind == 22) {
            AlbumAdapter adapter = (AlbumAdapter) receiver;
            // The ImageView and the adapter are wrapped together, and kind 5 of h_2 carries them
            // with the bitmap and path to the UI thread. Folder rows below use kind 6.
            adapter.activity.runOnUiThread(new android.support.v4.media.h_2(new shared.CouponCallback(value, adapter), bitmap, path, 5));
        } else if (kind == 23) {
            app.ui.misc.DirectoryAdapter adapter = (app.ui.misc.DirectoryAdapter) receiver;
            adapter.activity.runOnUiThread(new android.support.v4.media.h_2(new shared.CouponCallback(value, adapter), bitmap, path, 6));
        }
    }

    @Override
    public final void onClose() {
        switch (kind) {
            case 24: {
                // The reply and everything after it are deleted, then the question it answered is
                // asked again.
                GenArticleActivity activity = (GenArticleActivity) receiver;
                Folder item = (Folder) value;
                WritingDao dao = new WritingDao(activity);
                dao.openDatabase();
                // Chat rows come back as Folder objects, where folderId is the row id, name the
                // speaker and path the text. The loop below depends on them being in id order.
                ArrayList<Folder> chats = dao.queryAiChats(activity.articleId, activity.userId, true, activity.mode);
                String question = null;
                // Keeps the last user message before the reply. With rows 1 user, 2 reply, 3 user,
                // 4 reply, regenerating row 4 picks row 3's text, and the delete below removes
                // only row 4.
                for (Folder chat : chats) {
                    if (chat.folderId >= item.folderId) {
                        break;
                    }
                    if ("user".equals(chat.name)) {
                        question = chat.path;
                    }
                }
                // A failed delete is only logged; the database is still closed and the list is
                // still reloaded.
                try {
                    ((SQLiteDatabase) dao.db).delete("ai_chat", "articleId = ? and userId = ? and mode = ? and id >= ?",
                            new String[]{String.valueOf(activity.articleId), String.valueOf(activity.userId),
                                    String.valueOf(AiChatMode.toDbValue(activity.mode)), String.valueOf(item.folderId)});
                } catch (Exception e) {
                    Logger.log("error", "删除AI聊天记录失败", e);
                }
                dao.close();
                activity.reloadMessages();
                // If there is no earlier user message, nothing is asked again and only the trimmed
                // list is shown.
                if (!TextUtils.isEmpty(question)) {
                    activity.progressBar.setVisibility(View.VISIBLE);
                    activity.requestAiReply(question, false);
                }
                return;
            }
            case 29: {
                // The code is selected so it can be typed again.
                LoginActivity activity = (LoginActivity) value;
                activity.identifyInput.requestFocus();
                activity.identifyInput.selectAll();
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onConfirm() {
    }

    @Override
    public final void onCancel() {
    }

    /**
     * Kind 28: adds a top-level chapter with the given name after the last one, then reloads the
     * outline and starts the upload sync.
     */
    @Override
    public final void onSubmit(String name) {
        if (kind != 28) {
            return;
        }
        HomeFragment home = (HomeFragment) receiver;
        OutlineFragment fragment = (OutlineFragment) value;
        // Without a user id, no row is written and nothing is shown.
        if (TextUtils.isEmpty(fragment.userId)) {
            return;
        }
        long userId = Long.parseLong(fragment.userId);
        WritingDao dao = new WritingDao(home.getContext());
        dao.openDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", fragment.userId);
        values.put("name", name);
        // The new chapter goes after the last top-level one: if the highest orderNum under parent
        // 0 is 5, it gets 6.
        values.put("orderNum", dao.maxChapterOrder(0, userId) + 1);
        values.put("parentId", 0);
        // One timestamp fills both fields, so a new chapter's create and update times match.
        long now = System.currentTimeMillis();
        values.put("createTime", now);
        values.put("updateTime", now);
        values.put("pushed", 0);
        values.put("isArticle", 0);
        values.put("isPublic", 1);
        values.put("deleted", 0);
        long chapterId = dao.insertChapter(values);
        dao.close();
        // A negative id means the row was not stored; the toast is shown, and no reload or sync
        // starts.
        if (chapterId < 0) {
            ToastHelper.showToast(home.getString(R.string.outline_add_chapter_failed));
            return;
        }
        fragment.reloadChapters();
        // Starts the sync service for this user with type 1, then announces the outline edit by
        // broadcast.
        Intent service = new Intent(home.getContext(), SyncService.class);
        service.putExtra("type", 1);
        service.putExtra("userId", userId);
        AppUtils.startServiceSafely(home.getContext(), service);
        SystemUtils.sendAppBroadcast(new Intent(OutlineFragment.ACTION_OUTLINE_EDIT));
    }
}
