/*
 * Serves the home dashboard's HTTP endpoints under /dashboard. Most of them forward straight to
 * DashboardService and wrap what it returns in ResponseVO.success. Handlers with a try/catch log
 * the exception and answer with a failure ResponseVO built from e.toString(); the rest let
 * exceptions reach Spring's own error handling. The file-status and file-type lists are built here
 * from the enums without the service, and the server time comes from the local clock. The only
 * shared state is the injected service, so the handlers need no call order.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ChannelAlarmInfo;
import com.evravex.ipfcst.common.data.entity.ChannelDisconLog;
import com.evravex.ipfcst.common.data.entity.PowerLimitPlanSign;
import com.evravex.ipfcst.service.DashboardService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 首页请求控制器
 */
@RestController
@RequestMapping("/dashboard")
public class DashboardController {

    private static final Logger log = LoggerFactory.getLogger(DashboardController.class);

    private final DashboardService dashboardService;

    /**
     * Constructor injection: Spring supplies the DashboardService bean, and the final field keeps
     * that reference for the controller's life.
     */
    public DashboardController(DashboardService dashboardService) {
        this.dashboardService = dashboardService;
    }


    /**
     * 通道实时状态
     */
    @GetMapping("/getChannelStatus")
    public ResponseVO getChannelStatus() {
        // There is no try/catch here, so a service exception propagates to Spring instead of
        // becoming a failure ResponseVO. The same holds for getUploadFileInfo, getEquipmentInfo,
        // getEquipmentDataType, getCompositeData and getUploadFileType.
        return ResponseVO.success(dashboardService.getChannelStatus());
    }

    /**
     * 文件上传信息
     */
    @GetMapping("/getUploadFileInfo")
    public ResponseVO getUploadFileInfo() {
        return ResponseVO.success(dashboardService.getDashboardUploadFileInfo());
    }

    /**
     * 设备状态信息
     */
    @GetMapping("/getEquipmentInfo")
    public ResponseVO getEquipmentInfo() {
        return ResponseVO.success(dashboardService.getEquipmentInfo());
    }


    /**
     * 根据设备信息获取数据源
     *
     * @param equipmentId 设备ID
     */
    @RequestMapping("/getEquipmentDataType/{equipmentId}")
    public ResponseVO getEquipmentDataType(@PathVariable String equipmentId) {
        // equipmentId is passed on as the raw path string. The mapping is @RequestMapping with no
        // method attribute, so any HTTP method reaches this handler; getCompositeData is mapped
        // the same way.
        return ResponseVO.success(dashboardService.getEquipmentDataType(equipmentId));
    }

    /**
     * 综合数据，E1 与其他场站类型分别查询
     */
    @RequestMapping("/getCompositeData/{efiType}")
    public ResponseVO getCompositeData(@PathVariable String efiType) {
        // The match is exact and case-sensitive. Only "E1" selects getCompositeData, and any other
        // value, such as "e1" or "E2", falls through to getCompositeDataOne.
        if ("E1".equals(efiType)) {
            return ResponseVO.success(dashboardService.getCompositeData());
        }
        return ResponseVO.success(dashboardService.getCompositeDataOne());
    }


    /**
     * 文件状态类型
     */
    @GetMapping("/getFileStatusEnum")
    public ResponseVO getFileStatusEnum() {
        // Each constant becomes a map holding its constant name under "name" and its getMessage()
        // text under "message". values() yields declaration order, so the list keeps that order,
        // and an enum with no constants gives an empty list.
        List<Map<String, Object>> list = new ArrayList<>();
        for (FileStatusEnum fileStatusEnum : FileStatusEnum.values()) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", fileStatusEnum.name());
            map.put("message", fileStatusEnum.getMessage());
            list.add(map);
        }

        return ResponseVO.success(list);
    }


    /**
     * 文件类型
     */
    @GetMapping("/getFileTypeEnum")
    public ResponseVO getFileTypeEnum() {
        // This builds the same name/message shape, in declaration order, as getFileStatusEnum,
        // here for FileTypeEnum.
        List<Map<String, Object>> list = new ArrayList<>();
        for (FileTypeEnum fileTypeEnum : FileTypeEnum.values()) {
            Map<String, Object> map = new HashMap<>();
            map.put("name", fileTypeEnum.name());
            map.put("message", fileTypeEnum.getMessage());
            list.add(map);
        }
        return ResponseVO.success(list);
    }

    /**
     * 查询通道断开日志
     */
    @GetMapping("/getChannelDisconLog")
    public ResponseVO getChannelDisconLog() {
        List<ChannelDisconLog> channelDisconLogs = new ArrayList<>();
        try {
            // On failure the catch logs the full stack trace and returns ResponseVO.fail with
            // e.toString(). That text is the exception's class name, followed by its message when
            // it has one.
            channelDisconLogs = dashboardService.getChannelDisconLog();
            return ResponseVO.success(channelDisconLogs);
        } catch (Exception e) {
            log.error("查询首页通道断开日志错误", e);
            return ResponseVO.fail(e.toString());
        }
    }

    /**
     * 获取限电标识
     */
    @GetMapping("/getPowerLimitPlanSign")
    public ResponseVO getPowerLimitPlanSign() {
        try {
            return ResponseVO.success(dashboardService.getPowerLimitPlanSign());
        } catch (Exception e) {
            log.error("首页获取限电标识不存在", e);
            return ResponseVO.fail(e.toString());
        }
    }

    /***
     * 保存限电标识
     * @param powerLimitPlanSign 限电标识
     * @return 保存返回
     */
    @PostMapping("/savePowerLimitPlanSign")
    public ResponseVO savePowerLimitPlanSign(@RequestBody PowerLimitPlanSign powerLimitPlanSign) {
        try {
            dashboardService.savePowerLimitPlanSign(powerLimitPlanSign);
            // On success this returns the constant 1 rather than the saved entity. Any exception
            // goes back through ResponseVO.error(e) instead of the fail(e.toString()) path used by
            // saveChannelAlarmInfo.
            return ResponseVO.success(1);
        } catch (Exception e) {
            log.error("系统错误" + e);
            return ResponseVO.error(e);
        }

    }

    /**
     * 获取通道告警信息
     *
     * @return ChannelAlarmInfo
     */
    @GetMapping("/getChannelAlarmInfo")
    public ResponseVO getChannelAlarmInfo() {
        try {
            return ResponseVO.success(dashboardService.getChannelAlarmInfo());
        } catch (Exception e) {
            log.error("首页获取通道告警不存在", e);
            return ResponseVO.fail(e.toString());
        }
    }


    /**
     * 保存所有的通道告警信息
     */
    @PostMapping("/saveAllChannelAlarmInfo")
    public ResponseVO saveChannelAlarmInfo(@RequestBody List<ChannelAlarmInfo> channelAlarmInfos) {
        try {
            // The whole list goes to the service in one call, and a successful response carries no
            // payload.
            dashboardService.saveChannelAlarmInfoAll(channelAlarmInfos);
            return ResponseVO.success();
        } catch (Exception e) {
            log.error("首页获取通道告警不存在", e);
            return ResponseVO.fail(e.toString());
        }
    }

    /**
     * 获取系统版本号
     */
    @GetMapping("/getSysVersion")
    public ResponseVO getSysVersion() {
        try {
            return ResponseVO.success(dashboardService.getSysVersion());
        } catch (Exception e) {
            log.error("首页获取系统版本号失败", e);
            return ResponseVO.fail(e.toString());
        }
    }

    /**
     * 获取测风塔数据是否是正常
     */
    @GetMapping("/getIsAbnormal")
    public ResponseVO getIsAbnormal() {
        try {
            return ResponseVO.success(dashboardService.getIsAbnormal());
        } catch (Exception e) {
            log.error("获取测风塔数据是否是正常失败", e);
            return ResponseVO.fail(e.toString());
        }
    }

    /**
     * Reads the server clock once per request and returns that Date, with no service call
     * involved.
     */
    @GetMapping("/getServerTime")
    public ResponseVO getServerTime() {
        try {
            Date d = new Date();
            return ResponseVO.success(d);
        } catch (Exception e) {
            log.error("系统时间获取失败", e);
            return ResponseVO.fail(e.toString());
        }

    }

    /**
     * 查询上传文件类型
     */
    @GetMapping("/getUploadFileType")
    public ResponseVO getUploadFileType() {
        return ResponseVO.success(dashboardService.getUploadFileType());
    }


    /**
     * 系统参数设置查询
     *
     * @param sysKey 参数键
     */
    @GetMapping("/sysParameterKey/{sysKey}")
    public ResponseVO getById(@PathVariable("sysKey") String sysKey) {
        // The catch rethrows the same exception unchanged, so a service failure still reaches
        // Spring exactly as if there were no try block.
        try {
            return ResponseVO.success(dashboardService.getParameterBySysKey(sysKey));
        } catch (Exception e) {
            throw e;
        }
    }

}
