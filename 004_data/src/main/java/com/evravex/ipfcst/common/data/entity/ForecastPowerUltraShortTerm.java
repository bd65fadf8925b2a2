package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractForecastPower;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.core.annotation.Order;

/**
 * 超短期预测功率
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class ForecastPowerUltraShortTerm extends AbstractForecastPower {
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
