/*
 * Equipment-info entity for AGC/AVC units with its own table. The constructor presets
 * equipmentType to AGC_AVC, which a later setter or database load can overwrite.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * AGC/AVC 信息
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class AGC_AVCInfo extends AbstractEquipmentInfo {

    public AGC_AVCInfo() {
        super.setEquipmentType(EquipmentTypeEnum.AGC_AVC);
    }
}
