/*
 * Returns coefficient rows whose parseTime falls between the two dates inclusive, or an empty
 * list.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.UltraShortTermCoefficient;

import java.util.Date;
import java.util.List;

/**
 * UltraShortTermCoefficient数据访问类
 */
public interface UltraShortTermCoefficientRepository extends BaseRepository<UltraShortTermCoefficient, Integer> {
    List<UltraShortTermCoefficient> findByParseTimeBetween(Date startTime, Date endTime);
}
