/*
 * Result of fetching a feedback file, serialized by Jackson as an object. E1 has code 1 for
 * success and E2 has code 0 for failure, so the order of the constants does not follow their
 * codes.
 */
package com.evravex.ipfcst.common.data.constant.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum FeedbackFileStatusEnum {

    E1(1, "获取成功"),
    E2(0, "获取失败");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    FeedbackFileStatusEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
