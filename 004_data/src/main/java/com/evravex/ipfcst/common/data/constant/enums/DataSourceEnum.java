/*
 * Origin of a data value: code 1 for gathered externally, code 2 for generated by formula, code 3
 * for produced by forecast.
 */
package com.evravex.ipfcst.common.data.constant.enums;

public enum DataSourceEnum {
    GATHER(1, "外部接入"),
    GENERATE(2, "公式生成"),
    FORECAST(3, "预测生成");
    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    DataSourceEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
