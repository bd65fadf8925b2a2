/*
 * Report-channel states: code 1 is enabled and code 2 is disabled, and each constant pairs its
 * code with a display label.
 */
package com.evravex.ipfcst.common.data.constant.enums;

/**
 * 上报通道状态
 */
public enum ChannelStatusEnum {
    E1(1, "启用"),
    E2(2, "停用");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    ChannelStatusEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
