package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.ManualInterventionLog;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ManualInterventionLogService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 人工干预日志
 */
@RestController
@RequestMapping("/manualInterventionLogController/")
class ManualInterventionLogController {

    private static final Logger log = LoggerFactory.getLogger(ManualInterventionLogController.class);
    private final ManualInterventionLogService manualInterventionLogService;
    private final ForecastPowerShortTermService forecastPowerShortTermService;

    /**
     * This is the only constructor, so Spring uses it for injection. The class being
     * package-private does not stop it being picked up as a controller.
     */
    public ManualInterventionLogController(ManualInterventionLogService manualInterventionLogService, ForecastPowerShortTermService forecastPowerShortTermService) {
        this.manualInterventionLogService = manualInterventionLogService;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
    }

    /**
     * 查询干预日志
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param fileType  文件类型
     * @return 操作日志实体
     */
    @GetMapping(value = "queryManualInterventionLogData/{startTime}/{endTime}/{fileType}")
    public ResponseVO queryManualInterventionLog(@PathVariable Long startTime, @PathVariable Long endTime, @PathVariable String fileType) {
        // Starting with an empty list means the response carries a list, never null.
        List<ManualInterventionLog> manualInterventionLogList = new ArrayList<>();
        try {
            manualInterventionLogList = manualInterventionLogService.queryManualInterventionLog(startTime, endTime, fileType);

        } catch (Exception e) {
            log.error("系统错误：", e);
            throw new RuntimeException(e);
        }

        // A failed query is logged and passed on to the framework's error handling.
        return ResponseVO.success(manualInterventionLogList);
    }

    /**
     * 查询超短系数和人工干预系数
     *
     * @param startTime 开始时刻
     * @param endTime   结束时刻
     * @param fileType  文件类型
     * @return 短期校正数据
     */
    @GetMapping(value = "queryForecastAndManualInterventionData/{startTime}/{endTime}/{fileType}")
    public ResponseVO queryForecastAndManualInterventionData(@PathVariable Long startTime, @PathVariable Long endTime, @PathVariable String fileType) {
        List<List<Object>> lists = new ArrayList<>();
        List<ManualInterventionLog> list = new ArrayList<>();
        try {
            // On an exception the error is logged and passed on to the framework's error handling.
            lists = manualInterventionLogService.queryForecastAndManualInterventionData(startTime, endTime, fileType);
        } catch (Exception e) {
            log.error("系统错误：", e);
            throw new RuntimeException(e);
        }
        return ResponseVO.success(lists);
    }

    /**
     * 查询短期预测数据绘图
     *
     * @param startTimeStr 开始时间
     * @param endTimeStr   结束时间
     * @return 短期预测绘图实体类
     */
    @GetMapping(value = "getForecastPowerShortTermDrawing/{startTimeStr}/{endTimeStr}")
    public ResponseVO getForecastPowerShortTermDrawing(@PathVariable String startTimeStr, @PathVariable String endTimeStr) {
        // There is no try here; any exception from the service goes on to the framework's error
        // handling.
        return ResponseVO.success(forecastPowerShortTermService.getForecastPowerShortTermDrawing(startTimeStr, endTimeStr));
    }


    /**
     * 保存人工干预日志
     *
     * @return 保存成功
     */
    @PutMapping(value = "saveForecastPowerShortTerm")
    public ResponseVO save(@RequestBody ManualInterventionLog manualInterventionLog) {
        // Always answers success once save returns; a thrown exception is left to the framework.
        manualInterventionLogService.save(manualInterventionLog);
        return ResponseVO.success();
    }


    /**
     * 按文件类型查询干预日志，按操作时间倒序
     *
     * @return 干预日志
     */
    @GetMapping(value = "getByFileType/{fileType}")
    public ResponseVO save(@PathVariable("fileType") String fileType) {

        // This overloads the name save, but it is a read. Spring maps it by its GET annotation and
        // path, so the two methods do not clash.
        return ResponseVO.success(manualInterventionLogService.findByFileTypeOrderByOperationalTimeDesc(fileType));
    }

}
