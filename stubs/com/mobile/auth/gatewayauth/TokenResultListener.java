// Stand-in for the Aliyun number-auth SDK's TokenResultListener, because that SDK is not served by Maven here.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
