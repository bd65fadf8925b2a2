/*
 * Spring Data repository for daily pass-rate rows, read by an exact Long time or an inclusive time
 * range.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.AccuracyPassRateDayOne;

import java.util.List;

/**
 * 日合格率（2小时）数据接口
 */
public interface AccuracyPassRateDayOneRepository extends BaseRepository<AccuracyPassRateDayOne, Integer> {
    List<AccuracyPassRateDayOne> findByTime(Long time);

    List<AccuracyPassRateDayOne> findByTimeBetween(Long startTime, Long endTime);
}
