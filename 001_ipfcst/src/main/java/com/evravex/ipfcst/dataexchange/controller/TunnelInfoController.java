/*
 * REST endpoints under /TunnelInfo for reading, creating, updating and deleting tunnel
 * configurations. Writes go through TunnelInfoService first, and the saved or deleted tunnel is
 * then passed to ImpactOnContainerOperation: addTunnel after a create, tunnelReBuild after an
 * update, deleteTunnel after a delete. Request bodies arrive as generic JSON, and the "tunnelType"
 * field picks the concrete BaseTunnelInfo subclass through TunnelType. The class also lists the
 * host's serial port names and builds a picker list of gather tunnels.
 */
package com.evravex.ipfcst.dataexchange.controller;

import com.alibaba.fastjson.JSON;
import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.service.ImpactOnContainerOperation;
import com.evravex.ipfcst.dataexchange.service.TunnelInfoService;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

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

import purejavacomm.CommPortIdentifier;

@RequestMapping(value = {"/TunnelInfo"})
@RestController
public class TunnelInfoController {
    private static final Logger log = LoggerFactory.getLogger(TunnelInfoController.class);

    @Autowired
    TunnelInfoService tunnelInfoService;

    @Autowired
    ImpactOnContainerOperation impactOnContainerOperation;

    // Any exception from the service is printed, logged and turned into ResponseVO.fail(), so it
    // does not leave the method.
    @GetMapping(value = {"/getAllTunnel"})
    public ResponseVO getAllTunnel() {
        try {
            List<BaseTunnelInfo> list = this.tunnelInfoService.getAllTunnel();
            return ResponseVO.success(list);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 获取所有的通道信息异常");
            return ResponseVO.fail();
        }
    }

    @GetMapping(value = {"/getTunnel/{tunnelType}"})
    public ResponseVO getTunnel(@PathVariable String tunnelType) {
        try {
            // The path segment goes to the service as a raw string, with no TunnelType.valueOf
            // check as in the save and update handlers.
            List list = this.tunnelInfoService.findByTunnelType(tunnelType);
            return ResponseVO.success(list);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 获取所有的通道信息异常");
            return ResponseVO.fail();
        }
    }

    @PostMapping
    @SaveValidate
    public ResponseVO saveTunnelInfo(@RequestBody JSONObject baseTunnelInfo) throws DataExchangeException {

        // "tunnelType" must exactly match a TunnelType constant name. An unknown or absent name
        // throws before anything is saved, and with no try/catch here the exception leaves the
        // handler.
        String type = baseTunnelInfo.getString("tunnelType");
        // toBean builds an instance of the class bound to that constant, so fields specific to
        // that tunnel subtype are filled from the body.
        BaseTunnelInfo tunnelInfo = (BaseTunnelInfo) JSONObject.toBean(baseTunnelInfo
                , TunnelType.valueOf(type).getTunnelInfoClazz());
        System.out.println(JSON.toJSONString(tunnelInfo));
        BaseTunnelInfo baseInfo = this.tunnelInfoService.saveOrUpdateTunnelInfo(tunnelInfo);
        System.out.println(JSON.toJSONString(baseInfo));
//      通知启动数据采集
        impactOnContainerOperation.addTunnel(baseInfo);
        return ResponseVO.success(baseInfo);
    }

    @PutMapping
    @SaveValidate
    public ResponseVO updateTunnelInfo(@RequestBody JSONObject baseTunnelInfo) throws BusinessException {
        String type = baseTunnelInfo.getString("tunnelType");
        BaseTunnelInfo tunnelInfo = (BaseTunnelInfo) JSONObject.toBean(baseTunnelInfo, TunnelType.valueOf(type).getTunnelInfoClazz());


//        通知容器刷新
        BaseTunnelInfo baseInfo = tunnelInfoService.saveOrUpdateTunnelInfo(tunnelInfo);
        System.out.println(JSON.toJSONString(baseInfo));
        // Unlike a create, an update asks the container to rebuild the existing tunnel, and the
        // response carries 1 rather than the saved entity.
        impactOnContainerOperation.tunnelReBuild(baseInfo);
        return ResponseVO.success(1);
    }

    @DeleteMapping(value = {"/{id}/{tunnelType}"})
    @SaveValidate
    public ResponseVO delete(@PathVariable("id") String id, @PathVariable("tunnelType") String tunnelType) {
        try {
            // The record is removed before the container is told. If the service throws,
            // deleteTunnel is skipped and fail() is returned. The container call uses only the id.
            this.tunnelInfoService.delete(id, tunnelType);

            this.impactOnContainerOperation.deleteTunnel(id);

            return ResponseVO.success(1);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("删除通道信息异常");
            return ResponseVO.fail();
        }
    }

    @DeleteMapping(value = {"/deleteDataPointById/{id}/{tunnelType}"})
    @SaveValidate
    public ResponseVO deleteDataPointById(@PathVariable("id") String id, @PathVariable("tunnelType") String tunnelType) {
        try {
            // Only the stored data point is removed here, and ImpactOnContainerOperation is not
            // notified.
            this.tunnelInfoService.deleteDataPointById(id, tunnelType);
            return ResponseVO.success(1);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("删除通道信息异常");
            return ResponseVO.fail();
        }
    }

    @GetMapping("/getServerSerialPorts")
    public ResponseVO getServerSerialPorts() {
        List<String> ports = new ArrayList<String>();
        // Walks every port identifier purejavacomm reports and keeps the names of serial ones, so
        // the list is empty when none exist.
        Enumeration enumeration = CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier portId;
        while (enumeration.hasMoreElements()) {
            portId = (CommPortIdentifier) enumeration.nextElement();
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                ports.add(portId.getName());
            }
        }
        return ResponseVO.success(ports);
    }

    @GetMapping("/findbyMaster")
    public ResponseVO getByMaster() {
        List<BaseTunnelInfo> baseTunnelInfos = this.tunnelInfoService.getAllGatherTunnel();
        List<Map<String, Object>> list = new ArrayList<>();
        // A leading option with null key and value is always added, so the list has at least one
        // entry even when no gather tunnel exists. Every other entry uses the tunnel id as both
        // key and value.
        Map<String, Object> nullMap = new HashMap();
        nullMap.put("key", null);
        nullMap.put("label", "不绑定");
        nullMap.put("value", null);
        list.add(nullMap);
        for (BaseTunnelInfo baseTunnelInfo : baseTunnelInfos) {
            Map<String, Object> map = new HashMap();
            map.put("key", baseTunnelInfo.getId());
            map.put("label", baseTunnelInfo.getTunnelName());
            map.put("value", baseTunnelInfo.getId());
            list.add(map);
        }
        return ResponseVO.success(list);
    }
}
