/*
 * Exposes the wind tower abnormal-data flag and its message from WindTowerStatusDataService as a
 * two-key map.
 */
package com.evravex.ipfcst.dataexchange.controller;

import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WindTowerStatusDataService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("windTowerStatusData")
public class WindTowerStatusDataController {
    @Autowired
    WindTowerStatusDataService windTowerStatusDataService;

    /**
     * With no method attribute, this mapping answers any HTTP method. The map is returned
     * directly, not wrapped in ResponseVO.
     */
    @RequestMapping("/isAbnormal")
    public Map<String,Object> isAbnormal(){
        Map<String,Object> map = new HashMap<>();
        Boolean isAbnormalData = windTowerStatusDataService.getIsAbnormalData();
        String isAbnormalInfo = windTowerStatusDataService.getIsAbnormalInfo();
        map.put("isAbnormalData",isAbnormalData);
        map.put("isAbnormalInfo",isAbnormalInfo);
        return map;
    }
}
