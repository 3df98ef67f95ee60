/*
 * Coupon record holding a discount amount, a threshold amount and a received flag, filled from a
 * server JSON object.
 */
package app.model;

import app.ui.misc.ViewUtils;
import app.common.DateFormats;

import java.text.DateFormat;

import org.json.JSONObject;

public final class Coupon {

    public int id;

    /**
     * 优惠金额
     */
    public int preferentialAmount;

    /**
     * 目标金额
     */
    public int targetAmount;

    /**
     * 是否已经领取
     */
    public boolean received;

    public int reserved;

    /**
     * Missing numeric keys become 0 through optInt, and received and reserved are left as they
     * are. Each timestamp is parsed inside its own try, so a bad or missing date is only printed
     * and never makes this method throw.
     */
    public final void fromJson(JSONObject json) {
        this.id = json.optInt("id");
        this.preferentialAmount = json.optInt("preferentialAmount");
        this.targetAmount = json.optInt("targetAmount");
        String optString = ViewUtils.getJsonString(json, "expireTime");
        String optString2 = ViewUtils.getJsonString(json, "getTime");
        DateFormat dateFormat = DateFormats.newChinaDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            dateFormat.parse(optString).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dateFormat.parse(optString2).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String toString() {
        return "Coupon{" +
                "id=" + id +
                ", disaccount=" + preferentialAmount +
                ", threshold=" + targetAmount +
                ", received=" + received +
                '}';
    }
}
