/*
 * Writes the result of real-power code generation for a time range straight to the servlet
 * response: the single GET handler hands the raw response to QREnvironmentDataService, which fills
 * the body, so the method itself returns nothing.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.console.service.QREnvironmentDataService;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class QREnvironmentDataController {
    @Autowired
    private QREnvironmentDataService qrEnvironmentDataService;

    /**
     * startTime and endTime bind as Long path variables; a non-numeric segment fails conversion
     * before the service is called.
     */
    @GetMapping("/qrCode/realPower/{startTime}/{endTime}")
    public void generateRealPowerCode(HttpServletResponse response,@PathVariable("startTime") Long startTime,
    @PathVariable("endTime") Long endTime){
        try {
            qrEnvironmentDataService.generateRealPowerCode(response,startTime, endTime);
        } catch (IOException e) {
            // Both exception types are printed and rethrown, so the request ends with an error.
            e.printStackTrace();
            throw new UncheckedIOException(e);
        } catch (BusinessException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
