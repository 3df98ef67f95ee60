// Stand-in for the Meizu push SDK's PushSwitchStatus, because that push SDK is not served by Maven here. No push server reaches this build, so nothing calls it.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {

    public String code;
    public String message;
    private boolean switchNotificationMessage;

    public boolean isSwitchNotificationMessage() {
        return switchNotificationMessage;
    }

    @Override
    public String toString() {
        return "PushSwitchStatus{code=" + code + ", message=" + message
                + ", switchNotificationMessage=" + switchNotificationMessage + "}";
    }
}
