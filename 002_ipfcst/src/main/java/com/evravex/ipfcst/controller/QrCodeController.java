/*
 * Generates QR code data for power and forecast screens through QrCodeService. The endpoints that
 * take a millisecond time range return the generated code contents as a list of strings inside
 * ResponseVO. The parameterless endpoints let the service write an image or other body straight
 * into the servlet response, so they return nothing. The path-based handlers log failures and
 * return them as ResponseVO.fail. The streaming handlers turn failures into an HTTP 500 when that
 * is still possible.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.service.QrCodeService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 二维码
 **/
@RestController
public class QrCodeController {
    private static final Logger log = LoggerFactory.getLogger(QrCodeController.class);

    private final QrCodeService qrCodeService;

    @Autowired
    public QrCodeController(QrCodeService qrCodeService) {
        this.qrCodeService = qrCodeService;
    }

    @GetMapping("/qrCode/realPower/{startTime}/{endTime}")
    public ResponseVO generateRealPowerCodeContent(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime) {
        try {
            List<String> results = qrCodeService.generateRealPowerCodeContent(startTime, endTime);
            return ResponseVO.success(results);
        } catch (BusinessException | IOException e) {
            e.printStackTrace();
            log.error("生成实际功率二维码失败");
            return ResponseVO.fail(e.toString());
        }
    }

    @GetMapping("/qrCode/env/{startTime}/{endTime}/{no}/{attr}/{eqType}")
    public ResponseVO generateEnvCode(
            @PathVariable("startTime") Long startTime,
            @PathVariable("endTime") Long endTime,
            @PathVariable("no") Integer no,
            @PathVariable("attr") String attr,
            @PathVariable("eqType") String eqType) {
        try {
            // This handler catches every Exception, unlike its siblings, so a runtime failure in
            // the environment code path also becomes a fail response.
            List<String> results = qrCodeService.generateEnvCodeContent(startTime, endTime, no, attr, eqType);
            return ResponseVO.success(results);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("生成环境数据二维码失败");
            return ResponseVO.fail(e.toString());
        }
    }




    @GetMapping("/qrCode/reportshortterm/{startTime}/{endTime}")
    public ResponseVO generateReportShortTermContent(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime) {
        try {
            List<String> results = qrCodeService.generateReportShortTermContent(startTime, endTime);
            return ResponseVO.success(results);
        } catch (BusinessException | IOException e) {
            e.printStackTrace();
            log.error("生成可用二维码失败");
            return ResponseVO.fail(e.toString());
        }
    }

    @GetMapping("/qrCode/reportshortterm/{startTime}/{endTime}/{ago}")
    public ResponseVO generateShortTermContent(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("ago") Integer ago) {
        try {
            // Both service calls must succeed. If either throws, the client gets neither list.
            List<String> results = qrCodeService.generateShortTermContent(startTime, endTime, ago);
            List<String> resultsList = qrCodeService.generateReportShortTermContent(startTime, endTime);
            Map<String,List<String>> resultsMap = new HashMap<>();
            // The "qrcode" key holds the report short-term contents and the "qrcode1" key holds
            // the short-term contents for the given ago value.
            resultsMap.put("qrcode",resultsList);
            resultsMap.put("qrcode1",results);
            return ResponseVO.success(resultsMap);
        } catch (BusinessException | IOException e) {
            e.printStackTrace();
            log.error("生成上报短期二维码失败");
            return ResponseVO.fail(e.toString());
        }
    }

    @GetMapping("/qrCode/realPower")
    public void generateRealPowerCode(HttpServletResponse response) {
        try {
            qrCodeService.generateRealPowerCode(response);
        } catch (IOException | BusinessException e) {
            e.printStackTrace();
            log.error("生成首页实际功率二维码失败");
            // reset() would throw IllegalStateException on a committed response, so the status is
            // only changed while nothing has been sent. Otherwise the partial output stands.
            if (!response.isCommitted()) {
                // Resetting clears any headers and buffered bytes the service already set, so the
                // client does not receive a half-built image labelled as an image.
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    @GetMapping("/qrCode/runningStatus")
    public void generateRunningStatusCode(HttpServletResponse response) {
        try {
            qrCodeService.generateRunningStatusCode(response);
        } catch (IOException | BusinessException e) {
            e.printStackTrace();
            log.error("生成首页运行状态二维码失败");
            if (!response.isCommitted()) {
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    @GetMapping("/qrCode/ultraShort")
    public void generateUltraShortCode(HttpServletResponse response) {
        try {
            // The same commit check applies here: once the service has flushed forecast image
            // data, the failure can only be logged.
            qrCodeService.generateForecastUltraShortCode(response);
        } catch (IOException | BusinessException e) {
            e.printStackTrace();
            log.error("生成首页实际功率二维码失败");
            if (!response.isCommitted()) {
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
}
