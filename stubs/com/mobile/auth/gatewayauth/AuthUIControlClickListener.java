// Stand-in for the Aliyun number-auth SDK's AuthUIControlClickListener, because that SDK is not served by Maven here.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String json);
}
