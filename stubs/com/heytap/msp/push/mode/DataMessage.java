// Stand-in for the HeyTap push SDK's DataMessage, because that push SDK is not served by Maven here. No push server reaches this build, so nothing calls it.
package com.heytap.msp.push.mode;

public class DataMessage {

    public String title;
    public String content;

    @Override
    public String toString() {
        return "DataMessage{title=" + title + ", content=" + content + "}";
    }
}
