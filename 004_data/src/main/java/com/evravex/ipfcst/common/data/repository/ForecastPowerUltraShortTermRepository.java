/*
 * Looks up and removes live ultra-short-term forecast rows by the same inclusive forecastTime
 * window.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTerm;

import java.io.Serializable;
import java.util.List;

/**
 * 超短期功率预测实时数据 表 数据访问类
 */
public interface ForecastPowerUltraShortTermRepository extends BaseRepository<ForecastPowerUltraShortTerm, Serializable> {
    /**
     * Loads the rows in the window, deletes them one by one and returns them; needs a transaction.
     */
    List<ForecastPowerUltraShortTerm> deleteByForecastTimeBetween(Long startTime, Long endTime);

    List<ForecastPowerUltraShortTerm> findByForecastTimeBetween(Long startTime, Long endTime);
}
