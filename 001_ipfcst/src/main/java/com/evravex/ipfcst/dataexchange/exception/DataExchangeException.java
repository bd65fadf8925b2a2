/*
 * Unchecked exception that carries a numeric error code; the message is kept both as msg and as
 * the standard exception message.
 */
package com.evravex.ipfcst.dataexchange.exception;

import lombok.Getter;

/**
 * 数据交换异常：code 为错误码（如10007、10008），msg 为说明
 */
@Getter
public class DataExchangeException extends RuntimeException {

    private final int code;

    private final String msg;

    public DataExchangeException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }
}
