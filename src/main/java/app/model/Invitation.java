/*
 * Invitation record parsed from a JSON string, holding server ids, a phone number and a status
 * remapped to local values.
 */
package app.model;

import app.ui.misc.ViewUtils;

import org.json.JSONObject;

//邀请对象的数据结构
public final class Invitation {
    public long id, fromUserId, toUserId;

    public String phoneNumber;

    /**
     * 状态
     */
    public int status;

    /**
     * Any exception, including malformed JSON, is printed and swallowed, so fields assigned before
     * the failure keep their new values. A missing inviteStatus reads as 0 and maps to 1; any
     * value other than 0, 1 or 2 leaves status unchanged.
     */
    public final void fromJson(String data) {
        try {
            JSONObject object = new JSONObject(data);
            this.id = object.optLong("id");
            this.fromUserId = object.optLong("fromUserId");
            this.toUserId = object.optLong("toUserId");
            this.phoneNumber = ViewUtils.getJsonString(object, "phoneNumber");
            //服务器的邀请状态 0/1/2 对应本地状态 1/2/3
            int optInt = object.optInt("inviteStatus");
            if (optInt == 0) {
                this.status = 1;
            } else if (optInt == 1) {
                this.status = 2;
            } else if (optInt == 2) {
                this.status = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
