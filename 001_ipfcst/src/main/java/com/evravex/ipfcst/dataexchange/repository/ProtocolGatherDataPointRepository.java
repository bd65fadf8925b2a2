/*
 * Spring Data JPA repository for ProtocolGatherDataPoint rows keyed by Integer. Its derived
 * finders select gather points by tunnel, equipment, equipment attribute or a set of attribute
 * ids, and each returns an empty list when nothing matches.
 */
package com.evravex.ipfcst.dataexchange.repository;

import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * 协议采集数据点
 */
public interface ProtocolGatherDataPointRepository extends JpaRepository<ProtocolGatherDataPoint, Integer>, JpaSpecificationExecutor<ProtocolGatherDataPoint> {

    /**
     * Despite its name, the second parameter is an EquipmentAttribute entity, matched against the
     * equipmentAttribute association.
     */
    List<ProtocolGatherDataPoint> findByEquipmentIdAndEquipmentAttribute(Integer equipmentId, EquipmentAttribute equipmentAttributeId);

    /**
     * Both tunnelId and equipmentId must match.
     */
    List<ProtocolGatherDataPoint> findByTunnelIdAndEquipmentId(String tunnelId, Integer equipmentId);

    List<ProtocolGatherDataPoint> findByTunnelId(String tunnelId);

    /**
     * Matches either id, so (3, 7) returns the points of equipment 3 and of equipment 7; passing
     * the same id twice acts as a single-id lookup.
     */
    List<ProtocolGatherDataPoint> findByEquipmentIdOrEquipmentId(Integer equipmentId1, Integer equipmentId2);

    /**
     * Builds an IN condition from the array's values.
     */
    List<ProtocolGatherDataPoint> findByEquipmentAttributeIdIn(Integer[] equipmentAttributees);
}
