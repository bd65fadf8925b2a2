/*
 * Repository for limitation log rows whose operational time lies in an inclusive range, newest
 * first.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.DataLimitationLog;

import java.util.List;

/**
 * 电场限电日志数据接口
 */
public interface DataLimitationLogRepository extends BaseRepository<DataLimitationLog, Integer> {
    List<DataLimitationLog> findByOperationalTimeBetweenOrderByOperationalTimeDesc(Long startTime, Long endTime);
}
