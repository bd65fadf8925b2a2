/*
 * Spring Data repository for WindTurbineInfo, listing turbines in ascending id order and fetching
 * one by name, null when none matches.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;

import java.util.List;

public interface WindTurbineInfoRepository extends BaseRepository<WindTurbineInfo, Integer> {

    List<WindTurbineInfo> findAllByOrderByIdAsc();

    WindTurbineInfo findByName(String name);
}
