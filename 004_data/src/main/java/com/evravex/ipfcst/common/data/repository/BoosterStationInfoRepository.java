package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.BoosterStationInfo;

/**
 * 升压站信息配置数据接口
 */
public interface BoosterStationInfoRepository extends BaseRepository<BoosterStationInfo, Integer> {
}
