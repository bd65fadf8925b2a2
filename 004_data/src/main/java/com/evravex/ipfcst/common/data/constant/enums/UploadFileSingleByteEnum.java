/*
 * Bytes per transfer for report files, held as text in message: 512 for code 1 and 1024 for code
 * 2. Parse it before any arithmetic.
 */
package com.evravex.ipfcst.common.data.constant.enums;

/**
 * 上报文件单次传输字节数，message 为字节数
 */
public enum UploadFileSingleByteEnum {
    E1(1, "512"),
    E2(2, "1024");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    UploadFileSingleByteEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
