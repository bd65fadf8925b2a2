package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.service.BaseService;

import org.springframework.stereotype.Service;

/**
 * 准确率合格率Service. IntegrationService injects it; the accuracy rows are read through
 * AccuracyPassRateRepository there.
 */
@Service
public class AccuracyPassRateService extends BaseService {
}
