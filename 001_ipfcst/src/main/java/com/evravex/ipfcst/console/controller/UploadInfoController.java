/*
 * Exposes one GET endpoint that looks up upload information by the province value in the path and
 * returns the service result as a success.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.console.service.UploadInfoService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UploadInfoController {

    @Autowired
    private UploadInfoService uploadInfoService;

    @GetMapping("uploadInfo/getByProvinceEnum/{provinceEnum}")
    public ResponseVO getByProvinceEnum(@PathVariable String provinceEnum) {

        return ResponseVO.success(uploadInfoService.findByProvinceEnum(provinceEnum));
    }
}
