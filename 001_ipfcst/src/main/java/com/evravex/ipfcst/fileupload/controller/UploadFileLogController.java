/*
 * REST endpoints under "uploadFileLog" for upload file logs. The query, upload, delete,
 * cache-cleaning and report calls each hand their input straight to the injected
 * UploadFileLogService and wrap the outcome in a ResponseVO. Three more endpoints list the
 * constants of FileStatusEnum, UploadProtocolEnum and FileTypeEnum as name/message pairs. The
 * service is the only state the class holds, and no call depends on another being made first.
 */
package com.evravex.ipfcst.fileupload.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.UploadProtocolEnum;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.fileupload.service.UploadFileLogService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 上传文件日志
 */
@RestController
@RequestMapping("uploadFileLog")
public class UploadFileLogController {

    private static final Logger log = LoggerFactory.getLogger(UploadFileLogController.class);
    private final UploadFileLogService uploadFileLogService;

    @Autowired
    public UploadFileLogController(UploadFileLogService uploadFileLogService) {
        this.uploadFileLogService = uploadFileLogService;
    }

    /**
     * 查询
     */
    @GetMapping("getFileLog/{uploadObjectId}/{createTime}/{fileType}/{fileStatus}")
    public ResponseVO get(@PathVariable("uploadObjectId") Integer uploadObjectId, @PathVariable("createTime") String createTime, @PathVariable("fileType") String fileType, @PathVariable("fileStatus") String fileStatus) {
        // All four values are path segments, so each must be present in the URL; createTime
        // arrives as a plain string and is passed to the service unparsed.
        List<UploadFileLog> list = uploadFileLogService.queryFileLog(uploadObjectId, createTime, fileType, fileStatus);
        return ResponseVO.success(list);
    }

    /**
     * 获取文件状态枚举值
     */
    @GetMapping(value = "/getFileStatusEnum")
    public ResponseVO getFileStatusEnum() {
        // Builds one map per constant, in the order values() returns them, with the constant's
        // name under "name" and its message under "message"; for a constant X with message m, the
        // entry is {name: X, message: m}.
        List list = new ArrayList();
        for (FileStatusEnum fileStatusEnum : FileStatusEnum.values()) {
            Map map = new HashMap();
            map.put("name",fileStatusEnum.name());
            map.put("message",fileStatusEnum.getMessage());
            list.add(map);
        }
        return ResponseVO.success(list);
    }

    @GetMapping(value = "/getUploadProtocolEnum")
    public ResponseVO getUploadProtocolEnum() {
        // Same name/message shape as the file status list, here for the upload protocol constants.
        List list = new ArrayList();
        for (UploadProtocolEnum uploadProtocolEnum : UploadProtocolEnum.values()) {
            Map map = new HashMap();
            map.put("name",uploadProtocolEnum.name());
            map.put("message",uploadProtocolEnum.getMessage());
            list.add(map);
        }
        return ResponseVO.success(list);
    }

    @GetMapping(value = "/getFileTypeEnum")
    public ResponseVO getFileTypeEnum() {
        // Same name/message shape again; UploadObjectController.getFileType lists this same enum
        // with label/key/value keys instead.
        List list = new ArrayList();
        for (FileTypeEnum fileTypeEnum : FileTypeEnum.values()) {
            Map map = new HashMap();
            map.put("name",fileTypeEnum.name());
            map.put("message",fileTypeEnum.getMessage());
            list.add(map);
        }
        return ResponseVO.success(list);
    }

    @PostMapping("/uploadFile")
    public ResponseVO uploadFile(@RequestParam("file") MultipartFile file, @RequestParam("uploadObject") String id, @RequestParam("FileTypeEnum") String fileType) {
        // The "uploadObject" parameter must be a decimal integer: a value such as "12a" makes
        // parseInt throw NumberFormatException before the service is called. The file type comes
        // from a request parameter literally named "FileTypeEnum".
        Integer objectId = Integer.parseInt(id);
        Boolean b = uploadFileLogService.uploadFile(objectId, fileType, file);
        // The success message is returned only when the service reports true; any other result
        // gives the failure message.
        if (b)
            return ResponseVO.success("上传成功！");
        return ResponseVO.fail("上传失败！");
    }

    /**
     * 根据id删除日志
     */
    @DeleteMapping("/{id}")
    public ResponseVO deleteById(@PathVariable("id") Integer id) {
        // Answers success(1) whenever the service returns without throwing, whether or not a log
        // with that id existed.
        uploadFileLogService.deleteById(id);
        return ResponseVO.success(1);
    }

    /**
     * 清理缓存
     */
    @PostMapping("/cleanCache")
    public ResponseVO cleanCache(@RequestBody UploadFileLog uploadFileLog) {
        // The whole log entity from the request body goes to the service, which decides what is
        // cleared.
        uploadFileLogService.cleanCache(uploadFileLog);
        return ResponseVO.success(1);
    }

    /**
     * 上报日志
     */
    @PostMapping("/report")
    public ResponseVO report(@RequestBody UploadFileLog uploadFileLog) {
        // Exceptions from the service are not caught here, so a failed report never produces
        // success(1).
        uploadFileLogService.report(uploadFileLog);
        return ResponseVO.success(1);
    }

    /**
     * 一键下发上报日志
     */
    @PostMapping("/quickReport")
    public ResponseVO quickReport(@RequestBody List<UploadFileLog> uploadFileLogList) {
        // The entire list is handed over in one call; an empty list still answers success(1) if
        // the service does not throw.
        uploadFileLogService.quickReport(uploadFileLogList);
        return ResponseVO.success(1);
    }

}
