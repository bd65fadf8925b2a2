/*
 * Exposes three GET endpoints under integration that pass their values to IntegrationService and
 * wrap the result in a ResponseVO. Each handler catches any exception from the service, prints its
 * stack trace and logs a fixed message. It then returns a fail response, so a service error
 * reaches the caller as a ResponseVO rather than as an HTTP error.
 */
package com.evravex.ipfcst.integration.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.integration.service.IntegrationService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("integration")
public class IntegrationController {

    private static final Logger log = LoggerFactory.getLogger(IntegrationController.class);
    private final IntegrationService integrationService;

    @Autowired
    public IntegrationController(IntegrationService integrationService) {
        this.integrationService = integrationService;
    }

    /**
     * Times are epoch milliseconds, and howAgo is passed through unchanged as the service's ago
     * argument. A failure sends only getMessage(), which can be null, while the other two handlers
     * send toString(), which includes the exception class.
     */
    @GetMapping("/draw/{startTime}/{endTime}/{howAgo}")
    public ResponseVO findByTimeBetween(@PathVariable("startTime") Long startTime,
                                        @PathVariable("endTime") Long endTime,
                                        @PathVariable("howAgo") Integer howAgo
    ) {
        Map<String, Object> map = new HashMap<>();
        try {
            map = integrationService.draw(startTime, endTime, howAgo);

            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("一体化图表查询错误");
            return ResponseVO.fail(e.getMessage());
        }
    }

    /**
     * page is 1-based here, and the service subtracts one from it. sortOrder has no annotation, so
     * Spring binds it from an optional query parameter of that name, and it is null when that
     * parameter is absent.
     */
    @GetMapping("/table/{startTime}/{endTime}/{page}/{size}")
    public ResponseVO findByTimeBetweenForPaging(
            @PathVariable("startTime") Long startTime,
            @PathVariable("endTime") Long endTime,
            @PathVariable("page") Integer page,
            @PathVariable("size") Integer size,
            String sortOrder) {

        Map<String, Object> map = new HashMap<>();
        try {
            map = integrationService.findByTimeBetweenAndNoForPaging(startTime, endTime, page, size, sortOrder);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("一体化分页查询错误");
            return ResponseVO.fail(e.toString());
        }
    }

    @GetMapping("/isMenu")
    public ResponseVO isMenu() {
        // The service's answer replaces this value before the success response is built; a failure
        // returns a fail response instead of this value.
        String isMenu = "no";
        try {
            isMenu = integrationService.isMenu();
            return ResponseVO.success(isMenu);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("一体化是否加载菜单出错");
            return ResponseVO.fail(e.toString());
        }
    }

}
