/*
 * JPA entity for short-term integrated forecast rows: it inherits the shared forecast-power fields
 * from AbstractForecastPower and adds radiation and weather columns, each a BigDecimal limited by
 * @Digits.
 */
package com.evravex.ipfcst.common.data.entity.integration;

import com.evravex.ipfcst.common.data.abst.AbstractForecastPower;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.core.annotation.Order;

/**
 * 短期预测 集成
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class InForecastPowerShortTerm extends AbstractForecastPower {

    @Order(21)
    @Column
    @Digits(integer = 10,fraction = 2)
    private BigDecimal swr = new BigDecimal(-99);

    @Order(22)
    @Column
    @Digits(integer = 10,fraction = 2)
    private BigDecimal directRadiation = new BigDecimal(-99);

    @Order(23)
    @Column
    @Digits(integer = 10,fraction = 2)
    private BigDecimal diffuseRadiation = new BigDecimal(-99);

    @Order(24)
    @Digits(integer = 10,fraction = 2)
    @Column
    private BigDecimal windspeed;

    @Order(25)
    @Digits(integer = 10,fraction = 2)
    @Column
    private BigDecimal windDir;

    @Order(26)
    @Digits(integer = 10,fraction = 2)
    @Column
    private BigDecimal temperature;

    @Order(27)
    @Digits(integer = 10,fraction = 2)
    @Column
    private BigDecimal humidity;

    @Digits(integer = 10,fraction = 2)
    @Column
    private BigDecimal pressure;

}
