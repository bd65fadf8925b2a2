/*
 * Equipment types with codes 0 to 20 and Chinese labels, ranging from power station and weather
 * station to switchgear and transformer items. valueOf(Integer) maps a code back to its constant.
 * SUBSIDIARY_EQUIPMENT_TYPE groups the thirteen types with codes 8 to 20 and leaves out those with
 * codes 0 to 7.
 */
package com.evravex.ipfcst.common.data.constant.enums;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Arrays;
import java.util.List;

@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum EquipmentTypeEnum {
    POWERSTATION(0, "发电站"),
    WEATHERSTATION(1, "气象站"),
    INVERTER(2, "逆变器"),
    WINDTOWER(3, "测风塔"),
    WINDTURBINE(4, "风机"),
    FORECASTDATA(5, "预测数据"),
    BOOSTERSTATION(6, "升压站"),
    AGC_AVC(7, "AGC_AVC"),
    BWD(8, "并网点"),
    CYB(9, "厂用变"),
    JDX(10, "集电线"),
    SYZMX(11, "升压站母线"),
    WGBC(12, "无功补偿"),
    DLQ(13, "断路器"),
    DZ(14, "刀闸"),
    JDDZ(15, "接地刀闸"),
    DXFDJ(16, "等效发电机"),
    QBB(17, "启备变"),
    LLB(18, "联络变"),
    FZ(19, "方阵"),
    XB(20, "箱变");

    private Integer code;
    private String message;

    /**
     * The switch hard-codes every code, so a new constant needs both its constructor code and a
     * case here. For example, 14 returns DZ, while an unknown code such as 21 returns null. A null
     * argument throws NullPointerException when it is unboxed for the switch. Because this
     * overload takes Integer, it does not clash with the generated valueOf(String).
     */
    public static EquipmentTypeEnum valueOf(Integer code) {
        switch (code) {
            case 0:
                return POWERSTATION;
            case 1:
                return WEATHERSTATION;
            case 2:
                return INVERTER;
            case 3:
                return WINDTOWER;
            case 4:
                return WINDTURBINE;
            case 5:
                return FORECASTDATA;
            case 6:
                return BOOSTERSTATION;
            case 7:
                return AGC_AVC;
            case 8:
                return BWD;
            case 9:
                return CYB;
            case 10:
                return JDX;
            case 11:
                return SYZMX;
            case 12:
                return WGBC;
            case 13:
                return DLQ;
            case 14:
                return DZ;
            case 15:
                return JDDZ;
            case 16:
                return DXFDJ;
            case 17:
                return QBB;
            case 18:
                return LLB;
            case 19:
                return FZ;
            case 20:
                return XB;
        }
        return null;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    EquipmentTypeEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The list is built in listing order rather than code order, so JDX comes first. Arrays.asList
     * gives a fixed-size list: set works, but add and remove throw.
     */
    public static final List<EquipmentTypeEnum> SUBSIDIARY_EQUIPMENT_TYPE =
            Arrays.asList(EquipmentTypeEnum.JDX, EquipmentTypeEnum.BWD, EquipmentTypeEnum.CYB, EquipmentTypeEnum.SYZMX,
                    EquipmentTypeEnum.WGBC, EquipmentTypeEnum.DLQ, EquipmentTypeEnum.DZ, EquipmentTypeEnum.JDDZ,
                    EquipmentTypeEnum.DXFDJ, EquipmentTypeEnum.QBB, EquipmentTypeEnum.LLB, EquipmentTypeEnum.FZ,
                    EquipmentTypeEnum.XB);
}
