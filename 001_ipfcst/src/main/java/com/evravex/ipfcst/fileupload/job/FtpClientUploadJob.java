/*
 * Runs the FTP/SFTP client upload pass by calling FtpUploadService.startFtpUpload between a start
 * log line and an end log line; this class adds only the timing and the logging.
 */
package com.evravex.ipfcst.fileupload.job;

import com.evravex.ipfcst.fileupload.service.FtpUploadService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * @FileName FtpClientUploadJob.java
 * @Description SFTP ftp 作为客户端定时上报
 */
@Service
@EnableScheduling
public class FtpClientUploadJob {

    private static final Logger log = LoggerFactory.getLogger(FtpClientUploadJob.class);

    @Autowired
    FtpUploadService ftpUploadService;

    /**
     * The 60,000 ms delay is measured from the end of the previous pass, so a slow pass pushes
     * back the next one instead of overlapping it.
     */
    @Scheduled(fixedDelay = 60000)
    public void execute() {
        log.info("FTP/SFTP上报定时任务执行开始");
        ftpUploadService.startFtpUpload();
        log.info("FTP/SFTP上报定时任务执行结束");
    }
}
