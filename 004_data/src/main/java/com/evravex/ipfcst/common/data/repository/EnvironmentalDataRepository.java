/*
 * Repository for environmental readings. One JPQL query picks rows that match equipment type,
 * equipment id, attribute and an exact statistical time. Two derived queries read an inclusive
 * time range limited to several equipment types, and to either several ids or one id.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.EnvironmentalData;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 历史环境信息（1小时）数据接口
 */
public interface EnvironmentalDataRepository extends BaseRepository<EnvironmentalData, Integer> {
    /**
     * Positional parameters ?1 to ?4 bind in argument order, so the method's parameter order must
     * match the JPQL.
     */
    @Query("select e from EnvironmentalData e  where e.equipmentTypeEnum=?1 and e.equipmentId=?2 and e.equipmentAttribute=?3 and e.statisticalTime=?4")
    List<EnvironmentalData> queryByTimeAndAttr(EquipmentTypeEnum equipmentTypeEnum, Integer equipmentId, EquipmentAttribute equipmentAttribute, Date time);

    /**
     * Each array becomes an IN list; a row qualifies when its type is in the first array and its
     * id in the second.
     */
    List<EnvironmentalData> findByStatisticalTimeBetweenAndEquipmentTypeEnumInAndEquipmentIdIn(Date startTime, Date endTime,
                                                                                                                        EquipmentTypeEnum[] equipmentTypeEnums, Integer[] equipmentIds);

    /**
     * Same as above but for a single equipment id.
     */
    List<EnvironmentalData> findByStatisticalTimeBetweenAndEquipmentTypeEnumInAndEquipmentId(Date startTime, Date endTime,
                                                                                                              EquipmentTypeEnum[] equipmentTypeEnums, Integer equipmentId);
}
