/*
 * Serves GET /file, which returns the file history list from IpfcstCacheManager as it is, newest
 * first and at most 100 entries.
 */
package com.evravex.ipfcst.monitor.controller;

import com.evravex.ipfcst.monitor.component.IpfcstCacheManager;
import com.evravex.ipfcst.monitor.entity.ControlFileHistory;

import java.util.LinkedList;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/file")
public class FileController {

    private final IpfcstCacheManager ipfcstCacheManager;

    @GetMapping
    public LinkedList<ControlFileHistory> getFileList() {
        return ipfcstCacheManager.getFileList();
    }

    /**
     * Receives the shared cache bean that the push methods fill.
     */
    public FileController(IpfcstCacheManager ipfcstCacheManager) {
        this.ipfcstCacheManager = ipfcstCacheManager;
    }
}
