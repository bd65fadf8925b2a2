/*
 * Daily Spring-scheduled trigger for the business data backup: the method does no work of its own
 * and only calls BusinessDataBackupService.dataBackup() between two debug log lines.
 */
package com.evravex.ipfcst.console.job;

import com.evravex.ipfcst.console.service.BusinessDataBackupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * 业务数据备份
 */
@Service
@EnableScheduling
public class BusinessDataBackupJob {

    private static final Logger log = LoggerFactory.getLogger(BusinessDataBackupJob.class);

    @Autowired
    private BusinessDataBackupService businessDataBackupService;

    /**
     * 每天1点1分执行业务数据备份
     */
    @Scheduled(cron = "0 1 1 * * *")
    public void fxglFileAnalysis() {
        log.debug("业务数据备份定时任务执行开始");
        // An exception from dataBackup propagates to the scheduler, so the completion line is not
        // logged for that run.
        businessDataBackupService.dataBackup();
        log.debug("业务数据备份定时任务执行完成");
    }
}
