/*
 * Codes for wind-speed data-quality problems: one pair per measuring height (10 to 100 metres, and
 * hub height) marks an empty value or a dead value, alongside a normal code and three general
 * codes. getErrInfo turns a code into its Chinese description.
 */
package com.evravex.ipfcst.common.data.constant.enums;

public enum AbnormalCode {

    NORMAL,
    DEAD10,
    NULL10,
    DEAD30,
    NULL30,
    DEAD50,
    NULL50,
    DEAD60,
    NULL60,
    DEAD70,
    NULL70,
    DEAD80,
    NULL80,
    DEAD90,
    NULL90,
    DEAD100,
    NULL100,
    DEADHUB,
    NULL,
    DEAD,
    BOTH,
    NULLHUB;

    /**
     * The switch picks the matching Chinese message. NULL, DEAD and BOTH have no case and fall to
     * default, so they yield an empty string rather than null, and a newly added constant also
     * gets an empty string until it has its own case.
     */
    public String getErrInfo() {
        String errInfo = "";
        switch (this) {
            case NULL10:
                errInfo = "10米风速空值";
                break;
            case DEAD10:
                errInfo = "10米风速死值";
                break;
            case NULL30:
                errInfo = "30米风速空值";
                break;
            case DEAD30:
                errInfo = "30米风速死值";
                break;
            case NULL50:
                errInfo = "50米风速空值";
                break;
            case DEAD50:
                errInfo = "50米风速死值";
                break;
            case NULL60:
                errInfo = "60米风速空值";
                break;
            case DEAD60:
                errInfo = "60米风速死值";
                break;
            case NULL70:
                errInfo = "70米风速空值";
                break;
            case DEAD70:
                errInfo = "70米风速死值";
                break;
            case NULL80:
                errInfo = "80米风速空值";
                break;
            case DEAD80:
                errInfo = "80米风速死值";
                break;
            case NULL90:
                errInfo = "90米风速空值";
                break;
            case DEAD90:
                errInfo = "90米风速死值";
                break;
            case NULL100:
                errInfo = "100米风速空值";
                break;
            case DEAD100:
                errInfo = "100米风速死值";
                break;
            case NULLHUB:
                errInfo = "轮毂高风速空值";
                break;
            case DEADHUB:
                errInfo = "轮毂高风速死值";
                break;
            case NORMAL:
                errInfo = "数据正常";
                break;
            default:
                break;
        }
        return errInfo;
    }
}
