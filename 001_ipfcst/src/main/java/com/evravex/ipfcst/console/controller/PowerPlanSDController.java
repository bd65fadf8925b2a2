/*
 * Returns stored power plan rows for a time range given as path strings through
 * PowerPlanSDService, with one GET for a list and one POST for drawing data.
 */
package com.evravex.ipfcst.console.controller;

import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.PowerPlanSD;
import com.evravex.ipfcst.console.service.PowerPlanSDService;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 发电计划接收
 *
 */
@RestController
public class PowerPlanSDController {
    private static final Logger log = LoggerFactory.getLogger(PowerPlanSDController.class);
    private final PowerPlanSDService powerPlanSDService;

    /**
     * 构造器
     *
     * @param powerPlanSDService 发电计划接收
     */
    @Autowired
    public PowerPlanSDController(PowerPlanSDService powerPlanSDService) {
        this.powerPlanSDService = powerPlanSDService;
    }


    /**
     * @param startTimeStr 开始时间
     * @param endTimeStr   结束时间
     * @return 生成全网发电计划
     */
    @GetMapping(value = "/pwoerPlanSD/{startTimeStr}/{endTimeStr}")
    public ResponseVO getPowerPlan(@PathVariable String startTimeStr, @PathVariable String endTimeStr) {
        List<PowerPlanSD> list = powerPlanSDService.getPowerPlan(startTimeStr, endTimeStr);
        for (PowerPlanSD powerPlanSD : list) {
            // The plan time is taken as milliseconds since the epoch and written into backupA as
            // yyyy-MM-dd HH:mm:ss text in the server's default time zone. For example, 0 becomes
            // 1970-01-01 00:00:00 on a UTC server. The rows are changed in place before the
            // response is built.
            powerPlanSD.setBackupA(DateUtil.format(new Date(powerPlanSD.getPlanTime()), "yyyy-MM-dd HH:mm:ss"));
        }
        return ResponseVO.success(list);
    }

    /**
     * 绘图发电计划
     *
     * @param startTimeStr 开始时间
     * @param endTimeStr   结束时间
     * @return 生成全网发电计划
     */
    @PostMapping(value = "powerPlanSD/getPowerPlanDrawing/{startTimeStr}/{endTimeStr}")
    public ResponseVO getPowerPlanDrawing(@PathVariable String startTimeStr, @PathVariable String endTimeStr) {
        // Unlike the list endpoint, these rows are returned without the formatted time text.
        List<PowerPlanSD> list = powerPlanSDService.getPowerPlanDrawing(startTimeStr, endTimeStr);

        return ResponseVO.success(list);
    }

}
