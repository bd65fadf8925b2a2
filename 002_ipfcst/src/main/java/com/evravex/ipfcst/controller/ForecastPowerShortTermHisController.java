/*
 * Exposes read and export endpoints for historical short-term forecasts, each a thin wrapper over
 * ForecastPowerShortTermHisService. Path variables go straight to the service, the returned map is
 * wrapped in a success ResponseVO, and any exception is caught and returned as a failure built
 * from its toString form.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.service.ForecastPowerShortTermHisService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ForecastPowerShortTermHisController {
    private static final Logger log = LoggerFactory.getLogger(ForecastPowerShortTermHisController.class);

    private final ForecastPowerShortTermHisService forecastPowerShortTermHisService;

    @Autowired
    public ForecastPowerShortTermHisController(ForecastPowerShortTermHisService forecastPowerShortTermHisService) {
        this.forecastPowerShortTermHisService = forecastPowerShortTermHisService;
    }

    @GetMapping("/forecastPowerShortTermHis/{startTime}/{endTime}/{ago}")
    public ResponseVO findByForecastTimeBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,@PathVariable("ago")Integer ago){
        Map<String,Object> map =  new HashMap<>();
        try {
            map = forecastPowerShortTermHisService.findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTime(startTime,endTime,ago);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.toString());
        }
    }

    @GetMapping("/findByGenDateBetween/{startTime}/{endTime}/{timeStep}")
    public ResponseVO findByGenDateBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("timeStep") Long timeStep ){
        try {
            Map<String,Object> map = forecastPowerShortTermHisService.findByGenDateBetween(startTime,endTime,timeStep);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.toString());
        }
    }

    @GetMapping("/forecastPowerShortTermHis/{startTime}/{endTime}/{page}/{size}")
    public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("page")Integer page,@PathVariable("size") Integer size,String sortOrder){
        try {
            Map<String,Object> map = forecastPowerShortTermHisService.findByTimeBetweenAndNoForPaging(startTime,endTime,page,size,sortOrder);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.toString());
        }
    }

    @GetMapping("/exportForecastPowerShortTermHis/{startTime}")
    public ResponseVO exportForecastPowerShortTerm(@PathVariable("startTime") Long newTime, HttpServletResponse response){
        try {
            forecastPowerShortTermHisService.exportForForecastPowerShortTerm(newTime,response);
            // A success body is still returned once the export call completes without throwing.
            return ResponseVO.success();
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.toString());
        }
    }

}
