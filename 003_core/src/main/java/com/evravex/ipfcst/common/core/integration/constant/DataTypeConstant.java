/*
 * Defines string codes for forecasts, probability curves, statistics, corrected short- and
 * ultra-short-term forecasts, and revised forecasts.
 */
package com.evravex.ipfcst.common.core.integration.constant;

public interface DataTypeConstant {

    /** 预测数据 **/
    String FORE_TYPE = "FORE";
    /**概率曲线数据*/
    String PROBDIST_TYPE = "PROBDIST";
    /**统计信息**/
    String STAT_TYPE = "STAT";
    /** 校正后的预测数据 **/
    String CORRFORE_TYPE = "CORRFORE";
    /**校正后的数据（超短期）**/
    String CORRULTRSHOR_TYPE = "CORRULTRSHOR";
    /** 修正后的预测数据 **/
    String REPAPLAN_TYPE = "REPAPLAN";

}
