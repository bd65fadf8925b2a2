/*
 * Returns the reporting-rate figures for one query time as a map wrapped in ResponseVO. On any
 * exception the stack trace is printed, a fixed message is logged, and the exception text is
 * returned through ResponseVO.fail.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.service.UploadFileCountService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UploadFileCountController {

    private static final Logger log = LoggerFactory.getLogger(UploadFileCountController.class);
    private final UploadFileCountService uploadFileCountService;

    @Autowired
    public UploadFileCountController(UploadFileCountService uploadFileCountService) {
        this.uploadFileCountService = uploadFileCountService;
    }

    /**
     * 场站结构上报率查询
     * @param queryTime
     */
    @GetMapping(value = "/uploadFileCount/{queryTime}")
    public ResponseVO getUploadFileRate(@PathVariable("queryTime") Long queryTime) {
        try {
            // The map from reportingRateCount is returned unchanged inside the success wrapper.
            Map<String, Object> map = uploadFileCountService.reportingRateCount(queryTime);

            return ResponseVO.success(map);

        } catch (Exception e) {
                e.printStackTrace();
                log.error("查询场站信息错误");
                // e.toString() gives the exception class name followed by its message, and that
                // string is what the caller receives.
                return ResponseVO.fail(e.toString());

            }

        }
    }
