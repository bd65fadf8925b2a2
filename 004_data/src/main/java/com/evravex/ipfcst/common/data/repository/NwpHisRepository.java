/*
 * Reads NWP history by preTime window and lead, and clears rows generated today within a preTime
 * window.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.NwpHis;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * NWP历史数据 表 数据访问类
 */
public interface NwpHisRepository extends BaseRepository<NwpHis,Integer> {

    // 查询
    List<NwpHis> findByPreTimeBetween(Long currentTime, Long endTime);
    List<NwpHis> findByPreTimeBetweenAndForecastHowLongAgo(Long startTime, Long endTime, Integer forecastHowLongAgo);

    /**
     * Deletes only rows whose genDate is on or after the start of the database's current date,
     * within inclusive preTime bounds; bulk JPQL needing a transaction.
     */
    @Modifying
    @Query("delete from NwpHis t where t.genDate >= CURRENT_DATE and t.preTime >=?1 and t.preTime<=?2")
    void deleteToday(Long startTime, Long endTime);

}
