package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerHis;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 短期预测功率（一）-历史
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class ForecastPowerShortTermOneHis extends AbstractForecastPowerHis {
}
