package app.crypto;

/**
 * 密钥信息的标记接口：持有签名请求所用的访问密钥。
 */
public interface Credentials {
}
