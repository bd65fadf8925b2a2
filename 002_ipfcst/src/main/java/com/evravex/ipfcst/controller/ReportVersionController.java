/*
 * Serves build and configuration values under the "reportVersion" path. The GET root returns the
 * build.version value read from the classpath build-info.properties file. The "/gs" endpoint
 * returns the "gs" system parameter, wrapped in ResponseVO.
 */
package com.evravex.ipfcst.controller;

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

@RestController
@RequestMapping("reportVersion")
@PropertySource("classpath:META-INF\\build-info.properties") //读取配置文件
public class ReportVersionController {

    private static final Logger log = LoggerFactory.getLogger(ReportVersionController.class);

    @Autowired
    BaseService baseService;

    @Value("${build.version}")
    private String version;

    /**
     * 获取打包版本号
     */
    @GetMapping
    public String get() {
        try {
            return version;
        } catch (final Throwable ex) {
            throw ex;
        }
    }

    @GetMapping("/gs")
    public ResponseVO getGs(){
        try {
            // The key "gs" and "0" are passed to getSysParameter. The result is wrapped in
            // ResponseVO.success, and any exception is rethrown unchanged by the surrounding
            // catch.
            return ResponseVO.success(baseService.getSysParameter("gs","0"));
        }catch (final Throwable  ex){
            throw ex;
        }
    }
}
