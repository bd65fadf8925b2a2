/*
 * Exposes four GET endpoints under refreshContainer, each calling one refresh method on
 * ImpactOnContainerOperation and replying with success; none catches exceptions, so a failing
 * refresh propagates to the framework.
 */
package com.evravex.ipfcst.dataexchange.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.dataexchange.service.ImpactOnContainerOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("refreshContainer")
public class ImpactOnContainerOperationController {

    @Autowired
    ImpactOnContainerOperation impactOnContainerOperation;

    /**
     * As GET mappings, these refreshes are triggered by a plain GET with no body.
     */
    @GetMapping("allDataPoint")
   public ResponseVO refreshAllDataPoint(){
       impactOnContainerOperation.refreshAllDataPoint();
       return ResponseVO.success();
    }
    @GetMapping("allGatherTunnelDataPoint")
    public ResponseVO refreshAllGatherTunnelDataPoint(){
        impactOnContainerOperation.refreshAllGatherTunnelDataPoint();
        return ResponseVO.success();
    }
    @GetMapping("allSenderTunnelDataPoint")
    public ResponseVO refreshAllSenderTunnelDataPoint(){
        impactOnContainerOperation.refreshAllSenderTunnelDataPoint();
        return ResponseVO.success();
    }
    /**
     * The path says Packer but the call is refreshAllEquipmentDataPoint, so clients reach that
     * refresh through allPackerDataPoint.
     */
    @GetMapping("allPackerDataPoint")
   public ResponseVO refreshAllEquipmentDataPoint(){
       impactOnContainerOperation.refreshAllEquipmentDataPoint();
       return ResponseVO.success();
    }
}
