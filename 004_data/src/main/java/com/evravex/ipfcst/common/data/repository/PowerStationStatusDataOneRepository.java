/*
 * Fetches station status rows over an inclusive time window or at one exact time.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.PowerStationStatusDataOne;

import java.util.Date;
import java.util.List;

/**
 * 电站状态数据 表 数据访问类
 */
public interface PowerStationStatusDataOneRepository extends BaseRepository<PowerStationStatusDataOne, Integer> {

    List<PowerStationStatusDataOne> findByTimeBetween(Date dataTime, Date dataTime1);

    /**
     * Null when no row has this exact time; throws when more than one does.
     */
    PowerStationStatusDataOne findByTime(Date dataTime);

}
