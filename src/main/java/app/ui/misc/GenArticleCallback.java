/*
 * Handles the close action of a dialog on the article generation screen, and the mode given at
 * construction picks the behaviour. Mode 0 deletes the stored AI chat for the current article,
 * user and chat mode, then refreshes the list. Mode 1 finishes the activity. Any other mode stores
 * a fixed user request and asks the AI for the article text. The cancel and confirm actions do
 * nothing.
 */
package app.ui.misc;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.obvetro.memoir.ui.GenArticleActivity;

import app.chat.AiChatMode;
import app.common.Logger;
import app.dialog.DialogActionListener;
import app.writing.WritingDao;

public final class GenArticleCallback implements DialogActionListener {
    public final int mode;
    public final GenArticleActivity activity;

    public GenArticleCallback(GenArticleActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClose() {
        int mode2 = this.mode;
        GenArticleActivity activity2 = this.activity;
        switch (mode2) {
            case 0: {
                WritingDao writingDao = new WritingDao(activity2);
                writingDao.openDatabase();
                long articleId = activity2.articleId;
                long userId = activity2.userId;
                int chatMode = activity2.mode;
                // Rows are matched on article id, user id and the AiChatMode.toCode form of the
                // chat mode. A failed delete is only logged, and the list is still cleared and
                // reloaded.
                try {
                    ((SQLiteDatabase) writingDao.db).delete("ai_chat", "articleId = ? and userId = ? and mode = ?", new String[]{String.valueOf(articleId), String.valueOf(userId), String.valueOf(AiChatMode.toCode(chatMode))});
                } catch (Exception e) {
                    Logger.log("error", "删除AI聊天记录失败", e);
                }
                writingDao.close();
                // Clearing the in-memory list and notifying the adapter empties the screen at
                // once, before reloadMessages reads the table again.
                activity2.messages.clear();
                activity2.chatAdapter.notifyDataSetChanged();
                activity2.reloadMessages();
                break;
            }
            case 1: {
                activity2.finish();
                break;
            }
            default: {
                String changeMsg = GenArticleActivity.ACTION_REFRESH_LATEST_EDIT;
                activity2.getClass();
                WritingDao writingDao2 = new WritingDao(activity2);
                writingDao2.openDatabase();
                // The fixed request is saved as a user message with the same text that
                // requestAiReply receives. The input field is then cleared and the generate button
                // hidden.
                writingDao2.insertAiChat(activity2.articleId, "user", "可以生成文章了，请直接返回文章内容，不需要返回文章标题。", activity2.userId, true, activity2.mode);
                writingDao2.close();
                activity2.inputEditText.setText("");
                activity2.generateButton.setVisibility(View.GONE);
                activity2.requestAiReply("可以生成文章了，请直接返回文章内容，不需要返回文章标题。", true);
                break;
            }
        }
    }

    @Override
    public final void onCancel() {
    }

    @Override
    public final void onConfirm() {
    }
}
