/*
 * Provides a no-op implementation of the short-term power forecast correction interface. Both data
 * methods return null, and beanType reports the default flag.
 */
package com.evravex.ipfcst.common.core.integration.correct.dq;

import com.evravex.ipfcst.common.core.integration.constant.StatusConstant;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class CForePowerShortTermCorrect implements IForePowerShortTermCorrect {

    @Override
    public String pushData(String el, Integer elType, List forcast, List nwp,
                           Long starTime, Long endTime) {
        return null;
    }

    @Override
    public Map getCorrectData(Integer elType) {
        return null;
    }

    @Override
    public String beanType() {
        // This class reports BEAN_TYPE_DEFAULT instead of BEAN_TYPE_REAL, which marks it as the
        // default implementation.
        return StatusConstant.BEAN_TYPE_DEFAULT;
    }
}
