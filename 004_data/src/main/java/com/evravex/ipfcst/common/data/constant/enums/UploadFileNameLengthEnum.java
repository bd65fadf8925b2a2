/*
 * Report-file name lengths in bytes, held as text in message: 40 for code 1 and 64 for code 2.
 * Callers must parse it to a number.
 */
package com.evravex.ipfcst.common.data.constant.enums;

/**
 * 上报文件名长度（字节），message 为字节数
 */
public enum UploadFileNameLengthEnum {
    E1(1, "40"),
    E2(2, "64");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    UploadFileNameLengthEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
