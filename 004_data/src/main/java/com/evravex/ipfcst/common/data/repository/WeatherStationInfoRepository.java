/*
 * Spring Data repository for WeatherStationInfo, listing all stations in ascending id order and
 * fetching one by name, null when none matches.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;

import java.util.List;

public interface WeatherStationInfoRepository extends BaseRepository<WeatherStationInfo, Integer> {

    List<WeatherStationInfo> findAllByOrderByIdAsc();
    WeatherStationInfo findByName(String name);
}
