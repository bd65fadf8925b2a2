/*
 * Derived queries over ProtocolGatherDataPoint rows keyed by Integer, filtering by equipment and
 * attribute ids.
 */
package com.evravex.ipfcst.repository;

import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.repository.BaseRepository;

import java.util.List;

/**
 * 采集数据点表
 **/
public interface ProtocolGatherDataPointRepository extends BaseRepository<ProtocolGatherDataPoint, Integer> {
    /**
     * Between is inclusive, so attribute ids equal to id or id2 match, and results are limited to
     * the one equipment.
     */
    List<ProtocolGatherDataPoint> findByEquipmentAttributeIdBetweenAndEquipmentId(Integer id, Integer id2, Integer equipmentId);

    List<ProtocolGatherDataPoint> findByEquipmentIdOrEquipmentId(Integer equipmentId, Integer equipmentId2);

    /**
     * Matches rows whose attribute id is any element of the array.
     */
    List<ProtocolGatherDataPoint> findByEquipmentAttributeIdIn(Integer[] equipmentAttributeIds);

}
