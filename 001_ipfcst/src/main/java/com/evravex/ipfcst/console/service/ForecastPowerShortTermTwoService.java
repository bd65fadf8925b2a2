/*
 * Replaces short-term forecast rows for a forecast-time window. Every row in the range is deleted
 * and the supplied list is saved in one REQUIRED transaction, so a failed save also brings back
 * the deleted rows.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermTwo;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermTwoRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ForecastPowerShortTermTwoService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(ForecastPowerShortTermTwoService.class);


    @Autowired
    ForecastPowerShortTermTwoRepository forecastPowerShortTermTwoRepository;

    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteBetweenAndGenTime(Long startTime, Long endTime, List<ForecastPowerShortTermTwo> listDq) {
        // The list's own forecast times are not checked against the range. A row outside it is
        // saved without clearing older rows at that time.
        forecastPowerShortTermTwoRepository.deleteByForecastTimeBetween(startTime, endTime);
        forecastPowerShortTermTwoRepository.saveAll(listDq);
    }


}
