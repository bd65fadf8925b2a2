/*
 * REST endpoints under "feedbackFileLog" that read feedback file log records through
 * FeedbackFileLogService and list the FeedbackFileStatusEnum constants, each result wrapped in
 * ResponseVO.success.
 */
package com.evravex.ipfcst.fileupload.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.constant.enums.FeedbackFileStatusEnum;
import com.evravex.ipfcst.common.data.entity.FeedbackFileLog;
import com.evravex.ipfcst.fileupload.service.FeedbackFileLogService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p> 反馈文件日志控制层 </p>
 */
@RestController
@RequestMapping("feedbackFileLog")
public class FeedbackFileLogController {

    private static final Logger log = LoggerFactory.getLogger(FeedbackFileLogController.class);

    @Autowired
    FeedbackFileLogService feedbackFileLogService;

    @GetMapping
    public ResponseVO getAll() {
        // Returns every record that the service's getAll yields, with no filtering or paging here.
        return ResponseVO.success(feedbackFileLogService.getAll());
    }

    @GetMapping(value = "/getFeedbackFileStatusEnum")
    public ResponseVO getFeedbackFileStatus() {
        // Each constant becomes a map with name, code and message, in the order values() returns
        // them, so a client can show the message and send back the name or code.
        List list = new ArrayList<>();
        for (FeedbackFileStatusEnum fileStatusEnum : FeedbackFileStatusEnum.values()) {
            Map map = new HashMap<>();
            map.put("name", fileStatusEnum.name());
            map.put("code", fileStatusEnum.getCode());
            map.put("message", fileStatusEnum.getMessage());
            list.add(map);
        }
        return ResponseVO.success(list);
    }

    /**
     * All four path segments are required; a request that leaves one out does not match this
     * mapping.
     */
    @GetMapping(value = "/{uploadObjectId}/{fileTime}/{fileType}/{fileStatus}")
    public ResponseVO getByFileTimeAndUploadObjectNoAndFileType(@PathVariable("uploadObjectId") Integer uploadObjectId,
                                                                @PathVariable("fileTime") String fileTime,
                                                                @PathVariable("fileType") String fileType,
                                                                @PathVariable("fileStatus") String fileStatus) {
        // The values are passed to the service as received; fileTime, fileType and fileStatus stay
        // raw strings, and any parsing or checking happens in the service.
        List<FeedbackFileLog> feedbackFileLogList = feedbackFileLogService.getByFileTimeAndUploadObjectNoAndFileType(uploadObjectId, fileTime, fileType, fileStatus);
        return ResponseVO.success(feedbackFileLogList);
    }

}
