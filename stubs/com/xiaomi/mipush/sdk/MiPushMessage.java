// Stand-in for the Xiaomi push SDK's MiPushMessage, because that push SDK is not served by Maven here. No push server reaches this build, so nothing calls it.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    public String title;
    public String description;
    public String content;

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", description=" + description + ", content=" + content + "}";
    }
}
