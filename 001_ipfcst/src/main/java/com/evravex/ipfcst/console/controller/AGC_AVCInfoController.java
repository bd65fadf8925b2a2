/*
 * Exposes create, read, update and delete REST endpoints under agcAvcInfo for AGC_AVCInfo records.
 * Each handler passes its input straight to the constructor-injected AGC_AVCInfoService and wraps
 * the outcome in a ResponseVO. The write handlers reply with a fixed value of 1 rather than the
 * stored record.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.AGC_AVCInfo;
import com.evravex.ipfcst.console.service.AGC_AVCInfoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 电厂AGC AVC控制信息服务端API
 */
@RestController
@RequestMapping("agcAvcInfo")
public class AGC_AVCInfoController {
    private static final Logger log = LoggerFactory.getLogger(AGC_AVCInfoController.class);

    final AGC_AVCInfoService agcAvcInfoService;

    @Autowired
    public AGC_AVCInfoController(AGC_AVCInfoService agcAvcInfoService) {
        this.agcAvcInfoService = agcAvcInfoService;
    }

    @GetMapping
    public ResponseVO getALL(){
        return ResponseVO.success(agcAvcInfoService.getAll());
    }

    /**
     * Any exception from the service propagates to the framework; success is reported as 1 and the
     * saved record is not echoed back.
     */
    @PostMapping
    public ResponseVO save(@RequestBody AGC_AVCInfo agc_avcInfo){
        agcAvcInfoService.save(agc_avcInfo);
        return ResponseVO.success( 1);
    }
    /**
     * PUT goes through the same service save call as POST, so whether a record is inserted or
     * replaced is decided by the service, not by the HTTP method.
     */
    @PutMapping
    public ResponseVO update(@RequestBody AGC_AVCInfo agc_avcInfo){
        agcAvcInfoService.save(agc_avcInfo);
        return ResponseVO.success( 1);
    }
    /**
     * The id arrives as text and Integer.parseInt turns it into the service key; a non-numeric
     * value such as "abc" throws NumberFormatException before the service is reached.
     */
    @DeleteMapping("/{id}")
    public ResponseVO delete(@PathVariable String id) throws BusinessException {
        agcAvcInfoService.delete(Integer.parseInt(id));
        return ResponseVO.success( 1);
    }
}
