/*
 * Serves GET /request, which returns the request history list from IpfcstCacheManager as it is,
 * newest first and at most 100 entries.
 */
package com.evravex.ipfcst.monitor.controller;

import com.evravex.ipfcst.monitor.component.IpfcstCacheManager;
import com.evravex.ipfcst.monitor.entity.ControlRequestHistory;

import java.util.LinkedList;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/request")
public class RequestController {

    private final IpfcstCacheManager ipfcstCacheManager;

    @GetMapping
    public LinkedList<ControlRequestHistory> getRequestList() {
        return ipfcstCacheManager.getRequestList();
    }

    /**
     * Receives the shared cache bean that the push methods fill.
     */
    public RequestController(IpfcstCacheManager ipfcstCacheManager) {
        this.ipfcstCacheManager = ipfcstCacheManager;
    }
}
