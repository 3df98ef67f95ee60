package app.http.util;

/**
 * HTTP 工具常量
 */
public final class HttpUtil {

    /**
     * 空字节数组
     */
    public static final byte[] BYTES = new byte[0];
}
