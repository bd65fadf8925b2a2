/*
 * Saves AGC/AVC status records through the shared repository inside a short transaction.
 */
package com.evravex.ipfcst.dataexchange.service.equipmentstatusdata;

import com.evravex.ipfcst.common.data.entity.AGC_AVCStatusData;
import com.evravex.ipfcst.common.data.repository.AGC_AVCStatusDataRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AGC_AVCStatusDataService {
    
    @Autowired
    AGC_AVCStatusDataRepository agc_avcStatusDataRepository;
    
    /**
     * Spring's timeout is in seconds, so a save taking longer than four seconds makes the
     * transaction fail and roll back.
     */
    @Transactional(timeout = 4)
    public AGC_AVCStatusData save(AGC_AVCStatusData agc_avcStatusData) {
        return agc_avcStatusDataRepository.save(agc_avcStatusData);
    }
    
}
