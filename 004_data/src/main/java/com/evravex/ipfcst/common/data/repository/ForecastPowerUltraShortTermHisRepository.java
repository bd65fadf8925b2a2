/*
 * Repository for ultra-short-term forecast history. deleteNowMoment is a JPQL bulk delete of rows
 * in an inclusive forecast-time window that also match one exact genDate; it needs a running
 * transaction. The lookups read by forecast time alone, by a time range, by a range plus genDate,
 * or by a range plus forecastHowLongAgo.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * @description: 超短期预测反馈文件保存数据接口
 */
public interface ForecastPowerUltraShortTermHisRepository extends BaseRepository<ForecastPowerUltraShortTermHis, Integer> {

    /**
     * 删除当前时刻的原始数据
     */
    @Modifying
    @Query("delete from ForecastPowerUltraShortTermHis t where t.forecastTime >= ?1 and t.forecastTime<= ?2 and t.genDate = ?3 ")
    void deleteNowMoment(Long nowMomentStartTime, Long nowMomentEndTime, Date genDate);

    /**
     * 获取当前当前时刻的预测数据
     *
     * @param SquareTimeStart
     * @param SquareTimeEnd
     * @return
     */
    List<ForecastPowerUltraShortTermHis> findByForecastTimeBetweenAndForecastHowLongAgo(Long SquareTimeStart, Long SquareTimeEnd, Integer forecastHowLongAgo);
    /**
     * A single result is expected, so duplicates make the call throw.
     */
    ForecastPowerUltraShortTermHis findByForecastTimeAndForecastHowLongAgo(Long forecastTime, Integer forecastHowLongAgo);
    /**
     * Returns every row for the forecast time across all forecastHowLongAgo values; unlike the
     * single-result lookup above, duplicates are allowed.
     */
    List<ForecastPowerUltraShortTermHis> findByForecastTime(Long forecastTime);
    /**
     * Both bounds are included, whatever forecastHowLongAgo is.
     */
    List<ForecastPowerUltraShortTermHis> findByForecastTimeBetween(Long SquareTimeStart, Long SquareTimeEnd);

    /**
     * genDate must equal the given Date exactly, so its time part must match the stored value.
     */
    List<ForecastPowerUltraShortTermHis> findByForecastTimeBetweenAndGenDate(Long startTime, Long endTime, Date date);
}
