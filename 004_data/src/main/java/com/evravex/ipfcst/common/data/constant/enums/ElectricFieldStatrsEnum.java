/*
 * Maintenance state of a field: code 1 means not under maintenance and code 2 means under
 * maintenance.
 */
package com.evravex.ipfcst.common.data.constant.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

/**
 * The OBJECT shape makes Jackson write each constant as an object of its getter properties, code
 * and message, instead of as its name.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum  ElectricFieldStatrsEnum {

    E1(1, "未运维"),
    E2(2, "运维中");

    private Integer code;
    private String message;



    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }



    ElectricFieldStatrsEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
