/*
 * Lists subsidiary equipment of a single equipment type.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.SubsidiaryEquipmentInfo;

import java.util.List;

/**
 * 子设备数据访问类
 */
public interface SubsidiaryEquipmentInfoRepository extends BaseRepository<SubsidiaryEquipmentInfo, Integer> {

    /**
     * Words between find and By are ignored by Spring Data, so this is a plain equipmentType
     * filter.
     */
    List<SubsidiaryEquipmentInfo> findSubsidiaryEquipmentInfosByEquipmentType(EquipmentTypeEnum equipmentTypeEnum);

}
