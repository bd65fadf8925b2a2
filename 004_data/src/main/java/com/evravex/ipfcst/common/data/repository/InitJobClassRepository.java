/*
 * Looks up job class records by type (several rows) or by name or path (one row).
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.InitJobClass;

import java.util.List;

/**
 * InitJobClass数据访问类
 */
public interface InitJobClassRepository extends BaseRepository<InitJobClass, Integer> {
    List<InitJobClass> findByJobClassType(String jobClassType);

    /**
     * Null when no row has this name, exception when several do; the path lookup behaves the same.
     */
    InitJobClass findByJobClassName(String jobClassName);

    InitJobClass findByJobClassPath(String jobClassPath);
}
