/*
 * Every ten minutes, this job scans the error folder under the upload path for today's failed
 * uploads. It matches each file to its upload log entry and then either moves the file to an
 * expire folder or uploads it again. A file is handled only when its path fits the layout, its
 * upload object exists, a log entry for that object and file name was created within the day
 * window, and that entry's status prints as E3. A successful re-upload deletes the file, while a
 * failed one leaves it for the next run.
 */
package com.evravex.ipfcst.fileupload.job;

import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.repository.UploadObjectRepository;
import com.evravex.ipfcst.fileupload.service.UploadFileLogService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * @FileName ErrorFileRepeatJob.java
 * @Description 将当天上报失败的文件重新上报，过期的移到expire目录
 */
@Service
@EnableScheduling
public class ErrorFileRepeatJob {

    private static final Logger log = LoggerFactory.getLogger(ErrorFileRepeatJob.class);

    @Autowired
    UploadFileLogService uploadFileLogService;

    @Autowired
    UploadFileLogRepository uploadFileLogRepository;

    @Autowired
    UploadObjectRepository uploadObjectRepository;

    /**
     * The 600,000 ms delay starts when the previous run ends.
     */
    @Scheduled(fixedDelay = 10 * 60 * 1000)
    public void execute() {
        log.info("失败文件重新上传至上报目录定时开始");
        // The error folder is created before it is walked; if creation fails, the RuntimeException
        // ends this run.
        File destDir = new File(FileUtil.getFileUploadPath() + File.separator + "error");
        if (!destDir.exists()) {
            boolean b = destDir.mkdirs();
            if (!b) {
                throw new RuntimeException(FileUtil.getFileUploadPath() + File.separator +
                        "error 目录创建失败");
            }
        }
        // Files.walk is recursive and holds directory handles, so try-with-resources closes it.
        // Paths are collected into a list before any file is moved or deleted.
        try (Stream<Path> walk = Files.walk(Paths.get(FileUtil.getFileUploadPath() + File.separator + "error"))) {
            List<String> result = walk.filter(file ->
                    Files.isRegularFile(file)).map(x -> x.toString()).collect(Collectors.toList());
            for (String filePath : result) {
                File errorFile = new File(filePath);
                // 目录结构：error/日期/上报对象编号/文件类型/文件（上报失败时写入的结构），只处理当天的文件
                if ("error".equals(errorFile.getParentFile().getParentFile().getParentFile().getParentFile().getName())
                        && DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMdd").equals(errorFile.getParentFile().getParentFile().getParentFile().getName())) {
                    // The directory two levels above the file is the upload object number; the log
                    // lookup and the upload take that object's id.
                    String uploadObjectNo = errorFile.getParentFile().getParentFile().getName();
                    UploadObject uploadObject = uploadObjectRepository.findByObjectNo(uploadObjectNo);
                    if (uploadObject == null) {
                        continue;
                    }
                    Integer uploadObjectId = uploadObject.getId();
                    Long st = DateTimeUtil.getMillisecondsSubDay();
                    // The window runs from st to st plus 86,399,999 ms, one day less one
                    // millisecond; for example, st of 0 gives an end of 86,399,999.
                    Long et = DateTimeUtil.getMillisecondsSubDay() + 1000L * 60 * 60 * 24 - 1;
                    UploadFileLog uploadFileLog = uploadFileLogRepository.findByUploadObjectIdAndFileNameAndCreateTimeBetween
                            (uploadObjectId, errorFile.getName(),
                                    new Date(st), new Date(et));
                    if (uploadFileLog == null) {
                        continue;
                    }
                    // Only entries whose status prints as E3 are retried or expired; any other
                    // status leaves the file untouched.
                    if (!"E3".equals(uploadFileLog.getFileStatusEnum().toString())) {
                        continue;
                    }
                    // A null end time never counts as expired, so such a file is always retried.
                    if (uploadFileLog.getUploadFileEndTime() != null && new Date().getTime() > uploadFileLog.getUploadFileEndTime()) {
                        // The expire layout puts the object number before today's date and ends
                        // with a status folder, whereas the error layout starts with the date.
                        String targetPath = FileUtil.getFileUploadPath() + File.separator + "expire" + File.separator
                                + uploadObjectNo + File.separator
                                + DateFormatUtils.format(System.currentTimeMillis(), "yyyyMMdd") + File.separator + uploadFileLog.getFileStatusEnum().toString();
                        try {
                            FileUtil.move(errorFile.getPath(), targetPath);
                            log.info("失败定时：上报对象编号:" + uploadObjectNo + ",将过期的文件移到expire过期文件夹下:" + errorFile.getName());
                        } catch (Exception e) {
                            // A failed move is only logged; the file stays in place and is
                            // examined again on the next run.
                            log.error("失败定时：上报对象编号:" + uploadObjectNo + ",将过期的文件移到expire过期文件夹下:" + errorFile.getName() + "失败", e);
                        }
                        continue;
                    }
                    InputStream inputStream = new FileInputStream(errorFile);
                    boolean bo;
                    try {
                        // MockMultipartFile copies the stream's bytes when it is constructed, and
                        // the finally block closes the stream even if the upload throws.
                        MultipartFile multipartFile = new MockMultipartFile("file",
                                errorFile.getName(), "text/plain", inputStream);
                        bo = uploadFileLogService.uploadFile(uploadObjectId,
                                uploadFileLog.getFileTypeEnum().toString(), multipartFile);
                    } finally {
                        inputStream.close();
                    }
                    // Deleting the file on success keeps the next run from sending it again.
                    if (bo) {
                        errorFile.delete();
                        log.info(filePath + "文件重新上传成功");
                    } else {
                        log.info(filePath + "文件重新上传失败");
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from the walk, or from opening any single file, lands here and ends
            // the loop, so the remaining files wait for the next run.
            log.error("失败文件重新上传出错", e);
        }
        log.info("失败文件重新上传至上报目录定时结束");
    }
}
