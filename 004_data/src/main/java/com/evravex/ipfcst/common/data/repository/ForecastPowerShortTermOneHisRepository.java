/*
 * Repository for saved short-term forecast history, keyed by forecastTime and forecastHowLongAgo.
 * deleteToday is a JPQL bulk delete limited to rows whose genDate is on or after the database's
 * CURRENT_DATE. It skips the persistence context, so entities already loaded are not updated, and
 * it needs a running transaction. The other lookups and deletes come from method names.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermOneHis;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * @description: 短期预测反馈文件保存数据接口
 */
public interface ForecastPowerShortTermOneHisRepository extends BaseRepository<ForecastPowerShortTermOneHis, Integer> {


    /**
     * 删除当前时刻的原始数据
     */
    @Modifying
    @Query("delete from ForecastPowerShortTermOneHis t where t.genDate >= CURRENT_DATE and t.forecastTime >=?1 and t.forecastTime<=?2")
    void deleteToday(Long startTime,Long endTime);

    /**
     * 获取当前当前时刻的预测数据
     *
     * @param SquareTimeStart
     * @param SquareTimeEnd
     * @return
     */
    List<ForecastPowerShortTermOneHis> findByForecastTimeBetweenAndForecastHowLongAgo(Long SquareTimeStart, Long SquareTimeEnd,Integer forecastHowLongAgo);

    /**
     * 删除指定时间的某次预测
     */
    void deleteByForecastTimeBetweenAndForecastHowLongAgo(Long fromTime, Long toTime, int forecastHowLongAgo);

    /**
     * A single result is expected, so duplicates make the call throw.
     */
    ForecastPowerShortTermOneHis findByForecastTimeAndForecastHowLongAgo(Long forecastTime, Integer forecastHowLongAgo);

    /**
     * Both Date bounds are included; genDate is compared with its stored time part.
     */
    List<ForecastPowerShortTermOneHis> findByGenDateBetween(Date startTime, Date endTime);
}
