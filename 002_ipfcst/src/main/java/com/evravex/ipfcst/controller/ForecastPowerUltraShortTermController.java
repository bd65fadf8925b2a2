/*
 * Exposes two GET endpoints that read ultra-short-term forecast data for a time range taken from
 * the URL path. One returns the whole range and the other returns one page of it. Each handler
 * passes the path values straight to the injected service and wraps the map it returns in a
 * success response. Any exception becomes a failure response carrying the exception text instead
 * of reaching the framework. The service is set once through the constructor and shared by both
 * handlers.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.service.ForecastPowerUltraShortTermService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ForecastPowerUltraShortTermController {

    private static final Logger log = LoggerFactory.getLogger(ForecastPowerUltraShortTermController.class);

    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    @Autowired
    public ForecastPowerUltraShortTermController(ForecastPowerUltraShortTermService forecastPowerUltraShortTermService) {
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
    }

    /**
     * 超短期预测最新批次最新数据
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return
     */
    @GetMapping({"/forecastPowerUltraShortTerm/{startTime}/{endTime}"})
    public ResponseVO findByForecastTimeBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime) {
        // The empty map is only a placeholder that the service result replaces. It is never
        // returned on its own, because the catch branch returns a failure instead.
        Map<String, Object> map = new HashMap<>();
        try {
            map = forecastPowerUltraShortTermService.findByForecastTimeBetween(startTime, endTime);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            // The caller receives the exception's class name and message as the failure payload.
            // The stack trace goes to standard error rather than through the logger.
            return ResponseVO.fail(e.toString());
        }

    }

    /**
     * 超短期预测最新批次最新数据分页
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param page      当前页
     * @param size      搜索条数
     * @return
     */
    @GetMapping({"/forecastPowerUltraShortTerm/{startTime}/{endTime}/{page}/{size}"})
    public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,
                                                 @PathVariable("page") Integer page, @PathVariable("size") Integer size, String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        try {
            // sortOrder is not a path variable, so Spring binds it as an optional query parameter
            // that may be null, and it is forwarded to the service unchanged.
            map = forecastPowerUltraShortTermService.findByTimeBetweenAndNoForPaging(startTime, endTime, page, size, sortOrder);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.toString());
        }
    }
}
