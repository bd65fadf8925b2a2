/*
 * Repository for daily limitation rows, read or deleted by an inclusive limit-time range; the
 * derived delete needs a transaction.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.DataLimitation;

import java.util.List;

/**
 * 电场日限电情况数据接口
 */
public interface DataLimitationRepository extends BaseRepository<DataLimitation, Integer> {
    List<DataLimitation> findByLimitTimeBetween(Long startTime, Long endTime);

    void deleteByLimitTimeBetween(Long startTime, Long endTime);
}
