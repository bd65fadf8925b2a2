/*
 * Lists manual intervention file log entries of one fileType, newest operationalTime first.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ManualInterventionLog;

import java.util.List;

/**
 * 人工干预文件日志表 数据访问类
 */
public interface ManualInterventionLogRepository extends BaseRepository<ManualInterventionLog, Integer> {
    /**
     * Both window bounds are inclusive.
     */
    List<ManualInterventionLog> findByOperationalTimeBetweenAndFileTypeOrderByOperationalTimeDesc(Long startTime, Long endTime, String fileType);

    /**
     * Same ordering with no time limit, so every log of that type is returned.
     */
    List<ManualInterventionLog> findByFileTypeOrderByOperationalTimeDesc(String fileType);
}
