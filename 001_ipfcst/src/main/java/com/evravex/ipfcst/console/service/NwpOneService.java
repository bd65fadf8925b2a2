/*
 * Replaces the stored NwpOne records whose preTime falls in a given window with a list supplied by
 * the caller, inside one transaction.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.NwpOne;
import com.evravex.ipfcst.common.data.repository.NwpOneRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NwpOneService extends BaseService {


    private static final Logger log = LoggerFactory.getLogger(NwpOneService.class);

    @Autowired
    NwpOneRepository nwpOneRepository;


    /**
     * Deleting before saving keeps old records in the window from staying alongside the new ones;
     * an unchecked exception in saveAll also rolls back the delete.
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void deleteBetweenAndPreTime(Long startTime, Long endTime,
                                        List<NwpOne> listNwp) {
        nwpOneRepository.deleteByPreTimeBetween(startTime, endTime);
        nwpOneRepository.saveAll(listNwp);

    }
}
