/*
 * Builds an AI chat request from the stored conversation for one article and sends the assistant's
 * reply back to GenArticleActivity. The stored messages are read for the activity's article, user
 * and mode, and each becomes a role/content JSON object. Mode 2 puts a fixed system prompt first,
 * and the new user text is added at the end. The reply, or an error text, is posted to the
 * activity's chatHelper handler, so the activity's mode, articleId, userId and chatHelper must be
 * set before run is called.
 */
package app.ui.misc;

import android.os.Message;
import android.text.TextUtils;

import com.obvetro.memoir.ui.GenArticleActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.Logger;
import app.common.MemoirApiClient;
import app.model.Folder;
import app.writing.WritingDao;

public final class AiRequestRunnable implements Runnable {
    public final GenArticleActivity activity;
    public final String userText;
    /**
     * When true, the reply is posted with what 3 instead of 1, so the handler can tell the two
     * kinds of reply apart.
     */
    public final boolean asStream;

    public AiRequestRunnable(GenArticleActivity genArticleActivity, String userText, boolean z) {
        this.activity = genArticleActivity;
        this.userText = userText;
        this.asStream = z;
    }

    @Override
    public final void run() {
        GenArticleActivity activity = this.activity;
        try {
            JSONArray conversationArray = new JSONArray();

            // Only mode 2 gets the fixed system message, and it is put first so that it comes
            // before all stored history.
            if (activity.mode == 2) {
                JSONObject systemObject = new JSONObject();
                systemObject.put("role", "system");
                systemObject.put("content", "\u4f60\u662f\u4e00\u4e2a\u4f5c\u5bb6\uff0c\u7ed9\u7528\u6237\u63d0\u4f9b\u5199\u4f5c\u65b9\u9762\u7684\u5efa\u8bae");
                conversationArray.put(systemObject);
            }

            WritingDao writingDao = new WritingDao(activity);
            writingDao.openDatabase();
            // Each stored Folder row holds the message role in name and the message text in path,
            // and the rows are copied in the order the query returns them.
            ArrayList<Folder> conversationItems = writingDao.queryAiChats(activity.articleId, activity.userId, true, activity.mode);
            writingDao.close();

            for (Folder item : conversationItems) {
                JSONObject messageObj = new JSONObject();
                messageObj.put("role", item.name);
                messageObj.put("content", item.path);
                conversationArray.put(messageObj);
            }

            // Skip the user text if it is already the last stored message
            boolean shouldAppendUserMessage = true;
            if (conversationItems != null && !conversationItems.isEmpty()) {
                Folder lastItem = conversationItems.get(conversationItems.size() - 1);
                if (lastItem.path.equals(this.userText)) {
                    shouldAppendUserMessage = false;
                }
            }

            // A null or empty user text adds nothing, so the request then carries only the stored
            // history.
            if (shouldAppendUserMessage && !TextUtils.isEmpty(this.userText)) {
                JSONObject userMessageObj = new JSONObject();
                userMessageObj.put("role", "user");
                userMessageObj.put("content", this.userText);
                conversationArray.put(userMessageObj);
            }

            // The reply comes back as a return value from this call, and it reaches the UI only
            // through the chatHelper message below.
            String aiResponse = MemoirApiClient.getInstance().chatWithAssistant(conversationArray);
            int msgWhat = this.asStream ? 3 : 1;
            Message msg = activity.chatHelper.obtainMessage(msgWhat, aiResponse);
            activity.chatHelper.sendMessage(msg);

        } catch (Exception e) {
            // Any failure ends here, whether in building the JSON, reading the database or calling
            // the API, and it is reported with what 2 and a message built from the exception.
            Logger.log("error", "AI接口调用失败", e);
            MemoirApiClient.getInstance().getClass();
            String errMsg = MemoirApiClient.buildErrorMessage("AI接口调用失败", e);
            Message msg = activity.chatHelper.obtainMessage(2, errMsg);
            activity.chatHelper.sendMessage(msg);
        }
    }
}
