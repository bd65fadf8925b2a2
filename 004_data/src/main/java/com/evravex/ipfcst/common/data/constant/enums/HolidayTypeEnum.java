package com.evravex.ipfcst.common.data.constant.enums;

/**
 * 日期类型
 */
public enum HolidayTypeEnum {
    E1(1, "假期"),
    E2(2, "特殊工作日");

    private Integer code;
    private String message;

    /**
     * 根据code获取枚举
     */
    public static HolidayTypeEnum getEnumByCode(int code) {
        HolidayTypeEnum holidayTypeEnums[] = values();
        for (HolidayTypeEnum holidayTypeEnum : holidayTypeEnums) {
            if (code == holidayTypeEnum.getCode()) {
                return holidayTypeEnum;
            }
        }
        return null;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    HolidayTypeEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
