/*
 * Returns every inverter info record from the service's findAllByOrderByIdAsc through one GET
 * endpoint, wrapped in a success response. On any exception it logs a fixed message and returns a
 * failure response with the exception text.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.service.InverterInfoService;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class InverterInfoController {

    private static final Logger log = LoggerFactory.getLogger(InverterInfoController.class);

    private final InverterInfoService inverterInfoService;

    @Autowired
    public InverterInfoController(InverterInfoService inverterInfoService) {
        this.inverterInfoService = inverterInfoService;
    }

    /**
     * 所有目前逆变器的名称信息
     *
     * @return
     */
    @GetMapping("/inverterInfos")
    public ResponseVO findAllByOrderByIdAsc() {
        List<InverterInfo> list = new ArrayList<>();
        try {
            list = inverterInfoService.findAllByOrderByIdAsc();
            return ResponseVO.success(list);
        } catch (Exception e) {
            e.printStackTrace();
            // The logged line carries no exception detail. The detail reaches the caller through
            // e.toString() and reaches standard error through printStackTrace.
            log.error("逆变器信息所有查询错误");
            return ResponseVO.fail(e.toString());
        }
    }
}
