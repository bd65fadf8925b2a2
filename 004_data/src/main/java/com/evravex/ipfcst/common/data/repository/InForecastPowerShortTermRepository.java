/*
 * Queries and deletes integrated short-term live power rows over one inclusive forecastTime
 * window.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTerm;

import java.util.List;

/**
 * 综合预测结果的短期实时功率表 数据访问类
 */
public interface InForecastPowerShortTermRepository extends BaseRepository<InForecastPowerShortTerm, Integer> {

    List<InForecastPowerShortTerm> findByForecastTimeBetween(Long startTime, Long endTime);// 查询

    /**
     * Loads the rows in the window, then removes each; an empty window deletes nothing.
     */
    void deleteByForecastTimeBetween(Long startTime, Long endTime);// 删除

}
