/*
 * Serves historical ultra-short-term forecasts over two GET endpoints. One filters a forecast-time
 * range by the ago value. The other takes a single start time and lets the service build the
 * result around it. Both delegate to the same injected service and return its map inside a success
 * response. Any exception is turned into a failure response holding the exception text.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.service.ForecastPowerUltraShortTermHisService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ForecastPowerUltraShortTermHisController {

    private static final Logger log = LoggerFactory.getLogger(ForecastPowerUltraShortTermHisController.class);

    private final ForecastPowerUltraShortTermHisService forecastPowerUltraShortTermHisService;

    @Autowired
    public ForecastPowerUltraShortTermHisController(ForecastPowerUltraShortTermHisService forecastPowerUltraShortTermHisService) {
        this.forecastPowerUltraShortTermHisService = forecastPowerUltraShortTermHisService;
    }

    /**
     * 根据预测时间和几小时前来查询超短期预测
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param ago       预测几小时前
     * @return
     */
    @GetMapping({"/forecastUltraPowerShortTermHis/{startTime}/{endTime}/{ago}"})
    public ResponseVO findByForecastTimeBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("ago") Integer ago) {
        Map<String, Object> map = new HashMap<>();
        try {
            // ago is passed through without any range check, so any integer in the path, including
            // zero or a negative number, reaches the service as is.
            map = forecastPowerUltraShortTermHisService.findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTime(startTime, endTime, ago);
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
    @GetMapping({"/findByForecastRealTimeUltraShortTerm16/{startTime}"})
    public ResponseVO findByForecastRealTimeUltraShortTerm16(@PathVariable("startTime") Long startTime) {
        Map<String, Object> map = new HashMap<>();
        try {
            // Only a start time is taken here. Which records are returned around it is decided
            // entirely inside the service.
            map = forecastPowerUltraShortTermHisService.findByForecastRealTimeUltraShortTerm16(startTime);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.toString());
        }
    }

}
