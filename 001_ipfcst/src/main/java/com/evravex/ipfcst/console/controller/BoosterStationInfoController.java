/*
 * Serves booster-station records under boosterStationInfo through four endpoints: list all,
 * create, update and delete by id. Every handler delegates to the constructor-injected
 * BoosterStationInfoService and returns a ResponseVO. Create, update and delete answer with the
 * constant 1 instead of the affected record.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.BoosterStationInfo;
import com.evravex.ipfcst.console.service.BoosterStationInfoService;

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
 * @Description: 升压站信息
 */
@RestController
@RequestMapping("boosterStationInfo")
public class BoosterStationInfoController {

    private static final Logger log = LoggerFactory.getLogger(BoosterStationInfoController.class);

    final BoosterStationInfoService boosterStationInfoService;

    @Autowired
    public BoosterStationInfoController(BoosterStationInfoService boosterStationInfoService) {
        this.boosterStationInfoService = boosterStationInfoService;
    }

    @GetMapping
    public ResponseVO getAll() {
        return ResponseVO.success(boosterStationInfoService.getAll());
    }

    /**
     * Exceptions from save are not caught here, so they reach the framework's error handling
     * rather than producing a fail ResponseVO.
     */
    @PostMapping
    public ResponseVO save(@RequestBody BoosterStationInfo boosterStationInfo) {
        boosterStationInfoService.save(boosterStationInfo);
        return ResponseVO.success(1);
    }

    /**
     * Shares the service's save method with POST; the id inside the body, not the HTTP verb,
     * determines which stored row the service touches.
     */
    @PutMapping
    public ResponseVO update(@RequestBody BoosterStationInfo boosterStationInfo) {
        boosterStationInfoService.save(boosterStationInfo);
        return ResponseVO.success(1);
    }

    /**
     * The path segment is parsed with Integer.parseInt, so "12" deletes id 12, while an empty or
     * non-numeric segment throws NumberFormatException and the service is never called.
     */
    @DeleteMapping("/{id}")
    public ResponseVO delete(@PathVariable String id) throws BusinessException {
        boosterStationInfoService.delete(Integer.parseInt(id));
        return ResponseVO.success(1);
    }
}
