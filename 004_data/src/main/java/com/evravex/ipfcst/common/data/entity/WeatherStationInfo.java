/*
 * JPA entity for a weather station, built on the shared equipment-info base.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @description: 气象站信息
 * @title: WeatherStationInfo
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class WeatherStationInfo extends AbstractEquipmentInfo{
    /**
     * The constructor tags every new instance with the WEATHERSTATION equipment type.
     */
    public WeatherStationInfo(){
        super.setEquipmentType(EquipmentTypeEnum.WEATHERSTATION);
    }
    String bindTunnel;
}
