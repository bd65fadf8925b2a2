/*
 * Reads and deletes plan curve points over an inclusive planTime window; both methods take the
 * same bounds.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.PowerPlanSD;

import java.util.List;

/**
 * 超短期发电计划曲线数据表 数据访问类
 */
public interface PowerPlanSDRepository extends BaseRepository<PowerPlanSD, Integer> {
    List<PowerPlanSD> findByPlanTimeBetween(Long startTime, Long endTime);

    void deleteByPlanTimeBetween(Long startTime, Long endTime);
}
