/*
 * Serves alarm records under the SysAlarm path: paged listing, paged listing by alarm type, full
 * listing and update, all through SysAlarmService, plus two label lists built from AlarmStatusEnum
 * and AlarmTypeEnum. Only update and the enum lists catch exceptions; the query handlers let
 * service errors propagate.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.constant.enums.AlarmStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;
import com.evravex.ipfcst.common.data.entity.SysAlarm;
import com.evravex.ipfcst.console.service.SysAlarmService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据异常管理
 */
@RestController
@RequestMapping("SysAlarm")
public class SysAlarmController {


    private static final Logger log = LoggerFactory.getLogger(SysAlarmController.class);
    /**
     * Constructor-injected and the only state the controller holds, shared across requests.
     */
    private final SysAlarmService sysAlarmService;

    @Autowired
    public SysAlarmController(SysAlarmService sysAlarmService) {
        this.sysAlarmService = sysAlarmService;
    }

    /**
     * 分页获取告警信息
     */
    @GetMapping("/{page}/{size}")
    public ResponseVO getAll(@PathVariable("page") Integer page, @PathVariable("size") Integer size) {
        // A fresh, empty SysAlarm is passed as the query argument, so this endpoint adds no field
        // values of its own; only page and size vary.
        SysAlarm sysAlarm = new SysAlarm();
        Page<SysAlarm> sysAlarmPage = sysAlarmService.get(sysAlarm,page,size);
        return ResponseVO.success(sysAlarmPage);
    }
    /**
     * 按告警类型分页获取告警信息
     */
    @GetMapping("/{page}/{size}/{alarmTypeEnum}")
    public ResponseVO getForNameAndAlarmTypeEnum(@PathVariable("page") Integer page, @PathVariable("size") Integer size,@PathVariable("alarmTypeEnum")AlarmTypeEnum alarmTypeEnum) {
        // The SysAlarm is empty here too; the alarm type from the path is the extra argument.
        // Spring converts the segment to AlarmTypeEnum by constant name, and a name matching no
        // constant fails before this method runs.
        SysAlarm sysAlarm = new SysAlarm();
        Page<SysAlarm> sysAlarmPage = sysAlarmService.getForNameAndAlarmTypeEnum(sysAlarm,page,size,alarmTypeEnum);
        return ResponseVO.success(sysAlarmPage);
    }
    /**
     * 获取所有告警信息
     */
    @GetMapping
    public ResponseVO getAll() {
        List<SysAlarm> list = sysAlarmService.getAll();
        return ResponseVO.success(list);
    }

    /**
     * 修改告警信息
     *
     * @param sysAlarm 告警信息
     * @return ResponseVO
     */

    @PutMapping
    public ResponseVO update(@RequestBody SysAlarm sysAlarm) {
        try{
            sysAlarmService.save(sysAlarm);
            return ResponseVO.success(1);
        }catch (Exception ex){
            log.error("处理告警信息出错", ex);
            // The exception is concatenated into the message, so the client sees its toString,
            // class name and message, after the fixed prefix, while the full stack goes to the
            // log.
            return ResponseVO.fail("处理告警信息出错："+ex);
        }

    }

    /**
     * 获取告警处理状态
     */
    @GetMapping( "/getAlarmStatusEnum")
    public ResponseVO getAlarmStatusEnum(){
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String,Object> map;
        try{
            // Each constant becomes one map in declaration order, with label from getMessage and
            // key and value both set to the constant name.
            for (AlarmStatusEnum e : AlarmStatusEnum.values()) {
                map = new HashMap<>();
                map.put("label",e.getMessage());
                map.put("key",e.name());
                map.put("value",e.name());
                list.add(map);
            }
            return ResponseVO.success(list);
        }catch (Exception e){
            e.printStackTrace();
            log.error(" 获取问题处理状态异常");
            return ResponseVO.fail(list);
        }
    }

    /**
     * 获取告警类型
     */
    @GetMapping( "/getAlarmTypeEnum")
    public ResponseVO getAlarmTypeEnum(){
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String,Object> map;
        try{
            // Built the same way as the status list; these constant names are what the typed paged
            // query expects in its path.
            for (AlarmTypeEnum e : AlarmTypeEnum.values()) {
                map = new HashMap<>();
                map.put("label",e.getMessage());
                map.put("key",e.name());
                map.put("value",e.name());
                list.add(map);
            }
            return ResponseVO.success(list);
        }catch (Exception e){
            e.printStackTrace();
            log.error(" 获取问题类型异常");
            return ResponseVO.fail(list);
        }
    }


}
