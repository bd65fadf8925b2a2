/*
 * Reports communication-channel status as a raw map, not wrapped in ResponseVO. The map combines
 * the protocol tunnel container's display status, the file-parse tunnel status and the static
 * upload-file channel map.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.dataexchange.container.ProtocolTunnelContainer;
import com.evravex.ipfcst.dataexchange.service.FileParseTunnelService;
import com.evravex.ipfcst.fileupload.util.FileConstant;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 控制台开放接口
 */
@RestController
@RequestMapping("consoleOpenInterface")
public class ConsoleOpenInterfaceController {

    @Autowired
    FileParseTunnelService fileParseTunnelService;
    private static final Logger log = LoggerFactory.getLogger(ConsoleOpenInterfaceController.class);

    //查询通道状态
    @RequestMapping("/getChannelStatus")
    public Map getChannelStatus() {
        Map channelMap = new HashMap();
        Map tunnelStatus = ProtocolTunnelContainer.getInstance().getStatus4Display();
        channelMap.putAll(tunnelStatus);
        // File-parse status is merged into the dataexchangeMap entry of the tunnel status. If that
        // entry is missing or not a Map, or the service fails, the error is logged and the
        // response goes out without file-parse entries.
        try {
            ((Map)channelMap.get("dataexchangeMap")).putAll(fileParseTunnelService.getFileParseTunnelStatus());
        } catch (Exception e) {
            log.error("failed to merge file-parse tunnel status", e);
        }
        // uploadFileMap holds a reference to the static map in FileConstant, so the response
        // carries whatever that shared map contains when it is serialized.
        channelMap.put("uploadFileMap",FileConstant.channelStatusMap);
        return channelMap;
    }
}
