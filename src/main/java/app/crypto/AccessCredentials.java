package app.crypto;

/**
 * 密钥信息。
 */
public final class AccessCredentials implements Credentials {
    /** 用户身份标识。 **/
    public final String accessKey;
    /** 用于签名的密钥。 **/
    public final String secretKey;
    /**
     * Session token; like the keys, trimmed on construction.
     */
    public final String securityToken;

    /**
     * 构造函数，参数会去掉首尾空白。
     *
     * @param accessKey 用户身份标识。
     * @param secretKey 用于签名的密钥。
     * @param token 安全令牌。
     */
    public AccessCredentials(String accessKey, String secretKey, String token) {
    	// All three arguments must be non-null, or trim throws.
    	this.accessKey   = accessKey.trim();
		this.secretKey   = secretKey.trim();
		this.securityToken = token.trim();
    }

}
