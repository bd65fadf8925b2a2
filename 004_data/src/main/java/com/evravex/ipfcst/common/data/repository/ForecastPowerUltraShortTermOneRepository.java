/*
 * Fetches and removes live ultra-short-term forecast rows over one inclusive forecastTime window,
 * so the delete covers exactly what the finder returns.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermOne;

import java.io.Serializable;
import java.util.List;

/**
 * 超短期功率预测实时数据 表 数据访问类
 */
public interface ForecastPowerUltraShortTermOneRepository extends BaseRepository<ForecastPowerUltraShortTermOne, Serializable> {
    /**
     * Derived delete loads the matching entities, removes each one and returns the removed list.
     */
    List<ForecastPowerUltraShortTermOne> deleteByForecastTimeBetween(Long startTime, Long endTime);

    List<ForecastPowerUltraShortTermOne> findByForecastTimeBetween(Long startTime, Long endTime);
}
