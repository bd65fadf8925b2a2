/*
 * Handles manual intervention data over REST under /manualInterventionController/ by delegating to
 * ManualInterventionService. Two GET reads take start and end times as Long path segments plus a
 * file type: one returns intervention records, and the other returns nested lists for drawing.
 * Saving takes a JSON list of string maps in a PUT body, and refreshSt takes no input. Both of
 * these turn the service's boolean into a success or fail message and turn a RuntimeException into
 * a fail message.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.ManualInterventionData;
import com.evravex.ipfcst.console.service.ManualInterventionService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 人工干预
 */
@RestController
@RequestMapping("/manualInterventionController/")
public class ManualInterventionController {

    private static final Logger log = LoggerFactory.getLogger(ManualInterventionController.class);
    private final ManualInterventionService manualInterventionService;

    public ManualInterventionController(ManualInterventionService manualInterventionService) {
        this.manualInterventionService = manualInterventionService;
    }

    /**
     * 查询大于查询数据的前一个时刻和第二个时刻的人工干预数据
     *
     * @param startTime 开始时刻
     * @param endTime   结束时刻
     * @param fileType  文件类型
     * @return 短期校正数据
     */
    @GetMapping(value = "queryManualInterventionData/{startTime}/{endTime}/{fileType}")
    public ResponseVO queryManualInterventionData(@PathVariable Long startTime, @PathVariable Long endTime, @PathVariable String fileType) {
        // The finally block runs the query again whatever the try block did, and its return is
        // what the client receives. An exception in the first call is only logged, while an
        // exception in the second call leaves this method.
        List<ManualInterventionData> list = new ArrayList<>();
        try {
            list = manualInterventionService.queryManualIntervention(startTime, endTime, fileType);
            ResponseVO.success(list);
        } catch (Exception e) {
            log.error("系统错误：", e);
        } finally {
            list = manualInterventionService.queryManualIntervention(startTime, endTime, fileType);
            return ResponseVO.success(list);
        }
    }

    /**
     * 保存人工干预(checkBox判断优先级更新)
     *
     * @param list     list配置信息
     * @param fileType 文件类型
     * @return 更新成功/失败
     */
    @PutMapping("saveManualIntervention")
    public ResponseVO saveManualIntervention(@RequestBody List<Map<String, String>> list, Long startTime, String fileType) {
        // Only RuntimeException is caught; any other Throwable goes on to the framework.
        try {
            // A false result goes out as a fail response with a failure message.
            if (manualInterventionService.saveManualIntervention(list)) {
                return ResponseVO.success("保存成功");
            } else {
                return ResponseVO.fail("保存失败");
            }
        } catch (RuntimeException e) {
            log.error("系统错误：", e);
            // This message tells an exception apart from a plain false result.
            return ResponseVO.fail("保存失败,运行时异常");
        }
    }


    /**
     * 更新数据
     *
     * @return 更新成功/失败
     */
    @GetMapping(value = "refreshSt")
    public ResponseVO refreshSt() {
        try {
            // As with saving, a false refresh is reported through a fail response with a
            // failure message.
            if (manualInterventionService.refreshSt()) {
                return ResponseVO.success("更新成功");
            } else {
                return ResponseVO.fail("更新失败");
            }
        } catch (RuntimeException e) {
            log.error("系统错误：", e);
            return ResponseVO.fail("更新失败,运行时异常");
        }
    }


    /**
     * 查询绘图超短干预
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param fileType  文件类型
     * @return 短期结果数据
     */
    @GetMapping(value = "getForecastPowerShortTermForDrawing/{startTime}/{endTime}/{fileType}")
    public ResponseVO getForecastPowerShortTermForDrawing(@PathVariable Long startTime, @PathVariable Long endTime, @PathVariable String fileType) {
        try {
            List<List<Object>> lists = manualInterventionService.getForecastPowerShortTermForDrawing(startTime, endTime, fileType);
            // The nested lists are sent to the client as the service built them.
            return ResponseVO.success(lists);
        } catch (Exception e) {
            // Unlike the save and refresh paths, this catch takes any Exception and replies with a
            // fail response that has no message.
            log.error("系统错误：", e);
            return ResponseVO.fail();
        }
    }
}
