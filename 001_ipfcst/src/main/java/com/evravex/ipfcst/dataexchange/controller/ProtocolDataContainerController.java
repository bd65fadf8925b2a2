/*
 * Returns the current real-time data map held by the ProtocolDataContainer singleton, or a failure
 * response if reading it throws.
 */
package com.evravex.ipfcst.dataexchange.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/protocolDataContainer")
public class ProtocolDataContainerController {

    private static final Logger log = LoggerFactory.getLogger(ProtocolDataContainerController.class);

    /**
     * The instance is fetched once, when the controller is created, so every request reads the
     * container object that getInstance returned at that point.
     */
    ProtocolDataContainer protocolDataContainer = ProtocolDataContainer.getInstance();

    @Autowired
    ProtocolGatherDataPointService protocolGatherDataPointService;

    /**
     * Maps GET on /protocolDataContainer itself; any exception is printed, logged and answered
     * with ResponseVO.fail.
     */
    @GetMapping
    public ResponseVO realTimeData(){
        try {
            Map map = protocolDataContainer.realTimeData();
            return ResponseVO.success(map);
        } catch (Exception e){
            e.printStackTrace();
            log.error("采集点表实时数据列查询异常");
            return ResponseVO.fail();
        }
    }
}
