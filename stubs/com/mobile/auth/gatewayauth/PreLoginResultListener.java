// Stand-in for the Aliyun number-auth SDK's PreLoginResultListener, because that SDK is not served by Maven here.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String reason);
}
