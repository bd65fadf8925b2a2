/*
 * Spring Data repository for WeatherStationStatusData that queries rows whose time falls within a
 * range, either for all equipment or for one equipmentNo; Between includes both bounds.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;

import java.util.Date;
import java.util.List;

public interface WeatherStationStatusDataRepository extends BaseRepository<WeatherStationStatusData, Integer> {

    List<WeatherStationStatusData> findByTimeBetweenAndEquipmentNo(Date min, Date max, Integer equipmentNo);

    List<WeatherStationStatusData> findByTimeBetween(Date time, Date time2);
}
