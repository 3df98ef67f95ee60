/*
 * Feedback entry filled from server JSON.
 */
package app.model;

import android.text.TextUtils;

import app.common.DateFormats;
import app.ui.misc.ViewUtils;

import java.text.ParseException;

import org.json.JSONObject;

public final class Feedback {

    public String content;

    /**
     * 发送反馈的用户
     */
    public long userId;

    public long createdAt;

    public String phoneNumber;

    /**
     * userId falls back to -1 when absent, and createTime is parsed as a date only. An empty date
     * leaves createdAt unchanged. A malformed date throws after content and userId are set, which
     * leaves phoneNumber unset.
     */
    public final void fromJson(JSONObject object) throws ParseException {
        object.optLong("id");
        this.content = ViewUtils.getJsonString(object, "content");
        this.userId = object.optLong("userId", -1);
        object.optLong("articleId");
        String string = object.optString("createTime");
        if (!TextUtils.isEmpty(string)) {
            this.createdAt = DateFormats.newChinaDateFormat("yyyy-MM-dd").parse(string).getTime();
        }
        this.phoneNumber = ViewUtils.getJsonString(object, "phoneNumber");
    }

}
