/*
 * Runs custom report generation once a day on Spring's scheduler. The six-field cron expression
 * starts with seconds, so it fires at 00:13:10.
 */
package com.evravex.ipfcst.cronJob;

import com.evravex.ipfcst.service.CustomReportFormService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * @Classname ReportForms
 * @Description 报表定时任务
 */
@Service
public class ReportForms {

  private static final Logger log = LoggerFactory.getLogger(ReportForms.class);

  private final CustomReportFormService customReportFormService;

  @Autowired
  public ReportForms(CustomReportFormService customReportFormService) {
    this.customReportFormService = customReportFormService;
  }

  @Scheduled(cron = "10 13 0 * * ?")
  public void generateReportForms() {
    try {
      log.info("自定义报表定时任务启动");
      customReportFormService.generate();
    } catch (Exception e) {
      log.error("自定义报表定时任务运行失败");
      e.printStackTrace();
    } finally {
      log.info("自定义报表定时任务执行完成");
    }

  }

}
