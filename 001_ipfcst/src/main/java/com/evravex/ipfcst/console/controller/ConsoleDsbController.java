/*
 * Supplies summary data for a dashboard view under consoleDsb. One endpoint counts configured
 * weather stations, wind towers, wind turbines, PV module models and inverters. Another reports
 * the next upcoming holiday and overhaul plan. Both read through seven constructor-injected
 * services and return a map inside ResponseVO, with no state kept between calls.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.HolidayCalendar;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.console.service.HolidayCalendarService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.OverHaulPlanService;
import com.evravex.ipfcst.console.service.PvModuleModelService;
import com.evravex.ipfcst.console.service.WeatherStationInfoService;
import com.evravex.ipfcst.console.service.WindTowerInfoService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 数字沙盘
 */
@RestController
@RequestMapping("consoleDsb")
public class ConsoleDsbController {


    private final WindTowerInfoService windTowerInfoService;
    private final WindTurbineInfoService windTurbineInfoService;
    private final WeatherStationInfoService weatherStationInfoService;
    private final PvModuleModelService pvModuleModelService;

    private final HolidayCalendarService holidayCalendarService;
    private final OverHaulPlanService overHaulPlanService;
    private final InverterInfoService inverterInfoService;

    @Autowired
    public ConsoleDsbController(WindTowerInfoService windTowerInfoService, WindTurbineInfoService windTurbineInfoService, WeatherStationInfoService weatherStationInfoService, PvModuleModelService pvModuleModelService, HolidayCalendarService holidayCalendarService, OverHaulPlanService overHaulPlanService, InverterInfoService inverterInfoService) {
        this.windTowerInfoService = windTowerInfoService;
        this.windTurbineInfoService = windTurbineInfoService;
        this.weatherStationInfoService = weatherStationInfoService;
        this.pvModuleModelService = pvModuleModelService;
        this.holidayCalendarService = holidayCalendarService;
        this.overHaulPlanService = overHaulPlanService;
        this.inverterInfoService = inverterInfoService;
    }

    /**
     * Each count is the size of the full list returned by the matching service's getAll; the map
     * keys, including wetherNumber as spelled, are the field names in the JSON response.
     */
    @GetMapping("/getCount")
    public ResponseVO getCount() {
        Map<String, Object> map = new HashMap<>();
        map.put("wetherNumber", weatherStationInfoService.getAll().size());
        map.put("windTowerNumber", windTowerInfoService.getAll().size());
        map.put("windTurbineNumber", windTurbineInfoService.getAll().size());
        map.put("pvModuleModelNumber", pvModuleModelService.getAll().size());
        map.put("inverterInfoNumber", inverterInfoService.getAll().size());

        return ResponseVO.success(map);
    }

    /**
     * Both keys are always put into the map, holding either the entity or null, so the client
     * always sees holidayCalendar and overhaulPlan fields.
     */
    @GetMapping("/getTime")
    public ResponseVO getTime() {
        Map<String, Object> map = new HashMap<>();

        // The service result is judged by its id: an object whose id is null counts as no upcoming
        // holiday and is sent as null instead of an empty entity.
        HolidayCalendar byNextTime = holidayCalendarService.findByNextTime();
        if (byNextTime.getId() == null) {
            map.put("holidayCalendar", null);
        } else {
            map.put("holidayCalendar", byNextTime);
        }

        // The same rule applies to the overhaul plan: a null id becomes a null overhaulPlan entry,
        // otherwise the plan itself is returned.
        OverhaulPlan overhaulPlan = overHaulPlanService.findByNextTime();
        if (overhaulPlan.getId() == null) {
            map.put("overhaulPlan", null);
        } else {
            map.put("overhaulPlan", overhaulPlan);
        }
        return ResponseVO.success(map);
    }

}
