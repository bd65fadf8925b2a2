/*
 * Wraps the repository for historical integrated short-term forecasts, with each method forwarding
 * to the repository method of the same name inside a Spring transaction. Writes use REQUIRED, so
 * they join a caller's transaction or start their own, and the queries are marked read-only.
 */
package com.evravex.ipfcst.fileupload.integration.service;

import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.repository.InForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 *   一体化短期预测历史表(按时间提前量查询)
 */
@Slf4j
@Service
public class InForecastPowerShortTermHisService extends BaseService {
    @Autowired
    InForecastPowerShortTermHisRepository inForecastPowerShortTermHisRepository;

    /**
     * How the two bounds are applied is defined by the repository's deleteToday; a caller that
     * pairs this with saveAll under one outer transaction gets both committed or rolled back
     * together.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteToday(Long startTime, Long endTime) {
        inForecastPowerShortTermHisRepository.deleteToday(startTime, endTime);
    }

    @Transactional(propagation = Propagation.REQUIRED)
    public void saveAll(List<InForecastPowerShortTermHis> list) {
        inForecastPowerShortTermHisRepository.saveAll(list);
    }

    /**
     * ago filters on the ForecastHowLongAgo value on top of the time range, so rows inside the
     * range with other values are left out.
     */
    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<InForecastPowerShortTermHis> findByForecastTimeBetweenAndForecastHowLongAgo(Long startTime, Long endTime, Integer ago) {
        return inForecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, ago);
    }

    @Transactional(propagation = Propagation.REQUIRED, readOnly = true)
    public List<InForecastPowerShortTermHis> findByForecastTimeAndForecastHowLongAgo(Long time, Integer ago) {
        return inForecastPowerShortTermHisRepository.findByForecastTimeAndForecastHowLongAgo(time, ago);
    }
}
