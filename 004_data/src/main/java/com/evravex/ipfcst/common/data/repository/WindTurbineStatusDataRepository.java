/*
 * Spring Data repository for WindTurbineStatusData, selecting rows in an inclusive time range for
 * all turbines, for one equipmentNo, or for a set of them.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;

import java.util.Date;
import java.util.List;

public interface WindTurbineStatusDataRepository extends BaseRepository<WindTurbineStatusData, Integer> {

    List<WindTurbineStatusData> findByTimeBetween(Date min,Date max);
    List<WindTurbineStatusData> findByTimeBetweenAndEquipmentNo(Date min,Date max,Integer equipmentNo);
    /**
     * Matches rows whose equipmentNo equals any element of the array.
     */
    List<WindTurbineStatusData> findByTimeBetweenAndEquipmentNoIn(Date min, Date max, Integer[] windturbineIds);
}
