// Stand-in for the resource class of the Aliyun number-auth AAR (com.mobile.auth.gatewayauth), because
// that AAR is not served by Maven here. Only the resource the app reads through it, which is the app's own.
package com.mobile.auth;

public final class R {

    public static final class string {
        public static final int app_name = com.obvetro.memoir.R.string.app_name;
    }
}
