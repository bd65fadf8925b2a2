/*
 * Exposes endpoints under "customReportForm" that manage custom report definitions. Each handler
 * makes one call to CustomReportFormService and wraps the result in ResponseVO. The list, save and
 * delete handlers act on CustomReportForm records. The two lookup handlers supply equipment
 * options and equipment attributes.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.CustomReportForm;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.service.CustomReportFormService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 自定义报表控制器
 */
@RestController
@RequestMapping(value = "customReportForm")

public class CustomReportFormController {

    /**
     * Field-injected by Spring. It is the only collaborator, and every handler delegates to it.
     */
    @Autowired
    private CustomReportFormService customReportFormService;


    /**
     * Despite the method name, this is mapped to /findAll and passes no filter to the service.
     */
    @GetMapping(value = "/findAll")
    public ResponseVO findByTimingOrRealTime(){
        List<CustomReportForm> customReportForms = customReportFormService.findAll();
        return ResponseVO.success(customReportForms);
    }


    /**
     * BusinessException from the service is declared, not caught, so the failure reaches the
     * caller.
     */
    @GetMapping(value = "/findEqOptions")
    public ResponseVO findEqOptions() throws BusinessException {
        return ResponseVO.success(customReportFormService.findEqOptions());
    }

    /**
     * The JSON request body is bound to CustomReportForm and passed straight to save. The saved
     * entity is not returned.
     */
    @PostMapping(value = "/save")
    public ResponseVO save(@RequestBody CustomReportForm customReportForm){
        customReportFormService.save(customReportForm);
        return ResponseVO.success();
    }

    @GetMapping(value = "/findEquipmentAttributeByEqType")
    public ResponseVO findEquipmentAttributeByEqType(){
        List<EquipmentAttribute> equipmentAttributes = customReportFormService.findEquipmentAttributeByEqType();
        return ResponseVO.success(equipmentAttributes);
    }

    /**
     * Handles DELETE on customReportForm/{id}, with the id bound from the path.
     */
    @DeleteMapping(value = "/{id}")
    public ResponseVO delete(@PathVariable Integer id){
        customReportFormService.deleteById(id);
        return ResponseVO.success();
    }

}
