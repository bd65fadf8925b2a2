/*
 * Returns the build version read from the build-info properties file, and returns the gs system
 * parameter looked up through the field-injected BaseService.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.service.BaseService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 获取版本号
 */

@RestController
@RequestMapping("consoleVersion")
@PropertySource("classpath:META-INF\\build-info.properties")
public class ConsoleVersionController {

    private static final Logger log = LoggerFactory.getLogger(ConsoleVersionController.class);

    /**
     * Falls back to the literal text test when build.version is not defined in the loaded
     * properties.
     */
    @Value("${build.version:test}")
    private String version;

    @Autowired
    BaseService baseService;

    @GetMapping
    public String get() {
        // The catch blocks here rethrow unchanged, so errors reach the framework exactly as they
        // would without them.
        try {
            return version;
        } catch (Throwable ex) {
            throw ex;
        }
    }

    @GetMapping("/gs")
    public ResponseVO getGs() {
        try {
            // Reads the system parameter named gs, passing "0" as the second argument, and sends
            // the resulting string back inside ResponseVO.
            String gs= baseService.getSysParameter("gs","0");
            return ResponseVO.success(gs);
        } catch (Throwable ex) {
            throw ex;
        }
    }

}
