/*
 * History entity for short-term forecasts. It extends the shared forecast-history columns with
 * five weather readings and the station's coordinates at forecast time. The coordinate columns
 * allow 16 digits with 6 after the point but carry no validation constraint.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerHis;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.core.annotation.Order;

/**
 * 短期预测功率-历史，附带预测时刻的气象数据和场站经纬度
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class ForecastPowerShortTermHis extends AbstractForecastPowerHis {

    /**
     * Bean Validation allows at most 10 integer digits and 2 fraction digits: 12.34 passes and
     * 12.345 fails. The same rule applies to the four readings below.
     */
    @Order(20)
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal windspeed;

    @Order(21)
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal windDir;

    @Order(22)
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal temperature;

    @Order(23)
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal humidity;

    @Order(24)
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal pressure;

    /**
     * 经度
     */
    @Order(25)
    @Column(precision = 16, scale = 6)
    private BigDecimal longitude;

    /**
     * 纬度
     */
    @Order(26)
    @Column(precision = 16, scale = 6)
    private BigDecimal latitude;
}
