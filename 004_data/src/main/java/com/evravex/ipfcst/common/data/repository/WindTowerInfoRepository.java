/*
 * Spring Data repository for WindTowerInfo, listing towers in ascending id order and fetching one
 * by name, null when none matches.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.WindTowerInfo;

import java.util.List;

public interface WindTowerInfoRepository extends BaseRepository<WindTowerInfo, Integer> {

    List<WindTowerInfo> findAllByOrderByIdAsc();
    WindTowerInfo findByName(String name);
}
