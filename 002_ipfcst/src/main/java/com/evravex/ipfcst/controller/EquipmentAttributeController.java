/*
 * Exposes one GET endpoint that returns the service's findByEquipmentTypeforWINDTOWER map wrapped
 * in a success ResponseVO.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.service.EquipmentAttributeService;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("EquipmentAttribute")
public class EquipmentAttributeController {

    /**
     * 服务对象
     */

    @Autowired
    private EquipmentAttributeService equipmentAttributeService;

    @GetMapping("/findWindtower")
    public ResponseVO findByWindtowerAttribute(){
        // The String-to-String map from the service is passed through unchanged as the payload;
        // nothing here filters or reshapes it.
        Map<String, String> byEquipmentTypeforWINDTOWER = equipmentAttributeService.findByEquipmentTypeforWINDTOWER();

        return ResponseVO.success(byEquipmentTypeforWINDTOWER);
    }
}
