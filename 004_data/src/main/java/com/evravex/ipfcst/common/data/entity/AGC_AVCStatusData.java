package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;

import java.math.BigDecimal;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class AGC_AVCStatusData extends AbstractEquipmentStatusData {

    /**
     * AGC Parameters
     */
    /**
     * Whole Station AGC Upper Limit
     */
    BigDecimal upperLimitOfWholeStation;
    /**
     * Whole Station AGC Lower Limit
     */
    BigDecimal lowerLimitOfWholeStation;
    /**
     * Whole Station AGC Speed Rate
     */
    BigDecimal speedRateOfWholeStation;
    /**
     * Whole Station AGC target value
     */
    BigDecimal targetValueOfWholeStation;
    /**
     * AGC on/off.
     */
    Boolean AGCOnOrOff;
    /**
     * AGC remote or on the spot.
     */
    Boolean AGCRemoteOrOnTheSpot;
    /**
     * AGC increase output atresia.
     */
    Boolean AGCIncreaseOutputAtresia;
    /**
     * AGC decrease output atresia.
     */
    Boolean AGCDecreaseOutputAtresia;

    /***
     * AVC Parameters.
     */

    /**
     * Booster High Pressure Side Bus Voltage Upper Limit of Adjustment Range
     */
    BigDecimal upperLimitOfBoosterHighPressureSideBusVoltage;
    /**
     * Booster High Pressure Side BusVoltage Lower Limit of Adjustment Range
     */
    BigDecimal lowerLimitOfBoosterHighPressureSideBusVoltage;
    /**
     * AVC on/off.
     */
    Boolean AVCOnOrOff;
    /**
     * AVC remote or on the spot.
     */
    Boolean AVCRemoteOrOnTheSpot;
    /**
     * AVC increase output atresia
     */
    Boolean AVCIncreaseOutputAtresia;
    /**
     * AVC decrease output atresia
     */
    Boolean AVCDecreaseOutputAtresia;

}
