/*
 * Alarm categories, each pairing a code from 1 to 6 with a Chinese label: file generation, file
 * reporting, communication channel, returned data, received data and file parsing.
 */
package com.evravex.ipfcst.common.data.constant.enums;

public enum AlarmTypeEnum {
    E1(1, "文件生成"),
    E2(2, "文件上报"),
    E3(3, "通信通道"),
    E4(4, "回传数据"),
    E5(5, "接收数据"),
    E6(6, "文件解析");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    AlarmTypeEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
