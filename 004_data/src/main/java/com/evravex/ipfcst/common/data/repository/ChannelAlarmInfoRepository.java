package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ChannelAlarmInfo;

/**
 * 通道故障报警信息数据接口
 */
public interface ChannelAlarmInfoRepository extends BaseRepository<ChannelAlarmInfo, Integer> {
}
