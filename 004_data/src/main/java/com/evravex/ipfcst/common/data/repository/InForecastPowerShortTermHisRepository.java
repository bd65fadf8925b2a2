/*
 * Reads integrated short-term forecast history by forecast time and lead, and clears rows created
 * today within a forecast window. Finders are derived from method names, and the delete is JPQL
 * bounded by the database's current date.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTermHis;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 综合预测结果的短期历史功率表 数据访问类
 */
public interface InForecastPowerShortTermHisRepository extends BaseRepository<InForecastPowerShortTermHis, Integer> {

    /**
     * Inclusive forecastTime window combined with an exact lead match; no match gives an empty
     * list.
     */
    List<InForecastPowerShortTermHis> findByForecastTimeBetweenAndForecastHowLongAgo(Long startTime, Long endTime, Integer forecastHowLongAgo);

    List<InForecastPowerShortTermHis> findByForecastTimeAndForecastHowLongAgo(Long forecastTime, Integer forecastHowLongAgo);

    /**
     * Removes only rows whose createDate is on or after the start of the database's current date,
     * so earlier-day rows in [startTime, endTime] survive; bulk JPQL, so it needs a transaction.
     */
    @Modifying
    @Query("delete from InForecastPowerShortTermHis t where t.createDate >= CURRENT_DATE and t.forecastTime >=?1 and t.forecastTime<=?2")
    void deleteToday( Long startTime, Long endTime);

}
