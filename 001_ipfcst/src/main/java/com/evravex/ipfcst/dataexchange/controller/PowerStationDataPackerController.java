/*
 * Passes a manually supplied PowerLimitPlanSign to PowerStationDataPacker through
 * setRationingByManualControl and replies with success.
 */
package com.evravex.ipfcst.dataexchange.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.PowerLimitPlanSign;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml.PowerStationDataPacker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("powerStationDataPacker" )
@RestController
public class PowerStationDataPackerController {

    private static final Logger log = LoggerFactory.getLogger( PowerStationDataPackerController.class );

    @Autowired
    PowerStationDataPacker powerStationDataPacker;

    @RequestMapping
    public ResponseVO rationingByManualControl(PowerLimitPlanSign powerLimitPlanSign) {
        powerStationDataPacker.setRationingByManualControl( powerLimitPlanSign );
        return ResponseVO.success();
    }
}
