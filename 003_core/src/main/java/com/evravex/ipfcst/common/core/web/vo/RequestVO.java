/*
 * Generic request envelope whose only content is a data payload.
 */
package com.evravex.ipfcst.common.core.web.vo;

import lombok.Data;

/**
 * 接口统一请求体
 */
@Data
public class RequestVO<T> {

    private T data;
}
