/*
 * JPA entity for one weather station status reading, adding irradiance, air, module temperature,
 * pressure, humidity and wind values to the shared equipment status fields of its superclass. Each
 * numeric field starts at -99 and the flag at false, so a new instance that is saved without being
 * filled in stores those values. Lombok @Data generates the accessors, and equals/hashCode also
 * compare the superclass fields.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.Type;

/**
 * 气象站状态实体类
 */

@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class WeatherStationStatusData extends AbstractEquipmentStatusData {

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal globalR = new BigDecimal(-99); // 总辐照度

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal directR = new BigDecimal(-99); // 直接辐照度

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal diffuseR = new BigDecimal(-99); // 扩散辐照度

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal obliqueR = new BigDecimal(-99); // 斜面辐照度

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal airT = new BigDecimal(-99); // 空气温度

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal p = new BigDecimal(-99); // 气压

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal rh = new BigDecimal(-99); // 相对湿度

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal cellT = new BigDecimal(-99); // 组件温度

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal ws = new BigDecimal(-99); // 风速

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal wd = new BigDecimal(-99); // 风向

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal hourDA = new BigDecimal(-99);

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal globalRDA = new BigDecimal(-99);

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal directRDA = new BigDecimal(-99);

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal diffuseRDA = new BigDecimal(-99);

    @Digits(integer=10, fraction=2)
    @Column
    private BigDecimal obliqueRDA = new BigDecimal(-99);

    /**
     * Hibernate's yes_no type stores this Boolean as a Y or N character, so the false default is
     * written as N.
     */
    @Column
    @Type(type = "yes_no")
    private Boolean isGenerated = false;

}
