/*
 * Maps one row of weather values for a farm to a database table through JPA, with Lombok
 * generating getters, setters, equals, hashCode and toString from every field. Each row holds
 * identifying time and date fields plus measurement columns for temperature, humidity, pressure,
 * radiation, and wind speed and direction at several heights. Every measurement field starts at
 * -99, so a row persisted without that value being set stores -99 in the column rather than null.
 */
package com.evravex.ipfcst.common.data.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.Digits;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

@Entity
@Data
public class NwpTwo implements Serializable {

    /**
     * Fixed serialization version, so changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;
    /**
     * preTime is a Long, while scDate, scTime and preDate are plain Strings, so the entity does
     * not check their format.
     */
    @Column
    private Long preTime;
    @Column
    private String farmId;
    @Column
    private String scDate;
    @Column
    private String scTime;
    @Column
    private String preDate;
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal t = new BigDecimal(-99);//    气温
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal rh = new BigDecimal(-99);//   相对湿度
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal pressure = new BigDecimal(-99);//   气压
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal swr = new BigDecimal(-99);//    向下短波辐射
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal lwr = new BigDecimal(-99);//    长波辐射
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal directRadiation = new BigDecimal(-99);//    直接辐射
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal diffuseRadiation = new BigDecimal(-99);//    水平面散射辐射
    /**
     * Carries no description, but it keeps the same -99 default and digit limits as the other
     * measurements.
     */
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal senf = new BigDecimal(-99);
    /**
     * The eight wind speed columns, ws10 through ws170, pair by height with the eight wind
     * direction columns, wd10 through wd170, below.
     */
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal ws10 = new BigDecimal(-99);//   10m风速
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal ws30 = new BigDecimal(-99);//    30m 风速
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal ws50 = new BigDecimal(-99);//    50m风速
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal ws70 = new BigDecimal(-99);//    70m 风速
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal ws80 = new BigDecimal(-99);//    80m 风速
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal ws90 = new BigDecimal(-99);//    90m 风速
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal ws100 = new BigDecimal(-99);//   100m 风速
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal ws170 = new BigDecimal(-99);//   170m 风速
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal wd10 = new BigDecimal(-99);//  10m风向
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal wd30 = new BigDecimal(-99);//    30m 风向
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal wd50 = new BigDecimal(-99);//    50m 风向
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal wd70 = new BigDecimal(-99);//    70m风向
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal wd80 = new BigDecimal(-99);//    80m风向
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal wd90 = new BigDecimal(-99);//    90m风向
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal wd100 = new BigDecimal(-99);//    100m风向
    /**
     * Last of the height-indexed direction columns; adding a height means adding both a ws and a
     * wd field.
     */
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal wd170 = new BigDecimal(-99);//    170m风向


}
