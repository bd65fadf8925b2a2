/*
 * SFTP login modes: code 1 logs in through the server host and code 2 by key, and each constant
 * carries a display label.
 */
package com.evravex.ipfcst.common.data.constant.enums;

/**
 * sftp协议登录方式
 */
public enum SftpConnectModeEnum {
    E1(1, "服务器主机模式"),
    E2(2, "密钥模式");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    SftpConnectModeEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
