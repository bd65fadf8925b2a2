/*
 * Exposes one GET endpoint, under the exportFile prefix, that loads short-term forecast data for a
 * millisecond time range and passes it to the export service together with the servlet response.
 * The query's result map is handed over unchanged, so both services have to agree on its keys.
 * Errors from either call are caught and turned into a failure response built from the exception's
 * string form.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.service.ExportFileService;
import com.evravex.ipfcst.service.ForecastPowerShortTermService;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("exportFile")
public class ExportFileController {
    private static final Logger log = LoggerFactory.getLogger(ExportFileController.class);

    private final ForecastPowerShortTermService forecastPowerShortTermService;

    private final ExportFileService exportFileService;

    @Autowired
    public ExportFileController(ForecastPowerShortTermService forecastPowerShortTermService, ExportFileService exportFileService) {
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.exportFileService = exportFileService;
    }

    @GetMapping("/exportForecastPowerShortTerm/{startTime}/{endTime}")
    public ResponseVO exportForecastPowerShortTerm(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, HttpServletResponse response){
        try {

            Map<String,Object> dataMap =  forecastPowerShortTermService.findByForecastTimeBetween(startTime,endTime);
            // Runs only after the query has returned, and receives the response object as well as
            // the data; an exception thrown here also lands in the catch below.
            exportFileService.exportForForecastPowerShortTerm(dataMap,response);

            return ResponseVO.success();
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.toString());
        }
    }


}
