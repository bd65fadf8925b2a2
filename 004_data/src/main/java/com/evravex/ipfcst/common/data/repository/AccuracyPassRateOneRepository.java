/*
 * Spring Data repository for real-time accuracy rows, read by an exact Long time or an inclusive
 * range.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.AccuracyPassRateOne;

import java.util.List;

/**
 * 实时预测准确率数据接口
 */
public interface AccuracyPassRateOneRepository extends BaseRepository<AccuracyPassRateOne, Integer> {
    List<AccuracyPassRateOne> findByTime(Long time);

    List<AccuracyPassRateOne> findByTimeBetween(Long startTime, Long endTime);
}
