/*
 * Stores the corrected short-term forecasts that CorrectDQJob fetches: the write replaces a time
 * range in one transaction, and the read returns the rows within a range.
 */
package com.evravex.ipfcst.fileupload.integration.service;

import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.repository.InForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.NwpHisRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 *  一体化短期预测表
 */
@Slf4j
@Service
public class InForecastPowerShortTermService extends BaseService {
    @Autowired
    NwpRepository nwpRepository;

    @Autowired
    NwpHisRepository nwpHisRepository;

    @Autowired
    InForecastPowerShortTermRepository inForecastPowerShortTermRepository;

    @Autowired
    SysParameterRepository sysParameterRepository;

    /**
     * Delete and insert share one REQUIRED transaction, so if saveAll throws a runtime exception,
     * rollback restores the deleted rows and the range is not left empty. CorrectDQJob passes the
     * first and last forecast times of its sorted data, so only the range being replaced is
     * cleared.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteBetweenAndPreTime(Long startTime, Long endTime, List<InForecastPowerShortTerm> data) {
        inForecastPowerShortTermRepository.deleteByForecastTimeBetween(startTime, endTime);
        inForecastPowerShortTermRepository.saveAll(data);
    }

    public List<InForecastPowerShortTerm> findByForecastTimeBetween(Long startTime, Long endTime) {
        return inForecastPowerShortTermRepository.findByForecastTimeBetween(startTime, endTime);
    }
}
