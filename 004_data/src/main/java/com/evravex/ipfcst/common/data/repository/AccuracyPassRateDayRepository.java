/*
 * Spring Data repository for daily pass-rate rows, read by an exact Long time or an inclusive
 * range.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.AccuracyPassRateDay;

import java.util.List;

/**
 * 日合格率 （4小时）数据接口
 */
public interface AccuracyPassRateDayRepository extends BaseRepository<AccuracyPassRateDay, Integer> {
    List<AccuracyPassRateDay> findByTime(Long time);

    List<AccuracyPassRateDay> findByTimeBetween(Long startTime, Long endTime);
}
