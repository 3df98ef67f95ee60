// Stand-in for the Meizu push SDK's RegisterStatus, because that push SDK is not served by Maven here. No push server reaches this build, so nothing calls it.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {

    public String code;
    public String message;
    private String pushId;

    public String getPushId() {
        return pushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus{code=" + code + ", message=" + message + ", pushId=" + pushId + "}";
    }
}
