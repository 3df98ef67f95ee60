/*
 * String helpers for building request URLs and for picking an HTTP method by number.
 */
package misc;

/**
 * 拼接请求地址和参数
 */
public final class FormatUtils {

    private static final String[] REQUEST_METHODS = {"POST", "GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE"};

    /**
     * 追加参数，如 appendParam(url, "&label=", label)；值为空时追加空串
     */
    public static String appendParam(String url, String key, String value) {
        return url + key + (value == null ? "" : value);
    }

    /**
     * 拼接地址和路径，中间只留一个 /
     */
    public static String concatUrl(String base, String path) {
        // E.g. "a/" and "/b" give "a/b", and "a" and "b" also give "a/b".
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    /**
     * 订单来源（付费入口编号）
     */
    public static String orderFromAddInfo(int mode) {
        // Just the decimal text of mode.
        return String.valueOf(mode);
    }

    /**
     * 按编号取请求方法：0 POST，1 GET，2 POST，3 PUT，4 DELETE ...
     */
    public static String getRequestMethod(int method) {
        // An index outside 0..7 throws ArrayIndexOutOfBoundsException.
        return REQUEST_METHODS[method];
    }
}
