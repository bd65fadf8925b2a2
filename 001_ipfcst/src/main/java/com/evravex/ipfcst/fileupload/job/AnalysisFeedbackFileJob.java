/*
 * Every minute after the previous run ends, this job loads the station record. Only when the
 * station's province enum prints as E46 or E52 does it ask AnalysisFeedbackFileService to generate
 * the analysis feedback file. Any exception from generation is caught and logged at info level, so
 * the schedule keeps running.
 */
package com.evravex.ipfcst.fileupload.job;

import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.fileupload.service.AnalyticFeedback.AnalysisFeedbackFileService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class AnalysisFeedbackFileJob {
    private static final Logger log = LoggerFactory.getLogger(AnalysisFeedbackFileJob.class);

    @Autowired
    private AnalysisFeedbackFileService analysisFeedbackFileService;

    @Autowired
    private ElectricFieldService electricFieldService;

    /**
     * fixedDelay counts 60,000 ms from the end of the previous run, so runs never overlap.
     */
    @Scheduled(fixedDelay = 60*1000)
    public void execute() {
        ElectricField electricField = electricFieldService.get();
        if (electricField.getProvinceEnum().toString().equals("E46") || electricField.getProvinceEnum().toString().equals("E52")) {
            log.info("开始执行解析反馈文件定时任务");
            try {
                analysisFeedbackFileService.generateFile();
            } catch (Exception e) {
                log.info("执行解析反馈文件定时任务发生错误: " + e);
            }
            // This line is also reached after the catch, because the catch block neither returns
            // nor rethrows, so the completion message follows both outcomes.
            log.info("执行解析反馈文件定时任务成功");
        }

    }

}
