// Stand-in for the Meizu push SDK's SubTagsStatus, because that push SDK is not served by Maven here. No push server reaches this build, so nothing calls it.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {

    public String code;
    public String message;

    @Override
    public String toString() {
        return "SubTagsStatus{code=" + code + ", message=" + message + "}";
    }
}
