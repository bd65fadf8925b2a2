/*
 * Exposes read-only, paged queries over the send log through SendLogService, filtered by a start
 * and end time and optionally by tunnel id. It also offers a lookup of the detailed content of one
 * send, found by its start time and tunnel. Each handler catches any exception, logs its message
 * and answers with ResponseVO.fail().
 */
package com.evravex.ipfcst.dataexchange.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.dataexchange.service.SendLogService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * (SendLog)表控制层
 */
@RestController
@RequestMapping("/sendLog")
public class SendLogController {
    private static final Logger log = LoggerFactory.getLogger(SendLogController.class);
    /**
     * service
     */
    @Autowired
    SendLogService sendLogService;

    /**
     * 查询所有内容
     * @param page
     * @param size
     * @param startTime
     * @param endTime
     * @return
     */
    @GetMapping("/{page}/{size}/{startTime}/{endTime}")
    public ResponseVO getAll(@PathVariable("page")Integer page, @PathVariable("size")Integer size ,@PathVariable("startTime") Long startTime,@PathVariable("endTime") Long endTime){
        try {
            return ResponseVO.success(sendLogService.getAll(startTime,endTime,page,size));
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询回传日志错误："+e.getMessage());
            return ResponseVO.fail();
        }
    }

    /**
     * 根据通道id查询
     * @param page
     * @param size
     * @param startTime
     * @param endTime
     * @param tunnelId
     * @return
     */
    @GetMapping("/{page}/{size}/{startTime}/{endTime}/{tunnelId}")
    public ResponseVO getAll(@PathVariable("page")Integer page, @PathVariable("size")Integer size ,@PathVariable("startTime") Long startTime,@PathVariable("endTime") Long endTime,@PathVariable("tunnelId")String tunnelId){
        try {
            return ResponseVO.success(sendLogService.getAllById(startTime,endTime,page,size,tunnelId));
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询回传日志错误："+e.getMessage());
            return ResponseVO.fail();
        }
    }

    /**
     * 根据开始时间和通道id查询详细回传内容
     * @param startTime
     * @param tunnelId
     * @return
     */
    @GetMapping("/{startTime}/{tunnelId}")
    public ResponseVO getProDataPoint(@PathVariable("startTime")Long startTime, @PathVariable("tunnelId") String tunnelId){
        // A two-segment path, distinct from the four- and five-segment paged routes. The try block
        // returns on success, so the trailing fail() is reached only after the catch has run.
        try {
            return ResponseVO.success(sendLogService.getProDataPoint(startTime,tunnelId));
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询详细回传内容错误："+e.getMessage());
        }
        return ResponseVO.fail();
    }

}
