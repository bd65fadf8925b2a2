/*
 * Repository for channel disconnect logs. The first query finds a channel's open disconnects:
 * those with a disconnect time but no reconnect time.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ChannelDisconLog;

import java.util.Date;
import java.util.List;

/**
 * 通道断开日志数据接口
 */
public interface ChannelDisconLogRepository extends BaseRepository<ChannelDisconLog, Integer> {
    List<ChannelDisconLog> findByChannelIdAndDisconnectTimeIsNotNullAndReconnectTimeIsNull(String channelId);

    List<ChannelDisconLog> findByCreateTimeBetween(Date startTime, Date endTime);
}
