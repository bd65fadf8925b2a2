/*
 * FTP channel modes: code 1 is active and code 2 is passive, and each constant pairs its code with
 * a display label.
 */
package com.evravex.ipfcst.common.data.constant.enums;

/**
 * FTP通道通信模式：E1 主动模式，其余为被动模式
 */
public enum FtpPassiveModeEnum {
    E1(1, "主动模式"),
    E2(2, "被动模式");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    FtpPassiveModeEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
