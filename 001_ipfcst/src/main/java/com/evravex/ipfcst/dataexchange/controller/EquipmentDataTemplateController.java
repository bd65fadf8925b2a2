/*
 * Exposes dataExchange endpoints to query, save and delete equipment data templates and to
 * generate data points for selected equipment from a template, each delegating to
 * EquipmentDataTemplateService.
 */
package com.evravex.ipfcst.dataexchange.controller;

import com.alibaba.fastjson.JSONObject;
import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.dataexchange.domain.EquipmentDataTemplate;
import com.evravex.ipfcst.dataexchange.service.EquipmentDataTemplateService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("dataExchange")
public class EquipmentDataTemplateController {
    @Autowired
    EquipmentDataTemplateService equipmentDataTemplateService;

    @GetMapping("/equipmentDataTemplate")
    public ResponseVO get(@ModelAttribute EquipmentDataTemplate equipmentDataTemplate) {
        return ResponseVO.success(this.equipmentDataTemplateService.get(equipmentDataTemplate));
    }

    @DeleteMapping(value = {"equipmentDataTemplate"})
    @SaveValidate
    public ResponseVO delete(@RequestParam  Integer equipmentDataTemplateId) {
        this.equipmentDataTemplateService.delete(equipmentDataTemplateId);
        return ResponseVO.success();
    }

    @PutMapping(value = {"equipmentDataTemplate"})
    @SaveValidate
    public ResponseVO add(@RequestBody EquipmentDataTemplate equipmentDataTemplate) {
        return ResponseVO.success(this.equipmentDataTemplateService.saveOrUpdate(equipmentDataTemplate));
    }

    @PostMapping(value = {"/equipmentDataTemplate/generatePoint4Equipment"})
    @SaveValidate
    public ResponseVO generatePoint4Equipment(@RequestBody JSONObject obj) throws BusinessException {
        // Generation runs only when the body holds all three keys and equipmentIds is a non-empty
        // list; a body missing any key, or with an empty list, still gets success with nothing
        // generated. For example, template id 2, equipment ids 7 and 8 and findAddressN 1 trigger
        // generation for equipment 7 and 8.
        if (obj.containsKey("equipmentDataTemplateId") && obj.containsKey("equipmentIds") && obj.containsKey("findAddressN")){
            int equipmentDataTemplateId = obj.getInteger("equipmentDataTemplateId");
            int findAddressN = obj.getInteger("findAddressN");
            List<Integer> selectedEquipment = (List<Integer>) obj.get("equipmentIds");
            if (selectedEquipment.size() > 0) {
                this.equipmentDataTemplateService.generatePoint4Equipment(equipmentDataTemplateId, selectedEquipment, findAddressN);
            }
        }
        return ResponseVO.success();
    }
}
