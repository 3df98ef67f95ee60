// Stand-in for the Umeng common SDK's UMLogUtils, because that SDK is not served by Maven here.
// makeUrl gives the url as it is: no log viewer site exists here to point it at.
package com.umeng.commonsdk.debug;

public class UMLogUtils {

    public static String makeUrl(String url) {
        return url;
    }
}
