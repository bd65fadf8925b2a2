/*
 * Collects string codes for a successful request, token, signature and login failures, and generic
 * errors. It also holds morning and afternoon markers, bean-type flags and the integration start
 * flag.
 */
package com.evravex.ipfcst.common.core.integration.constant;

public interface StatusConstant {

    /**成功HTTP返回值*/
    String REQUEST_SUCCESS = "T200";
    /**令牌过期**/
    String TOKEN_EXPIRE = "I101";
    /**令牌验证异常**/
    String TOKEN_INVALID = "I102";
    /**验签异常**/
    String AUTOGRAPH_FAIL = "I103";
    /**未登入**/
    String LOGIN_NOT = "I104";

    /**不明原因1造成的请求失败**/
    String RESPONSE_ERROR1 = "E500";
    /**
     * These further failure codes continue from E500 in steps of one hundred.
     */
    String RESPONSE_ERROR2 = "E600";
    String RESPONSE_ERROR3 = "E700";
    String RESPONSE_ERROR4 = "E800";

    //AM上午
    String AM_DAY = "AM";
    //PM下午
    String PM_DAY = "PM";

    //bean找寻根据类型标志位默认用
    String BEAN_TYPE_DEFAULT = "default";
    //bean找寻根据类型标志位真实实现用
    String BEAN_TYPE_REAL = "real";

    //Integration启动标志位
    String INTEGRATION_SIGN = "integration";

}
