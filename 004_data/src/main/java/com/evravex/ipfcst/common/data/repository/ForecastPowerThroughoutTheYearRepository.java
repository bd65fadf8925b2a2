package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ForecastPowerThroughoutTheYear;

import java.util.List;

/**
 * @description: 中长期预测数据接口
 */
public interface ForecastPowerThroughoutTheYearRepository extends BaseRepository<ForecastPowerThroughoutTheYear, Integer> {

    /**
     * 查询一段时间内的结果
     *
     * @param yearMonth
     * @return
     */
    List<ForecastPowerThroughoutTheYear> findByYearMonthLike(String yearMonth);

    /**
     * 删除预测时间在时间段内的数据
     *
     * @param fromTime
     * @param toTime
     */
    void deleteAllByForecastTimeBetween(Long fromTime, Long toTime);

}
