/*
 * Exposes the station record from the shared base service to callers that only need this one read.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.service.BaseService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ElectricFieldService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(ElectricFieldService.class);

    /**
     * 获取场站信息
     *
     * @return 场站信息
     */
    public ElectricField get() throws BusinessException {
        // Adds nothing to the inherited lookup; any BusinessException from it passes straight
        // through.
        return this.getElectricField();
    }
}
