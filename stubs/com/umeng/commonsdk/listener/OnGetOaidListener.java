// Stand-in for the Umeng common SDK's OnGetOaidListener, because that SDK is not served by Maven here.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
