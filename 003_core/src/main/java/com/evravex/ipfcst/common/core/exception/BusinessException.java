/*
 * A RuntimeException subclass holding only a message, so no throws clause is needed.
 */
package com.evravex.ipfcst.common.core.exception;

/**
 * 业务异常：业务规则不满足时抛出，消息直接给调用方展示
 */
public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }
}
