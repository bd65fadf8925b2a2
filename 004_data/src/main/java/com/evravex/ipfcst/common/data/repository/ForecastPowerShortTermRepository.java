package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;

import java.util.List;

/**
 * @description: 短期功率预测结果数据接口
 */
public interface ForecastPowerShortTermRepository extends BaseRepository<ForecastPowerShortTerm, Integer> {


    /**
     * 删除指定时间的某次预测
     *
     * @param fromTime
     * @param toTime
     */
    void deleteByForecastTimeBetween(Long fromTime, Long toTime);
    /**
     * 查询指定时间的结果
     * @param fromTime
     * @param toTime
     * @return
     */
    List<ForecastPowerShortTerm> findByForecastTimeBetween(Long fromTime, Long toTime);
}
