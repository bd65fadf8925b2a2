/*
 * A read-only service that returns every inverter info record, ordered by id ascending, by
 * delegating straight to the repository.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class InverterInfoService extends BaseService {

    private final InverterInfoRepository inverterInfoRepository;

    @Autowired
    public InverterInfoService(InverterInfoRepository inverterInfoRepository) {
        this.inverterInfoRepository = inverterInfoRepository;
    }


    /**
     * Propagation NOT_SUPPORTED suspends any caller's transaction. The repository list is returned
     * as is.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public List<InverterInfo> findAllByOrderByIdAsc(){
        return inverterInfoRepository.findAllByOrderByIdAsc();
    }
}
