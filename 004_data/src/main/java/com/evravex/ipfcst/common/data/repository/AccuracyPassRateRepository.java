/*
 * Spring Data repository for accuracy rows, read by an exact Long time or an inclusive range.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.AccuracyPassRate;

import java.util.List;

/**
 * 准确率数据接口
 */
public interface AccuracyPassRateRepository extends BaseRepository<AccuracyPassRate, Integer> {
    List<AccuracyPassRate> findByTime(Long time);
    List<AccuracyPassRate> findByTimeBetween(Long startTime, Long endTime);
}
