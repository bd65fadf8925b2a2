/*
 * Handles reading and saving data-limitation parameters. A GET returns the records for a time
 * range, and a PUT hands a list of submitted parameter maps to DataLimitationService. A failed
 * query is logged and still answered with a success response. A save reports success or failure
 * from the service's boolean result.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.DataLimitation;
import com.evravex.ipfcst.console.service.DataLimitationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能描述：数据限制参数controller
 */
@RestController
@RequestMapping("/dataLimitationController/")
public class DataLimitationController {

    private static final Logger log = LoggerFactory.getLogger(DataLimitationController.class);

    @Autowired
    private DataLimitationService dataLimitationService;

    /**
     * startTime and endTime are Long path segments handed to the service unchanged; the route text
     * queryDataLimitationServicea is part of the URL clients call.
     */
    @GetMapping("queryDataLimitationServicea/{startTime}/{endTime}")
    public ResponseVO queryDataLimitation(@PathVariable Long startTime, @PathVariable Long endTime) {
        List<DataLimitation> list = new ArrayList<DataLimitation>();
        try {
            list = dataLimitationService.queryDataLimitation(startTime, endTime);
            ResponseVO.success(list);
        } catch (Exception e) {
            log.error("系统错误：", e);
        } finally {
            // Because this return sits in finally, the response carries the list from this query,
            // and an exception caught above is only logged, never reported to the client.
            list = dataLimitationService.queryDataLimitation(startTime,endTime);
            return ResponseVO.success(list);
        }
    }
    /**
     * 功能描述：保存数据限制参数
     * @param list 页面提交的参数封装成list集合
     * @param startTime 时间
     * @param fileType 类型
     */
    @PutMapping("saveDataLimitation")
    public ResponseVO saveDataLimitation(@RequestBody List<Map<String,String>> list,Long startTime,String fileType){
        // A false result from the service answers with a fail status carrying the text
        // 保存失败. A RuntimeException also produces a fail response.
        try {
            // The whole list of string maps goes to the service in one call, and its boolean
            // result picks between the success and fail texts.
            if(dataLimitationService.saveDataLimitation(list)){
                return ResponseVO.success("保存成功");
            }
            return ResponseVO.fail("保存失败");
        } catch (RuntimeException e) {
            log.error("系统错误：", e);
            return ResponseVO.fail("保存失败,运行时异常");
        }
    }
}
