/*
 * Equipment-info entity for collecting power lines with its own table. The constructor presets
 * equipmentType to JDX, which a later setter or database load can overwrite.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 集电线路信息
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class CollectingPowerLineInfo extends AbstractEquipmentInfo {

    public CollectingPowerLineInfo() {
        super.setEquipmentType(EquipmentTypeEnum.JDX);
    }
}
