package app.model;

import android.os.Build;

import app.common.AppInfoUtils;
import app.common.AppSettings;
import app.common.MemoirApiClient;
import app.common.MessageException;
import app.ui.misc.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号信息（游客账号或登录账号），缓存在 .ACC 文件中
 */
public class UserInfo {

    /**
     * 用户id
     */
    public String userId;

    /**
     * 账号（展示及日志用）
     */
    public String accountId;

    /**
     * 游客id
     */
    public String guestId;

    /**
     * 登录令牌，游客为空
     */
    public String token;

    /**
     * 手机号
     */
    public String phone;

    /**
     * 昵称
     */
    public String nickname;

    /**
     * 会员类型，空表示非会员
     */
    public String vipType;

    /**
     * 会员到期日
     */
    public String memberExpiry;

    /**
     * 上报给服务端的用户属性
     */
    public String profile;

    /**
     * 为 true 时 fromJson 把账号写入 .ACC 并记下用户id
     */
    public final boolean save;

    public UserInfo(boolean save) {
        this.save = save;
    }

    /**
     * 解析服务端返回：完整返回（含 code、obj）或 obj 本身
     */
    public final void parse(String response) throws MessageException {
        JSONObject obj;
        try {
            JSONObject root = new JSONObject(response);
            if (root.has("code") || root.has("resultCode")) {
                obj = MemoirApiClient.parseResponse(response).optJSONObject("obj");
                if (obj == null) {
                    throw new MessageException("no obj");
                }
            } else {
                obj = root;
            }
        } catch (JSONException e) {
            throw new MessageException("account json error:" + e.getMessage());
        }
        userId = obj.optString("id");
        accountId = obj.optString("accountId");
        guestId = obj.optString("guestId");
        token = obj.optString("token");
        phone = obj.optString("phoneNumber");
        nickname = obj.optString("nickname");
        vipType = obj.optString("vipType");
        memberExpiry = obj.optString("vipExpireTime");
    }

    /**
     * 同 parse；save 为 true 时保存到 .ACC 并更新 KEY_STR_USERID、KEY_STR_PHONE。
     * 读的就是 .ACC 里的内容时不再保存，退出登录后清掉的用户id不会因读缓存而恢复
     */
    public final void fromJson(String json) throws MessageException {
        parse(json);
        if (save && !json.equals(ViewUtils.readFile(".ACC"))) {
            ViewUtils.writeCache(json, ".ACC");
            AppSettings.getInstance().setString("KEY_STR_USERID", userId);
            AppSettings.getInstance().setString("KEY_STR_PHONE", phone);
        }
    }

    /**
     * 请求 users/createAndUpd、users/loginUser 时带上的设备和用户属性
     */
    public final void putParams(JSONObject params) throws JSONException {
        profile = AppSettings.getInstance().getStringSetting("KEY_STR_USER_PROPERTIES");
        params.put("properties", profile);
        params.put("pushToken", AppSettings.getInstance().getStringSetting("KEY_STR_PUSH_TOKEN"));
        params.put("channel", AppInfoUtils.getInstallChannel());
        params.put("versionName", AppInfoUtils.getVersionName());
        params.put("model", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
    }

    public final String getUserId() {
        return userId;
    }

    public final String getToken() {
        return token;
    }

    public final String getVipType() {
        return vipType;
    }

    public final String getNickname() {
        return nickname;
    }

    public final String getMemberExpiry() {
        return memberExpiry;
    }
}
