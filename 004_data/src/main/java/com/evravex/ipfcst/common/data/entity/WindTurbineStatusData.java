package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 风机实时数据
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class WindTurbineStatusData extends AbstractEquipmentStatusData {
    /**
     * 功率
     */
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal activePower = new BigDecimal(-99);

    // 无功功率
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal reactivePower = new BigDecimal(-99);

    // 功率因数
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal powerFactor = new BigDecimal(-99);

    // 电压
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal voltage = new BigDecimal(-99);

    // 电流
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal electricalCurrent = new BigDecimal(-99);

    // 日发电量
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal dayElectricQuantity = new BigDecimal(-99);

    // 日并网时长
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal dayGridConnectedHours = new BigDecimal(-99);

    // 风轮额定转速
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal windWheelRatedSpeed = new BigDecimal(-99);

    // 风速
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal ws = new BigDecimal(-99);

    // 风向
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal wd = new BigDecimal(-99);

    // 温度
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal t = new BigDecimal(-99);

    // 变桨角度
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal pitchAngle = new BigDecimal(-99);

    // 累计发电量
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal cumulativeGeneratedEnergy = new BigDecimal(-99);

    // trasfer  theoretical power  through hub speed
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal theoreticalPowerByHubSpeed = new BigDecimal(-99);
}
