/*
 * Equipment-info entity for booster stations with its own table. The constructor presets
 * equipmentType to BOOSTERSTATION, which a later setter or database load can overwrite.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 升压站信息
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class BoosterStationInfo extends AbstractEquipmentInfo {

    public BoosterStationInfo() {
        super.setEquipmentType(EquipmentTypeEnum.BOOSTERSTATION);
    }
}
