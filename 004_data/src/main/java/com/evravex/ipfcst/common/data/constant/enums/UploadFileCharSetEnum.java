/*
 * Report-file charsets, where message is the charset name itself: UTF-8 for code 1 and GBK for
 * code 2, ready for Charset lookup.
 */
package com.evravex.ipfcst.common.data.constant.enums;

/**
 * 上报文件字符集，message 为字符集名称
 */
public enum UploadFileCharSetEnum {
    E1(1, "UTF-8"),
    E2(2, "GBK");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    UploadFileCharSetEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
