/*
 * Membership package with price, duration, trial data and display texts, filled from server JSON;
 * getPriceText formats the price for display.
 */
package app.model;

import app.common.CommonUtils;
import app.common.MessageException;
import app.ui.misc.ViewUtils;

import org.json.JSONObject;

/**
 * 会员套餐
 */
public final class VipPackage {

    public Long id;

    public Double payAmount;

    /**
     * 持续时间
     */
    public Integer monthDuration;

    public Integer trailDays;

    public int unitType;

    public String leftText;
    public String topText;
    public String bottomText;

    public Double trialAmount;

    /**
     * A positive amount gets a yuan sign before Double's text form, so 30 shows as ￥30.0. Null,
     * zero, negative or NaN gives an empty string.
     */
    public final String getPriceText() {
        return payAmount != null && payAmount > 0 ? "￥" + payAmount : "";
    }

    /**
     * Any exception during parsing is wrapped in a MessageException that carries its message;
     * fields set before the failure keep their values.
     */
    public final void fromJson(JSONObject json) throws MessageException {
        try {
            id = json.optLong("id");
            // Without a default, optDouble returns NaN for a missing or non-numeric value.
            payAmount = json.optDouble("payAmount");
            monthDuration = json.optInt("monthDuration", 0);
            trailDays = json.optInt("trailDays", 0);
            json.optInt("coinCount", 0);
            String optString = ViewUtils.getJsonString(json, "unit");
            try {
                // An unparseable unit is printed and replaced by unit type 2.
                unitType = CommonUtils.parseUnit(optString);
            } catch (Exception e) {
                e.printStackTrace();
                unitType = 2;
            }
            leftText = ViewUtils.getJsonString(json, "leftText");
            ViewUtils.getJsonString(json, "rightText");
            bottomText = ViewUtils.getJsonString(json, "bottomText");
            json.optBoolean("bottomStrikeout", false);
            topText = ViewUtils.getJsonString(json, "topText");
            ViewUtils.getJsonString(json, "centerText");
            ViewUtils.getJsonString(json, "theLowestText");
            trialAmount = json.optDouble("trialAmount", 0);
            json.optInt("giftVipMonth", 0);
            json.optDouble("discountAmount", 0);
            ViewUtils.getJsonString(json, "effectsUrl");
        } catch (Exception e) {
            throw new MessageException("解析套餐数据失败: " + e.getMessage());
        }
    }
}
