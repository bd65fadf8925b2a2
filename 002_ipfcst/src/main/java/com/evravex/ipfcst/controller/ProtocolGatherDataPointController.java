/*
 * Returns the equipment access attributes for one equipment id and type string, read through
 * ProtocolGatherDataPointService and wrapped in ResponseVO.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.service.ProtocolGatherDataPointService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 设备接入属性查询控制器
 **/
@RestController
public class ProtocolGatherDataPointController {

    private static final Logger log = LoggerFactory.getLogger(ProtocolGatherDataPointController.class);

    private final ProtocolGatherDataPointService protocolGatherDataPointService;

    @Autowired
    public ProtocolGatherDataPointController(ProtocolGatherDataPointService protocolGatherDataPointService) {
        this.protocolGatherDataPointService = protocolGatherDataPointService;
    }

    /**
     * @description:按设备id和设备类型查询设备接入属性
     */
    @GetMapping("/protocolGatherDataPoint/{id}/{equipmentType}")
    public ResponseVO findByTimeBetweenForPaging(
            @PathVariable("id") Integer id, @PathVariable("equipmentType") String equipmentType) {
        List<EquipmentAttribute> equipmentAttribute = new ArrayList<>();
        try {
            // The service result is returned as-is. The empty list created above is only a
            // starting value and is replaced before it is used.
            equipmentAttribute = protocolGatherDataPointService.getEquipmentAttribute(id, equipmentType);
            return ResponseVO.success(equipmentAttribute);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("设备接入属性查询错误");
            // toString() gives the client the exception class name as well as its message.
            return ResponseVO.fail(e.toString());
        }
    }
}
