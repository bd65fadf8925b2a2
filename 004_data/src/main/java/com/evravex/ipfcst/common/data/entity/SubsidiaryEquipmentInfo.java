package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 附属设备信息，设备类型见 EquipmentTypeEnum.SUBSIDIARY_EQUIPMENT_TYPE
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class SubsidiaryEquipmentInfo extends AbstractEquipmentInfo {
}
