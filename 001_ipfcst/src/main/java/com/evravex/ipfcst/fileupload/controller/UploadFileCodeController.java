/*
 * CRUD REST endpoints under "uploadFileCode" for UploadFileCode entities, each delegating to
 * UploadFileCodeService and wrapping the result in ResponseVO.success. POST and PUT both call the
 * same save method, and delete passes an entity that holds only the id.
 */
package com.evravex.ipfcst.fileupload.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.UploadFileCode;
import com.evravex.ipfcst.fileupload.service.UploadFileCodeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 上报文件内容表维护前端API
 */
@RestController
@RequestMapping("uploadFileCode")
public class UploadFileCodeController {

    @Autowired
    private UploadFileCodeService uploadFileCodeService;

    /**
     * Spring calls this constructor to create the controller, so the service is set before any
     * request is handled.
     */
    public UploadFileCodeController(UploadFileCodeService uploadFileCodeService) {
        this.uploadFileCodeService = uploadFileCodeService;
    }

    @GetMapping
    public ResponseVO getAll() {
        List<UploadFileCode> uploadFileCodes = uploadFileCodeService.get();
        return ResponseVO.success(uploadFileCodes);

    }

    @PostMapping
    @SaveValidate
    public ResponseVO update(@RequestBody UploadFileCode uploadFileCode) {

        // Although mapped as update on POST, it does the same save as the PUT handler below, so
        // the HTTP method makes no difference.
        return ResponseVO.success( uploadFileCodeService.save(uploadFileCode));
    }

    @PutMapping
    @SaveValidate
    public ResponseVO add(@RequestBody  UploadFileCode uploadFileCode) {
        return ResponseVO.success( uploadFileCodeService.save(uploadFileCode));
    }

    @DeleteMapping("/{id}")
    @SaveValidate
    public ResponseVO delete(@PathVariable Integer id) {
        // A new entity carrying only the id is built instead of loading the row, so no lookup is
        // done before the service deletes it.
        UploadFileCode uploadFileCode = new UploadFileCode();
        uploadFileCode.setId(id);
        uploadFileCodeService.delete(uploadFileCode);
        return ResponseVO.success(1);
    }
}
