/*
 * Checks HTTPS hostnames by passing every call to the platform's default hostname verifier, which
 * is captured once when the class loads.
 */
package app.common;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// 主机名验证器 - 交由系统默认验证器校验
public final class AllowAllHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier SYSTEM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        return SYSTEM_VERIFIER.verify(hostname, sslSession);
    }
}
