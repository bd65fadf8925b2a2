/*
 * Reads and clears ultra-short-term forecast history rows by forecast time, forecast lead
 * (forecastHowLongAgo) and generation date. Spring Data derives each finder from its name, binding
 * parameters in declared order, with Between inclusive at both ends. The JPQL delete uses the same
 * bounds as the genDate finder, so it removes exactly the rows that finder returns.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermOneHis;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 超短期功率预测历史数据 表 数据访问类
 */
public interface ForecastPowerUltraShortTermOneHisRepository extends BaseRepository<ForecastPowerUltraShortTermOneHis, Integer> {
    List<ForecastPowerUltraShortTermOneHis> findByForecastTimeBetweenAndForecastHowLongAgo(Long startTime, Long endTime, Integer forecastHowLongAgo);// 查询

    /**
     * Single-row lookup: null when nothing matches, and Spring throws
     * IncorrectResultSizeDataAccessException if two rows share this time and lead.
     */
    ForecastPowerUltraShortTermOneHis findByForecastTimeAndForecastHowLongAgo(Long startTime,Integer forecastHowLongAgo);

    List<ForecastPowerUltraShortTermOneHis> findByForecastTime(Long currentTime);

    List<ForecastPowerUltraShortTermOneHis> findByForecastTimeBetween(Long startTime, Long endTime);

    List<ForecastPowerUltraShortTermOneHis> findByForecastTimeBetweenAndGenDate(Long startTime, Long endTime, Date genDate);

    /**
     * Bulk JPQL delete run in the database: it needs an active transaction, skips entity callbacks
     * and leaves already-loaded entities unchanged.
     */
    @Modifying
    @Query("delete from ForecastPowerUltraShortTermOneHis t where t.forecastTime >= ?1 and t.forecastTime<= ?2 and t.genDate = ?3 ")
    void deleteNowMoment(Long startTime, Long endTime, Date genDate);
}
