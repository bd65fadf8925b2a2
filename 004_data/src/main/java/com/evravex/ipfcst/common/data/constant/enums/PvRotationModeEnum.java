/*
 * Four photovoltaic rotation modes, each holding an integer code 1–4 matching its constant name
 * and a Chinese label exposed through getters.
 */
package com.evravex.ipfcst.common.data.constant.enums;

/**
 * @description 光伏旋转模式
 **/
public enum PvRotationModeEnum {

    E1(1,"固定角度"),
    E2(2,"水平旋转"),
    E3(3,"上下旋转"),
    E4(4,"混合旋转");

    private Integer code;

    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    PvRotationModeEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
