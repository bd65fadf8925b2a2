/*
 * Reads inverter status rows over an inclusive time window, optionally narrowed to one equipment
 * number or a set of them.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.InverterStatusData;

import java.util.Date;
import java.util.List;

/**
 * 逆变器状态数据 表 数据访问类
 */
public interface InverterStatusDataRepository extends BaseRepository<InverterStatusData, Integer> {

    List<InverterStatusData> findByTimeBetween(Date date1, Date date2);

    /**
     * The array binds to an SQL IN list on equipmentNo.
     */
    List<InverterStatusData> findByTimeBetweenAndEquipmentNoIn(Date startTime, Date endTime, Integer[] inverterNo);

    /**
     * Single-number form of the IN lookup above.
     */
    List<InverterStatusData> findByTimeBetweenAndEquipmentNo(Date dataTime0, Date dataTime1, Integer inverterNo);
}
