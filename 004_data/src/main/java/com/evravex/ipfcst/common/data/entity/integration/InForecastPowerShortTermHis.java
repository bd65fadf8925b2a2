/*
 * JPA entity for the history of short-term integrated forecasts. It repeats the radiation and
 * weather columns of InForecastPowerShortTerm on top of AbstractForecastPower, and adds an integer
 * forecastHowLongAgo column and a creation timestamp.
 */
package com.evravex.ipfcst.common.data.entity.integration;

import com.evravex.ipfcst.common.data.abst.AbstractForecastPower;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.core.annotation.Order;
import org.springframework.data.annotation.CreatedDate;

/**
 * 短期预测 集成 历史
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class InForecastPowerShortTermHis extends AbstractForecastPower {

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

    @Order(28)

    @Digits(integer = 10,fraction = 2)
    @Column
    private BigDecimal pressure;

    @Order(29)
    @Column
    private Integer forecastHowLongAgo;

    @Order(30)
    @Temporal(TemporalType.TIMESTAMP)
    @CreatedDate
    @Column
    private Date createDate;

}
