/*
 * Replaces the stored NwpTwo rows whose preTime falls in a time window with a new batch, running
 * the delete and the insert in one transaction.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.NwpTwo;
import com.evravex.ipfcst.common.data.repository.NwpTwoRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NwpTwoService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(NwpTwoService.class);

    @Autowired
    NwpTwoRepository nwpTwoRepository;

    /**
     * REQUIRED joins a caller's transaction or starts one, so a failing saveAll also undoes the
     * delete; the Between query includes both bounds.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteBetweenAndPreTime(Long startTime, Long endTime, List<NwpTwo> listNwp){
        nwpTwoRepository.deleteByPreTimeBetween(startTime,endTime);
        nwpTwoRepository.saveAll(listNwp);
    }
}
