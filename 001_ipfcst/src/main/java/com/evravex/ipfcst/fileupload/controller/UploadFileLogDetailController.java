/*
 * Read and delete endpoints for upload file log details, both keyed by the id of the parent upload
 * file log and delegated to UploadFileLogDetailService.
 */
package com.evravex.ipfcst.fileupload.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.UploadFileLogDetail;
import com.evravex.ipfcst.fileupload.service.UploadFileLogDetailService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 上传文件日志详情
 */
@RestController
@RequestMapping("uploadFileLogDetail")
public class UploadFileLogDetailController {

    private static final Logger log = LoggerFactory.getLogger(UploadFileLogDetailController.class);
    /**
     * Injected through the constructor and never reassigned.
     */
    private final UploadFileLogDetailService uploadFileLogDetailService;

    @Autowired
    public UploadFileLogDetailController(UploadFileLogDetailService uploadFileLogDetailService) {
        this.uploadFileLogDetailService = uploadFileLogDetailService;
    }

    /**
     * 根据fileLogId查询详情
     */
    @GetMapping("/{uploadFileLogId}")
    public ResponseVO getByFileLogId(@PathVariable("uploadFileLogId") Integer uploadFileLogId) {
        // Returns every detail row the service finds for that parent log id; an id with no rows
        // yields whatever list the service returns, wrapped as success.
        List<UploadFileLogDetail> list = uploadFileLogDetailService.getByFileLogId(uploadFileLogId);
        return ResponseVO.success(list);
    }

    /**
     * 根据上传文件日志id删除
     */
    @DeleteMapping("/{uploadFileLogId}")
    public ResponseVO deleteByUploadFileLogId(@PathVariable("uploadFileLogId") Integer uploadFileLogId) {
        // Shares the path pattern of the GET above, so only the HTTP method separates reading the
        // details from deleting them. The reply is success(1) unless the service throws.
        uploadFileLogDetailService.deleteByUploadFileLogId(uploadFileLogId);
        return ResponseVO.success(1);
    }

}
