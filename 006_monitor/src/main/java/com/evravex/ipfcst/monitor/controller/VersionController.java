/*
 * Builds a ControlVersionReturn from four version strings: the first space-separated word of the
 * configured version, the response bodies of two local HTTPS endpoints, and the text of a version
 * file in the ipfcst-lib folder under the base path. Each lookup has its own try block, so a
 * failure is logged and leaves the literal string "null" for that field while the others are still
 * filled.
 */
package com.evravex.ipfcst.monitor.controller;

import cn.hutool.core.io.FileUtil;
import cn.hutool.http.HttpUtil;

import com.evravex.ipfcst.monitor.config.Property;
import com.evravex.ipfcst.monitor.entity.ControlVersionReturn;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/version")
public class VersionController {

    private static final Logger log = LoggerFactory.getLogger(VersionController.class);

    private final Property property;

    @GetMapping
    public ControlVersionReturn getVersion() {
        ControlVersionReturn controlVersionReturn = new ControlVersionReturn();
        // Keeps the text before the first space: for example, "A B" gives "A", and a value with no
        // space is kept whole.
        controlVersionReturn.setMonitorVersion(property.getVersion().split(" ")[0]);

        String consoleVersion = "null";
        try {
            // The 5000 ms connection timeout limits how long this waits when the service cannot be
            // reached.
            consoleVersion = HttpUtil.createGet("https://localhost:9001/consoleVersion").setConnectionTimeout(5000).execute().body();
        } catch (Exception e) {
            log.info("console版本查询失败:" + e.getMessage());
        }
        controlVersionReturn.setConsoleVersion(consoleVersion);

        String reportVersion = "null";
        try {
            reportVersion = HttpUtil.createGet("https://localhost:9000/reportVersion").setConnectionTimeout(5000).execute().body();
        } catch (Exception e) {
            log.info("report版本查询失败:" + e.getMessage());
        }
        controlVersionReturn.setReportVersion(reportVersion);

        String libVersion = "null";
        try {
            // Reads basePath/ipfcst-lib/version as UTF-8, and the whole file content, including
            // any line breaks, becomes the value.
            libVersion = FileUtil.readUtf8String(property.getBasePath() + File.separator +
                    "ipfcst-lib" + File.separator + "version");
        } catch (Exception e) {
            log.info("公共库版本查询失败:" + e.getMessage());
        }
        controlVersionReturn.setLibVersion(libVersion);
        return controlVersionReturn;
    }

    public VersionController(Property property) {
        this.property = property;
    }
}
