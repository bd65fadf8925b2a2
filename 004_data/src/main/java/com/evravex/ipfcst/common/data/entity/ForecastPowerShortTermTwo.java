package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractForecastPower;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 短期预测功率（二）
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class ForecastPowerShortTermTwo extends AbstractForecastPower {
}
