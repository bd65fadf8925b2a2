/*
 * Exposes one GET endpoint that returns the result of
 * UploadFileTypeService.uploadFileTypeIntoUploadCode as a success; exceptions are not caught here.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.console.service.UploadFileTypeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UploadFileTypeController {

    @Autowired
    UploadFileTypeService uploadFileTypeService;

    @GetMapping("/uploadFileTypeIntoUploadCode")
    public ResponseVO uploadFileTypeIntoUploadCode(){
        return ResponseVO.success(uploadFileTypeService.uploadFileTypeIntoUploadCode());
    }
}
