/*
 * Returns PrValue rows whose time falls in an inclusive window, or an empty list.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.PrValue;

import java.util.Date;
import java.util.List;

/**
 * PrValue数据访问类
 */
public interface PrValueRepository extends BaseRepository<PrValue, Integer> {
    List<PrValue> findByTimeBetween(Date startTime, Date endTime);
}
