/*
 * Returns the data limitation log entries whose operational time lies between two bounds, newest
 * first.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.DataLimitationLog;
import com.evravex.ipfcst.common.data.repository.DataLimitationLogRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataLimitationLogService {

    @Autowired
    private DataLimitationLogRepository dataLimitationLogRepository;

    public List<DataLimitationLog> queryDataLimitationLog(Long startTime, Long endTime){
        // The bounds go straight into the derived query, which orders results by operationalTime
        // descending.
        return dataLimitationLogRepository.findByOperationalTimeBetweenOrderByOperationalTimeDesc(startTime, endTime);
    }
}
