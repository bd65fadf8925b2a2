/*
 * Provides read, save and delete endpoints for display settings, each making one call to
 * DisplayConfigService and wrapping the result in ResponseVO. Every handler catches any Exception
 * and prints its stack trace. It then logs a fixed message without the exception and returns
 * ResponseVO.fail with e.toString(). Lookup by code, the three fixed-setting reads and the delete
 * by id are independent; the injected service is their only shared state.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.service.DisplayConfigService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DisplayConfigController {

    private static final Logger log = LoggerFactory.getLogger(DisplayConfigController.class);

    private final DisplayConfigService displayConfigService;

    @Autowired
    public DisplayConfigController(DisplayConfigService displayConfigService) {
        this.displayConfigService = displayConfigService;
    }

    /**
     * 根据展示编码查询展示设置
     * @param displayCode 展示编码
     */
    @GetMapping("displayConfig/{displayCode}")
    public ResponseVO displayConfigQuery(@PathVariable("displayCode") String displayCode) {
        // The {displayCode} template would also match displayConfig/timeInterval,
        // displayConfig/pageSize and displayConfig/eqTimeInterval. Spring prefers the literal
        // mappings below, so those three words never arrive here as a display code.
        try {
            DisplayConfig displayConfig = displayConfigService.findByDisplayCode(displayCode);
            return ResponseVO.success(displayConfig);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询展示编码错误");
            return ResponseVO.fail(e.toString());
        }
    }

    @PostMapping("displayConfig")
    public ResponseVO displayConfigSave(@RequestBody DisplayConfig displayCode) {
        try {
            // A null or empty hiddenCode is replaced with "," before saving, so the service never
            // receives a null or empty value. A string of spaces is not empty and passes through
            // unchanged.
            if (displayCode.getHiddenCode() == null || displayCode.getHiddenCode().equals("")){
                displayCode.setHiddenCode(",");
            }
            DisplayConfig displayConfig = displayConfigService.save(displayCode);
            return ResponseVO.success(displayConfig);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("保存展示编码错误");
            return ResponseVO.fail(e.toString());
        }
    }

    @GetMapping("displayConfig/timeInterval")
    public ResponseVO displayConfigTimeInterval(){
        try {
            DisplayConfig displayConfig = displayConfigService.displayConfigTimeInterval();
            return ResponseVO.success(displayConfig);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询数据时间间隔设置错误");
            return ResponseVO.fail(e.toString());
        }
    }

    @GetMapping("displayConfig/pageSize")
    public ResponseVO displayConfigPageSize(){
        try {
            DisplayConfig displayConfig = displayConfigService.displayConfigPageSize();
            return ResponseVO.success(displayConfig);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询数据时间间隔设置错误");
            return ResponseVO.fail(e.toString());
        }
    }

    @GetMapping("displayConfig/eqTimeInterval")
    public ResponseVO displayConfigEqTimeInterval(){
        try {
            DisplayConfig displayConfig = displayConfigService.displayConfigEqTimeInterval();
            return ResponseVO.success(displayConfig);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("查询设备数据时间间隔设置错误");
            return ResponseVO.fail(e.toString());
        }
    }
    
    @DeleteMapping("displayConfig/deleteById/{id}")
    public ResponseVO displayConfigEqTimeInterval(@PathVariable Integer id){
        try {
            displayConfigService.deleteById(id);
            return ResponseVO.success();
        } catch (Exception e) {
            e.printStackTrace();
            log.error("删除显示设置信息出错");
            return ResponseVO.fail(e.toString());
        }
    }
}
