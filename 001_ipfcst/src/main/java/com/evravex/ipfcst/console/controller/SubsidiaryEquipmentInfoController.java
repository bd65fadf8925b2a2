/*
 * Provides list, create, update and delete for associated equipment records under the
 * subsidiaryEquipmentInfo path, delegating each to SubsidiaryEquipmentInfoService. No handler
 * catches exceptions, and the write handlers return the fixed payload 1 whenever the service call
 * returns normally.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.SubsidiaryEquipmentInfo;
import com.evravex.ipfcst.console.service.SubsidiaryEquipmentInfoService;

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
 *<p>
 *关联装置信息操作
 *</p>
 */
@RestController
@RequestMapping("subsidiaryEquipmentInfo")
public class SubsidiaryEquipmentInfoController {
    private static final Logger log = LoggerFactory.getLogger(SubsidiaryEquipmentInfoController.class);
    final SubsidiaryEquipmentInfoService subsidiaryEquipmentInfoService;

    @Autowired
    public SubsidiaryEquipmentInfoController(SubsidiaryEquipmentInfoService subsidiaryEquipmentInfoService) {
        this.subsidiaryEquipmentInfoService = subsidiaryEquipmentInfoService;
    }
    @GetMapping
    public ResponseVO getALL(){
        return ResponseVO.success(subsidiaryEquipmentInfoService.getAll());
    }
    @PostMapping
    public ResponseVO save(@RequestBody SubsidiaryEquipmentInfo subsidiaryEquipmentInfo){
        // POST and PUT both end in service save with the posted entity, so insert versus update is
        // left to the service.
        subsidiaryEquipmentInfoService.save(subsidiaryEquipmentInfo);
        return ResponseVO.success(1);
    }
    @PutMapping
    public ResponseVO update(@RequestBody SubsidiaryEquipmentInfo subsidiaryEquipmentInfo){
        subsidiaryEquipmentInfoService.save(subsidiaryEquipmentInfo);
        return ResponseVO.success(1);
    }
    @DeleteMapping(value = "/{id}")
    public ResponseVO delete(@PathVariable String id) throws BusinessException {
        // The id is parsed with Integer.parseInt before the service is called, so a non-numeric
        // segment such as "abc" throws NumberFormatException and nothing is deleted; a
        // BusinessException from the service propagates to the caller.
        subsidiaryEquipmentInfoService.delete(Integer.parseInt(id));
        return ResponseVO.success(1);
    }
}
