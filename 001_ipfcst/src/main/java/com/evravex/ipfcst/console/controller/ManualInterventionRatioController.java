/*
 * Serves manual intervention ratio settings under /manualInterventionRatioController/ through
 * ManualInterventionRatioService. It offers a read by start time, end time and file type, a POST
 * save and a delete by integer id. The save turns a false service result into a fail message and a
 * RuntimeException into a different fail message. The delete turns any Exception into
 * ResponseVO.error.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.ManualInterventionRatioData;
import com.evravex.ipfcst.console.service.ManualInterventionRatioService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 人工干预系数
 */
@RestController
@RequestMapping("/manualInterventionRatioController/")
public class ManualInterventionRatioController {

    private static final Logger log = LoggerFactory.getLogger(ManualInterventionRatioController.class);
    private final ManualInterventionRatioService manualInterventionRatioService;

    public ManualInterventionRatioController(ManualInterventionRatioService manualInterventionRatioService) {
        this.manualInterventionRatioService = manualInterventionRatioService;
    }

    /**
     * 查询大于查询数据的前一个时刻和第二个时刻的人工干预数据
     *
     * @param startTime 开始时刻
     * @param endTime   结束时刻
     * @param fileType  文件类型
     * @return 短期校正数据
     */
    @GetMapping(value = "queryManualInterventionRatioData/{startTime}/{endTime}/{fileType}")
    public ResponseVO queryManualInterventionData(@PathVariable Long startTime, @PathVariable Long endTime, @PathVariable String fileType) {
        // The finally block repeats the query and its return always wins, so a failure of the
        // first call is only logged and the client sees the outcome of the second call. An
        // exception in that second call leaves the method.
        List<ManualInterventionRatioData> list = new ArrayList<>();
        try {
            list = manualInterventionRatioService.queryManualInterventionRatio(startTime, endTime, fileType);
            ResponseVO.success(list);
        } catch (Exception e) {
            log.error("系统错误：", e);
        } finally {
            list = manualInterventionRatioService.queryManualInterventionRatio(startTime, endTime, fileType);
            return ResponseVO.success(list);

        }
    }


    /**
     * 保存人工干预系数配置
     *
     * @param manualInterventionRatioData 人工干预系数配置
     * @return 保存成功/失败
     */
    @PostMapping("saveManualInterventionRatio")
    public ResponseVO saveManualInterventionRatio(@RequestBody ManualInterventionRatioData manualInterventionRatioData) {
        try {
            // A false result is reported with a message asking the user to check whether points
            // have been set.
            if (manualInterventionRatioService.saveManualInterventionRatio(manualInterventionRatioData)) {
                return ResponseVO.success("保存成功");
            } else {
                return ResponseVO.fail("保存失败，请检查是否设置过点位");
            }
        } catch (RuntimeException e) {
            log.error("系统错误：", e);
            return ResponseVO.fail("保存失败,运行时异常");
        }
    }


    /**
     * 运行时删人工干预系数配置
     *
     * @param id Id
     */
    @DeleteMapping("/delete/{id}")
    public ResponseVO deleteById(@PathVariable("id") Integer id) {
        try {
            // The id goes to the service unchanged, and a non-numeric path segment fails during
            // binding before this method runs.
            manualInterventionRatioService.delete(id);
            return ResponseVO.success();
        } catch (Exception e) {
            // The exception is joined to the message by string concatenation, so only its toString
            // text is logged, with no stack trace.
            log.error("删除人工干预系数配置异常" + e);
            return ResponseVO.error(e);
        }
    }
}
