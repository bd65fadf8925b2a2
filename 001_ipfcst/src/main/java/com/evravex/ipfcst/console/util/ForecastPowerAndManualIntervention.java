/*
 * Mutable holder that pairs a forecast time (Long) with a BigDecimal intervention value through
 * plain getters and setters; both fields stay null until they are set.
 */
package com.evravex.ipfcst.console.util;

import java.math.BigDecimal;

public class ForecastPowerAndManualIntervention {

    private Long time;
    private BigDecimal intervention;


    /**
     * 预测时刻
     */
    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public BigDecimal getIntervention() {
        return intervention;
    }

    public void setIntervention(BigDecimal intervention) {
        this.intervention = intervention;
    }
}
