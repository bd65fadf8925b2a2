/*
 * Alarm handling states: code 1 is unhandled and code 2 is handled. SysAlarm persists the constant
 * name, not the code.
 */
package com.evravex.ipfcst.common.data.constant.enums;

/**
 * 告警处理状态
 */
public enum AlarmStatusEnum {
    E1(1, "未处理"),
    E2(2, "已处理");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    AlarmStatusEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
