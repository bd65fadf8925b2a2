/*
 * Starts ultra-short-term forecast power generation for a four-hour window beginning at the next
 * 15-minute moment, and logs any error without rethrowing it.
 */
package com.evravex.ipfcst.fileupload.service;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 超短期数据生成服务类
 */
@Service
public class GenerateUltraShortDataService {

    private static final Logger log = LoggerFactory.getLogger(GenerateUltraShortDataService.class);

    @Autowired
    ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;


    public void generateData(){
        try {
            Date systemDate = new Date();
            //下一个15分钟时刻起，4小时范围
            Long startTime = DateMomentUtil.getMomentTime(systemDate.getTime()+ 900000L,1,900000L);
            // 14400000 ms is four hours, and subtracting 1000 ends the window one second before
            // the next one; for example, a start of 10:15:00 gives an end of 14:14:59.
            Long endTime = startTime + 14400000L - 1000L;
            forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
        }catch (Exception e){
            // The error is logged at info level and swallowed, so a failed run returns normally to
            // its caller.
            log.info("执行超短期数据生成定时任务发生错误: "+e);
        }
    }
}
