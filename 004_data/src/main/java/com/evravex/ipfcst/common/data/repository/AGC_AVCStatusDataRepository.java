/*
 * Spring Data repository for AGC/AVC status rows; findByTimeBetween includes both Date bounds.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.AGC_AVCStatusData;

import java.util.Date;
import java.util.List;

/**
 * 电场AGC/AVC控制状态信息数据接口
 */
public interface AGC_AVCStatusDataRepository extends BaseRepository<AGC_AVCStatusData, Integer> {
    List<AGC_AVCStatusData> findByTimeBetween(Date startTime, Date endTime);
}
