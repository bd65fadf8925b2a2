/*
 * Lifecycle states of a reported file, codes 1 to 7: generated, reported, report failed, not
 * generated, uploaded to an external system, upload failed, and expired.
 */
package com.evravex.ipfcst.common.data.constant.enums;

public enum FileStatusEnum {

    E1(1, "文件生成"),
    E2(2, "上报成功"),
    E3(3, "上报失败"),
    E4(4, "文件未生成"),
    E5(5, "上传D5000成功"),
    E6(6, "上传D5000失败"),
    E7(7, "文件过期");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    FileStatusEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
