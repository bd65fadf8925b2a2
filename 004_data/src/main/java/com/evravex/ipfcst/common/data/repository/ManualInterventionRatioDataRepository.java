/*
 * Reads manual intervention ratio rows by window and type, fetches one by id and deletes by id.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ManualInterventionRatioData;

import java.util.List;

import org.springframework.data.jpa.repository.Query;

/**
 * 人工干预系数数据表 数据访问类
 */
public interface ManualInterventionRatioDataRepository extends BaseRepository<ManualInterventionRatioData, Integer> {
    /**
     * The native SQL overrides name derivation: it keeps rows with start >= startTime and end
     * strictly < endTime, so with window 100 to 200 a row spanning 100 to 200 is left out.
     */
    @Query(nativeQuery = true,value = "select * from t_manual_intervention_ratio_data where C_INTERVENE_START_TIME >= ?1 AND C_INTERVENE_END_TIME <?2 AND C_INTERVENE_TYPE = ?3 ORDER BY C_INTERVENE_START_TIME ASC ")
    List<ManualInterventionRatioData> findByCreateTimeBetweenAndInterveneType(Long startTime, Long endTime, String interveneType);

    /**
     * The queryBy prefix is derived like findBy; returns null, not an Optional, for a missing id.
     */
    ManualInterventionRatioData queryById(Integer id);

    @Override
    void deleteById(Integer id);
}
