// Stand-in for the Meizu push SDK's MzPushMessage, because that push SDK is not served by Maven here. No push server reaches this build, so nothing calls it.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {

    private String title;
    private String content;
    private int pushType;
    private String selfDefineContentString;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPushType() {
        return pushType;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }

    @Override
    public String toString() {
        return "MzPushMessage{title=" + title + ", content=" + content + ", pushType=" + pushType
                + ", selfDefineContentString=" + selfDefineContentString + "}";
    }
}
