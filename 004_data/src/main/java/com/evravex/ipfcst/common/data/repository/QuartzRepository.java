/*
 * Looks up a Quartz record by jobName or by executeClass; each returns null when absent and throws
 * on duplicates.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.Quartz;

/**
 * Quartz数据访问类
 */
public interface QuartzRepository extends BaseRepository<Quartz, Integer> {
    Quartz findByJobName(String jobName);

    Quartz findByExecuteClass(String executeClass);
}
