/*
 * Serves GET /cmd, which returns the command history list from IpfcstCacheManager as it is, newest
 * first and at most 100 entries.
 */
package com.evravex.ipfcst.monitor.controller;

import com.evravex.ipfcst.monitor.component.IpfcstCacheManager;
import com.evravex.ipfcst.monitor.entity.ControlCmdHistory;

import java.util.LinkedList;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/cmd")
public class CmdController {

    private final IpfcstCacheManager ipfcstCacheManager;

    @GetMapping
    public LinkedList<ControlCmdHistory> getCmdList() {
        return ipfcstCacheManager.getCmdList();
    }

    /**
     * Receives the shared cache bean that the push methods fill.
     */
    public CmdController(IpfcstCacheManager ipfcstCacheManager) {
        this.ipfcstCacheManager = ipfcstCacheManager;
    }
}
