/*
 * Thin Spring service over the fake data record repository: it saves records and returns
 * time-range statistics straight from the repository query, adding no logic of its own.
 */
package com.evravex.ipfcst.common.data.service;

import com.evravex.ipfcst.common.data.entity.FakeDataRecord;
import com.evravex.ipfcst.common.data.repository.FakeDataRecordRepository;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 假数据记录
 */
@Service
public class FakeDataRecordService {

    private static final Logger log = LoggerFactory.getLogger(FakeDataRecordService.class);

    @Autowired
    FakeDataRecordRepository fakeDataRecordRepository;

    /**
     * Callers should use the returned instance, since JPA save may hand back a different managed
     * copy than the one passed in.
     */
    public FakeDataRecord save(FakeDataRecord fakeDataRecord) {
        return fakeDataRecordRepository.save(fakeDataRecord);
    }


    /**
     * 统计时间段内的假数据记录
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return 统计结果
     */
    public List<Map<String, Object>> getStatisticalResults(Date startTime, Date endTime){

        // Passes the repository's statistics rows through unchanged for the given time range.
        return fakeDataRecordRepository.getStatisticalResults(startTime,endTime);

    }
}
