/*
 * Lists the meteorological devices that WeatherStationInfoService returns from
 * findAllByOrderByIdAsc, wrapped in ResponseVO.success. On an exception it prints the stack trace,
 * logs a fixed message and returns ResponseVO.fail with the exception's text.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.service.WeatherStationInfoService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class WeatherStationInfoController {

    private static final Logger log = LoggerFactory.getLogger(WeatherStationInfoController.class);
    private final WeatherStationInfoService weatherStationInfoService;

    @Autowired
    public WeatherStationInfoController(WeatherStationInfoService weatherStationInfoService) {

        this.weatherStationInfoService = weatherStationInfoService;
    }


    @GetMapping(value = "/weatherStationInfos")
    public ResponseVO findAllByOrderByIdAsc() {
        // The empty list is replaced by the service result on success. On failure it is never
        // returned, because the catch builds its own response.
        List<WeatherStationInfo> list = new ArrayList<>();
        try {
            list = weatherStationInfoService.findAllByOrderByIdAsc();
            // The list is wrapped as received, in whatever order the service returns it.
            return ResponseVO.success(list);

        } catch (Exception e) {
            e.printStackTrace();
            log.error("气象设备查询错误");
            // The client receives the exception class name and message, as produced by toString.
            return ResponseVO.fail(e.toString());

        }
    }
}
