/*
 * Offers the same two history queries as the plain history controller, but under paths ending in
 * One and backed by the separate One history service. The range query takes start, end and ago
 * from the path, and the other query takes only a start time. Each handler wraps the service's map
 * in a success response, or returns the exception text as a failure. The service is injected once
 * through the constructor and shared by both handlers.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.service.ForecastPowerUltraShortTermHisService;
import com.evravex.ipfcst.service.ForecastPowerUltraShortTermOneHisService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ForecastPowerUltraShortTermOneHisController {

    private static final Logger log = LoggerFactory.getLogger(ForecastPowerUltraShortTermOneHisController.class);

    private final ForecastPowerUltraShortTermOneHisService forecastPowerUltraShortTermOneHisService;

    @Autowired
    public ForecastPowerUltraShortTermOneHisController(ForecastPowerUltraShortTermHisService forecastPowerUltraShortTermHisService,
                                                       ForecastPowerUltraShortTermOneHisService forecastPowerUltraShortTermOneHisService) {
        // The constructor also receives the plain history service but does not store it. Spring
        // must still be able to supply both beans, or this controller cannot be created. Every
        // handler here calls only the One service.
        this.forecastPowerUltraShortTermOneHisService = forecastPowerUltraShortTermOneHisService;
    }

    /**
     * 根据预测时间和几小时前来查询超短期预测
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param ago       预测几小时前
     * @return
     */
    @GetMapping({"/forecastUltraPowerShortTermOneHis/{startTime}/{endTime}/{ago}"})
    public ResponseVO findByForecastTimeBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("ago") Integer ago) {
        Map<String, Object> map = new HashMap<>();
        try {
            // startTime, endTime and ago go to the One service exactly as parsed from the path,
            // without any validation of their order or range.
            map = forecastPowerUltraShortTermOneHisService.findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTime(startTime, endTime, ago);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.toString());
        }

    }

    /**
     * 实时时间前后分别取16组数据+最新批次实时数据 查询
     *
     * @param startTime 开始时间
     * @return
     */
    @GetMapping({"/findByForecastRealTimeUltraShortTerm16One/{startTime}"})
    public ResponseVO findByForecastRealTimeUltraShortTerm16One(@PathVariable("startTime") Long startTime) {
        Map<String, Object> map = new HashMap<>();
        try {
            // The path and handler name carry the One suffix, but the call goes to the
            // findByForecastRealTimeUltraShortTerm16 method of the One service.
            map = forecastPowerUltraShortTermOneHisService.findByForecastRealTimeUltraShortTerm16(startTime);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.toString());
        }
    }
}
