/*
 * Adds history output columns to the shared forecast fields: available output, theoretical output,
 * suCapacity, total station capacity and the forecast lead time.
 */
package com.evravex.ipfcst.common.data.abst;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.core.annotation.Order;

/**
 * Equality and hashing compare the inherited base fields as well as these columns.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@MappedSuperclass
public class AbstractForecastPowerHis extends AbstractForecastPowerBase {

    /**
     * 可发电出力
     */
    @Order(10)
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ableValue;

    /**
     * 理论发电出力
     */
    @Order(11)
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal theoryValue;

    /**
     * Like the other amounts, this is limited to ten integer digits and two decimals, checked only
     * when bean validation runs.
     */
    @Order(12)
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal suCapacity;

    /**
     * 电站总容量
     */
    @Order(13)
    @Column
    @Digits(integer = 10, fraction = 2)
    private BigDecimal capacity;

    /**
     * 提前时间
     */
    @Column
    private Integer forecastHowLongAgo;

}
