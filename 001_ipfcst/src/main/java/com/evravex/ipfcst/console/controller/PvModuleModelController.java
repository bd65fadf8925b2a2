/*
 * Exposes REST endpoints for the photovoltaic module model table: paged and full listing, create,
 * update and delete, each passed straight to PvModuleModelService, plus a label list built from
 * PvRotationModeEnum. Every handler wraps its work in try/catch, prints the stack trace, logs a
 * fixed message and turns any exception into a fail ResponseVO, so clients receive a ResponseVO
 * rather than an error status.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.constant.enums.PvRotationModeEnum;
import com.evravex.ipfcst.common.data.entity.PvModuleModel;
import com.evravex.ipfcst.console.service.PvModuleModelService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 光伏组件型号表 前端控制器
 * </p>
 */

@RestController
public class PvModuleModelController {
    private static final Logger log = LoggerFactory.getLogger(PvModuleModelController.class);
    /**
     * Injected once through the constructor and shared by all handlers; the controller keeps no
     * other state between requests.
     */
    private final PvModuleModelService pvModuleModelService;

    @Autowired
    public PvModuleModelController(PvModuleModelService pvModuleModelService) {
        this.pvModuleModelService = pvModuleModelService;
    }

    /**
     * 分页获取光伏组件列表
     * @param page 第几页
     * @param size 每页大小
     * @return map
     */
    @GetMapping("pvModuleModel/{page}/{size}")
    public ResponseVO getPvModuleModel(@PathVariable("page") Integer page, @PathVariable("size") Integer size) {

        // The empty map is replaced by the service result; it is never sent on failure, since the
        // catch returns fail() without data.
        Map<String, Object> map = new HashMap<>();
        try {
            // page and size come from the path as Integer, e.g. pvModuleModel/2/10 passes 2 and 10
            // unchanged; any paging rule such as zero- or one-based counting is left to the
            // service.
            map = pvModuleModelService.get(page, size);
            return ResponseVO.success(map);
        }catch (Exception e){
            e.printStackTrace();
            log.error(" 获取光伏组件信息异常");
            return ResponseVO.fail();
        }

    }

    /**
     * 查询所有光伏组件信息
     */
    @GetMapping("pvModuleModel/")
    public ResponseVO getAll() {
        try {
            List<PvModuleModel> ps = pvModuleModelService.getAll();
            return ResponseVO.success(ps);
        }catch (Exception e){
            e.printStackTrace();
            log.error(" 获取所有光伏组件异常");
            return ResponseVO.fail();
        }

    }


    /**
     * 保存光伏组件
     *
     * @param pvModuleModel 光伏型号
     * @return ResponseVO
     */
    @SaveValidate
    @PostMapping("pvModuleModel/")
    public ResponseVO savePvModuleModel(@RequestBody PvModuleModel pvModuleModel) {
        try {
            // Save and update both call service save, so whether a row is inserted or overwritten
            // is decided by the service from the posted entity, not by the HTTP method.
            pvModuleModelService.save(pvModuleModel);
            return ResponseVO.success();
        }catch (Exception e){
            e.printStackTrace();
            log.error(" 保存光伏组件信息异常");
            return ResponseVO.fail();
        }

    }

    /**
     * 更新光伏组件
     *
     * @param pvModuleModel 光伏型号
     * @return ResponseVO
     */
    @SaveValidate
    @PutMapping("pvModuleModel/")
    public ResponseVO updatePvModuleModel(@RequestBody PvModuleModel pvModuleModel) {
        try {
            // Same call as the POST handler; only the log text on failure differs.
            pvModuleModelService.save(pvModuleModel);
            return ResponseVO.success();
        }catch (Exception e){
            e.printStackTrace();
            log.error(" 更新光伏组件信息异常");
            return ResponseVO.fail();
        }

    }


    /**
     * 删除光伏组件
     *
     * @param ids 光伏组件ids
     * @return ResponseVO
     */
    @SaveValidate
    @DeleteMapping("pvModuleModel/{ids}")
    public ResponseVO deletePvModuleModel(@PathVariable("ids") String ids) {

        try {
            // The whole ids path segment is handed to the service as one string; this method does
            // not split or parse it.
            pvModuleModelService.delete(ids);
            return ResponseVO.success();
        }catch (Exception e){
            e.printStackTrace();
            log.error(" 删除光伏组件信息异常");
            return ResponseVO.fail();
        }

    }

    /**
     * 获取光伏组件旋转类型
     */
    @GetMapping("getPvRotationMode/")
    public ResponseVO getPvRotationMode() {
        List<Map<String, Object>> provinceType = new ArrayList<>();
        Map<String, Object> map;
        try {
            // Entries follow the enum's declaration order; for each constant, label carries its
            // getMessage text while key and value both carry the constant name, which is the value
            // a client sends back.
            for (PvRotationModeEnum e : PvRotationModeEnum.values()) {
                map = new HashMap<>();
                map.put("label", e.getMessage());
                map.put("key", e.name());
                map.put("value", e.name());
                provinceType.add(map);
            }
            return ResponseVO.success(provinceType);
        }catch (Exception e){
            e.printStackTrace();
            log.error(" 获取光伏组件旋转类型异常");
            // On failure the list built so far, possibly partial or empty, is returned inside the
            // fail response.
            return ResponseVO.fail(provinceType);
        }

    }


}
