// Stand-in for the Honor push SDK's HonorPushDataMsg, because that push SDK is not served by Maven here. No push server reaches this build, so nothing calls it.
package com.hihonor.push.sdk;

public class HonorPushDataMsg {

    public String data;

    @Override
    public String toString() {
        return "HonorPushDataMsg{data=" + data + "}";
    }
}
