/*
 * Holds the integration cache name and the key strings used for token data.
 */
package com.evravex.ipfcst.common.core.integration.constant;

public interface CacheConstant {

    /**
     * 令牌信息保存
     */
    String TOKEN_DETAILS = "token_details";

    /**
     * token_key
     */
    String TOKEN_KEY = "token_key";

    /**
     * integration 缓存名
     */
    String CACHE_NAME = "integration";
}
