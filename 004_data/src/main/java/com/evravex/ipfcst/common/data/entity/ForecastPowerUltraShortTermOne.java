/*
 * Adds a correction difference and a correction coefficient to the fields of
 * AbstractForecastPower. @Digits permits at most 10 integer and 2 fraction digits, so 12.345 fails
 * validation, and equals/hashCode include the parent's fields.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractForecastPower;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.core.annotation.Order;

@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class ForecastPowerUltraShortTermOne extends AbstractForecastPower {
    /**
     * 修正差值
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    @Order(20)
    private BigDecimal DifferenceValue;

    /**
     * 修正系数
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    @Order(20)
    private BigDecimal CoefficientValue;
}
