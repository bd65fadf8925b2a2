/*
 * On each trigger, this Quartz job calls GenerateUltraShortDataService.generateData and logs
 * success. When generation throws, the error is logged with its stack trace and rethrown wrapped
 * in JobExecutionException.
 */
package com.evravex.ipfcst.fileupload.job;

import com.evravex.ipfcst.fileupload.service.GenerateUltraShortDataService;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class GenerateUltraShortDataJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(GenerateUltraShortDataJob.class);

    /**
     * Quartz creates job instances itself, so this field is set only when the job factory in use
     * autowires them.
     */
    @Autowired
    GenerateUltraShortDataService generateUltraShortDataService;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // Errors are caught, logged and reported to Quartz as a JobExecutionException.
        try {
            generateUltraShortDataService.generateData();
        } catch (Exception e) {
            log.error("执行超短期数据生成定时任务发生错误: " + e, e);
            throw new JobExecutionException(e);
        }
        // Reached only when generateData returned normally.
        log.info("执行超短期数据生成定时任务成功");
    }
}
