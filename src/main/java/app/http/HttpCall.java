package app.http;

/**
 * 一次同步 HTTP 调用；Dispatcher 在调用进行中登记它（executed），结束时移除（finished）
 */
public final class HttpCall {
}
