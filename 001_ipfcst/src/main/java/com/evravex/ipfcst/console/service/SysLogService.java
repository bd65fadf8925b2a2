package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.service.BaseService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 系统日志
 */
@Service
public class SysLogService extends BaseService {

    /**
     * All behaviour comes from BaseService; this class adds only a logger.
     */
    private static final Logger log = LoggerFactory.getLogger(SysLogService.class);

}
