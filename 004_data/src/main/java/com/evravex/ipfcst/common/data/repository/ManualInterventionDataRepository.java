/*
 * Finds and deletes manual intervention power rows by an inclusive interveneTime window and an
 * interveneType.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ManualInterventionData;

import java.util.List;

/**
 * 人工干预功率数据表 数据访问类
 */
public interface ManualInterventionDataRepository extends BaseRepository<ManualInterventionData, Integer> {
    List<ManualInterventionData> findByInterveneTimeBetweenAndInterveneType(Long startTime, Long endTime, String interveneType);

    /**
     * Same criteria as the finder, so it removes exactly the rows that finder returns.
     */
    void deleteByInterveneTimeBetweenAndInterveneType(Long startTime, Long endTime, String interveneType);
}
