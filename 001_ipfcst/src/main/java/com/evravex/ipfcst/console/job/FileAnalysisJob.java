/*
 * Each minute, at second 0, runs the three file-analysis passes of FileAnalysisService one after
 * another on the scheduler thread, with a debug log line before and after.
 */
package com.evravex.ipfcst.console.job;

import com.evravex.ipfcst.console.service.FileAnalysisService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class FileAnalysisJob {

    private static final Logger log = LoggerFactory.getLogger(FileAnalysisJob.class);

    @Autowired
    private FileAnalysisService fileAnalysisService;

    /**
     * 分钟定时任务,每分钟执行一次文件解析
     */
    @Scheduled(cron = "0 0/1 * * * *")
    public void fxglFileAnalysis() {
        log.debug("文件解析定时任务执行开始");
        // The order is fixed: analysisJob, then analysisJobZxgl, then analysisJobSDPowerPlan. An
        // exception in one of them stops the later passes for that minute.
        fileAnalysisService.analysisJob();
        fileAnalysisService.analysisJobZxgl();
        fileAnalysisService.analysisJobSDPowerPlan();
        log.debug("文件解析定时任务执行完成");
    }
}
