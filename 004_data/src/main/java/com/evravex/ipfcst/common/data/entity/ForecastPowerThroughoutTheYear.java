/*
 * Monthly forecast row that reuses the forecast-power columns and adds a year-month text key and a
 * summed value. Because yearMonth is text, "2020,10" sorts before "2020,2".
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

/**
 * 全年（逐月）预测电量：fpValue 为月预测电量，value 为月 NWP 汇总值
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class ForecastPowerThroughoutTheYear extends AbstractForecastPower {

    /**
     * 年月，存为 "年,月"，如 2020,1
     */
    @Order(21)
    @Column
    private String yearMonth;

    /**
     * Validation caps this at 10 integer digits and 2 fraction digits, so 1234567890.12 is the
     * widest value allowed.
     */
    @Order(22)
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal value;
}
