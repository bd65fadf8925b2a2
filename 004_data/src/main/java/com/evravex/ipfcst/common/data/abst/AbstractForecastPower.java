/*
 * Adds a forecast output value, fpValue, to the shared forecast fields, limited to ten integer
 * digits and two decimal places.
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
 * Equality and hashing compare the inherited base fields, such as id and stationCode, as well as
 * fpValue.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@MappedSuperclass
public class AbstractForecastPower extends AbstractForecastPowerBase {

    /**
     * 预测出力值
     */
    @Order(20)
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal fpValue;
}
