// Stand-in for the Vivo push SDK's UPSNotificationMessage, because that push SDK is not served by Maven here. No push server reaches this build, so nothing calls it.
package com.vivo.push.model;

public class UPSNotificationMessage {

    public String title;
    public String content;

    @Override
    public String toString() {
        return "UPSNotificationMessage{title=" + title + ", content=" + content + "}";
    }
}
