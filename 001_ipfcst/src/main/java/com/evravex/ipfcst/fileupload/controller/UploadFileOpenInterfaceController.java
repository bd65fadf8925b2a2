/*
 * Open endpoints that expose in-memory upload state kept in static maps on FileConstant, and let a
 * remote side report the upload status of a D5000 file. Because the mappings name no HTTP method,
 * every method is accepted. The cache and channel-status endpoints only read the shared maps; the
 * status update goes through UploadFileLogService.
 */
package com.evravex.ipfcst.fileupload.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.fileupload.service.UploadFileLogService;
import com.evravex.ipfcst.fileupload.util.FileConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 上报开放接口
 */
@RestController
@RequestMapping("uploadFileOpenInterface")
public class UploadFileOpenInterfaceController {

    private static final Logger log = LoggerFactory.getLogger(UploadFileOpenInterfaceController.class);
    private final UploadFileLogService uploadFileLogService;

    public UploadFileOpenInterfaceController(UploadFileLogService uploadFileLogService) {
        this.uploadFileLogService = uploadFileLogService;
    }

    /**
     * 开放接口：获取上报业务缓存
     */
    @RequestMapping(value = "/getFileCache")
    public ResponseVO getFileCache() {
        log.info("访问上报缓存。。。。。。。");
        List<UploadFileLog> list = new ArrayList<>();
        // Copies only the map's values into a new list and drops the keys; the list order follows
        // the map's iteration order.
        for (Map.Entry<String, UploadFileLog> vo : FileConstant.readyUploadFileMap.entrySet()) {
            list.add(vo.getValue());
        }
        return ResponseVO.success(list);
    }

    /**
     * 更新D5000文件状态
     */
    @RequestMapping(value = "/updateD5000FileStatus/{remoteIp}/{fileName}/{uploadStatus}")
    public String updateD5000FileStatus(@PathVariable String remoteIp, @PathVariable String fileName, @PathVariable String uploadStatus) {
        // Answers a bare string rather than a ResponseVO: "1" when the service call returns, "0"
        // when it throws, with the exception appended to the error log text.
        try {
            uploadFileLogService.updateD5000FileStatus(remoteIp, fileName, uploadStatus);
        } catch (Exception be) {
            log.error("更新D5000文件状态出错" + be);
            return "0";
        }
        return "1";
    }

    @RequestMapping(value = "/getUploadObjectStatus")
    public ResponseVO getUploadObjectStatus() {
        log.info("获取上报对象状态。。。。。。。");
        List<Map> list = new ArrayList<>();

        // The whole channel status map becomes the single element of the list, so the response is
        // a one-item list holding that map.
        list.add(FileConstant.channelStatusMap);
        return ResponseVO.success(list);
    }

}
