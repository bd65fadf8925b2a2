/*
 * Station types: code 1 is a photovoltaic plant and code 2 a wind farm. ElectricField stores the
 * constant name, so renaming E1 or E2 breaks saved rows.
 */
package com.evravex.ipfcst.common.data.constant.enums;

/**
 * 场站类型
 */
public enum ElectricFieldTypeEnum {
    E1(1, "光伏电站"),
    E2(2, "风电场");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    ElectricFieldTypeEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
