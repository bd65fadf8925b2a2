/*
 * Communication channel kinds with codes 1 to 3, for data access, data return and file reporting,
 * each carrying a Chinese label.
 */
package com.evravex.ipfcst.common.data.constant.enums;

public enum ComChannelTypeEnum {
    E1(1, "数据接入"),
    E2(2, "数据回传"),
    E3(3, "文件上报");
    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    ComChannelTypeEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
