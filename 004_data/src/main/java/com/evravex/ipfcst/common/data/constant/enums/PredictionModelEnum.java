/*
 * Forecast sources and adjustment methods, codes 1 to 11. They include cloud, physical and
 * statistical models, backfilled data, difference and intervention models, limit correction,
 * short-term updates, and coefficient scaling.
 */
package com.evravex.ipfcst.common.data.constant.enums;

public enum PredictionModelEnum {
    E1(1, "云端模型"),
    E2(2, "物理模型"),
    E3(3, "统计模型"),
    E4(4, "补录数据"),
    E5(5, "差值模型"),
    E6(6, "干预模型"),
    E7(7, "上下限修正"),
    E8(8, "更新短期"),
    E9(9, "短期乘系数"),
    E10(10, "干预系数模型"),
    E11(11, "一体化修正形");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    PredictionModelEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
