/*
 * Serves data-limitation log entries for a time range given as two Long path segments, delegating
 * the lookup to DataLimitationLogService.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.DataLimitationLog;
import com.evravex.ipfcst.console.service.DataLimitationLogService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能描述：数据限制日志接口
 *
 */
@RestController
@RequestMapping("/dataLimitationLogController/")
public class DataLimitationLogController {
    private static final Logger log = LoggerFactory.getLogger(DataLimitationLogController.class);

    @Autowired
    private DataLimitationLogService dataLimitationLogService;

    /**
     * 功能描述:根据时间段查询数据限制日志
     *
     */
    @GetMapping(value = "queryDataLimitationLog/{startTime}/{endTime}")
    public ResponseVO queryManualInterventionLog(@PathVariable Long startTime, @PathVariable Long endTime) {
        // The list starts out empty so that, if the service throws, there is still a valid list to
        // send.
        List<DataLimitationLog> dataLimitationLogList = new ArrayList<DataLimitationLog>();
        try {
            dataLimitationLogList = dataLimitationLogService.queryDataLimitationLog(startTime, endTime);
        } catch (Exception e) {
            log.error("系统错误：", e);
        } finally {
            // Returning from finally turns every outcome into a success response: an exception is
            // logged and the client receives whatever list was assigned, which is empty when the
            // query failed.
            return ResponseVO.success(dataLimitationLogList);
        }
    }
}
