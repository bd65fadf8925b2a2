/*
 * Holds one sample device's capacity, its data gainer and the last power it read. The ratio method
 * calls updatePower() first and then getSamplePowerGenerationRatio(), which only uses whatever
 * realPower the refresh left.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.powerofreference.iml;

import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;

import java.math.BigDecimal;

import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 样板机：记录装机容量与实时功率的获取方式
 */
@Setter
@NoArgsConstructor
class SampleEquipment {

    int equipmentId;

    /**
     * Remains null until updatePower() runs with a non-null gainer.
     */
    BigDecimal realPower;

    BaseDataGainer<BigDecimal> gainer;

    BigDecimal capacity;

    public SampleEquipment(int equipmentId, BaseDataGainer<BigDecimal> gainer, BigDecimal capacity) {
        this.equipmentId = equipmentId;
        this.gainer = gainer;
        this.capacity = capacity;
    }

    protected BigDecimal getSamplePowerGenerationRatio(){
        // The ratio is rounded half-up to 2 places, so a reading of 2 against a capacity of 3
        // gives 0.67. A capacity of zero makes the division throw ArithmeticException.
        return realPower.divide(capacity, 2, BigDecimal.ROUND_HALF_UP);
    }

    public SampleEquipment updatePower(){
        if (gainer != null){
            try {
                realPower = gainer.getData();
            } catch (DataExchangeException e) {
                e.printStackTrace();
                // The checked read error is wrapped as unchecked, so callers without a throws
                // clause still see the failure.
                throw new IllegalStateException(e);
            }
        }
        return this;
    }
}
