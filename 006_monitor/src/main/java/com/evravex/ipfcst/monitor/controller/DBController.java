/*
 * Serves GET /db, which returns the SQL history list from IpfcstCacheManager as it is, newest
 * first and at most 100 entries.
 */
package com.evravex.ipfcst.monitor.controller;

import com.evravex.ipfcst.monitor.component.IpfcstCacheManager;
import com.evravex.ipfcst.monitor.entity.ControlSqlHistory;

import java.util.LinkedList;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/db")
public class DBController {

    private final IpfcstCacheManager ipfcstCacheManager;

    @GetMapping
    public LinkedList<ControlSqlHistory> getSqlList() {
        return ipfcstCacheManager.getSqlList();
    }

    /**
     * Receives the shared cache bean that the push methods fill.
     */
    public DBController(IpfcstCacheManager ipfcstCacheManager) {
        this.ipfcstCacheManager = ipfcstCacheManager;
    }
}
