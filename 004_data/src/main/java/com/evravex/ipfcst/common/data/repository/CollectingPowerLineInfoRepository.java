package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.CollectingPowerLineInfo;

/**
 * 电场集电线信息数据接口
 */
public interface CollectingPowerLineInfoRepository extends BaseRepository<CollectingPowerLineInfo, Integer> {
}
