/*
 * Works out an ultra-short-term window from FILE_CDQ_POINT and CDQ_UP_MIN, asks
 * ForecastPowerUltraShortTermOneService for the records in it, and logs how many came back. It
 * returns true whenever nothing throws.
 */
package com.evravex.ipfcst.fileupload.job;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermOneHis;
import com.evravex.ipfcst.common.data.job.BaseJob;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermOneService;
import com.evravex.ipfcst.console.service.SysParameterService;

import java.util.Date;
import java.util.List;

import org.quartz.JobDataMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * @description:
 *
 * 生成超短期预测数据
 * 日志打印记录生成的数据量
 **/
public class MakeCdqOneUploadLineJob extends BaseJob {

    private static final Logger log = LoggerFactory.getLogger(MakeCdqOneUploadLineJob.class);

    @Autowired
    private ForecastPowerUltraShortTermOneService forecastPowerUltraShortTermOneService;

    @Autowired
    private SysParameterService sysParameterService;

    @Override
    public boolean execute(JobDataMap jobDataMap) {
        log.info("开始执行风电上报超短期数据生成定时任务");

        Date systemDate = new Date();

        // Both settings come back as ints, with defaults of 16 points and 0 minutes.
        int cdqPoint = sysParameterService.getTranSysParameter("FILE_CDQ_POINT", "16");
        int cdqUpMin = sysParameterService.getTranSysParameter("CDQ_UP_MIN", "0");

        Long startTime;
        try {
            // The time passed in is now plus 900,000 ms plus cdqUpMin minutes, with a 15-minute
            // step. If DateMomentUtil throws, the window starts at the day start time for now.
            startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 1000 * 60 * 15 + cdqUpMin * 1000 * 60,
                    1, 1000L * 60 * 15);
        } catch (Exception e) {
            log.error("数据超短期文件生成时刻步长错误", e);
            startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
        }
        // Each point is 900,000 ms, so with 16 points the end is the start plus 14,400,000 ms less
        // 1,000, one second before the start plus four hours.
        Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;

        // Only the size of this list is used.
        List<ForecastPowerUltraShortTermOneHis> forecastPowerUltraShortTerm = forecastPowerUltraShortTermOneService.getForecastPowerUltraShortTerm(startTime, endTime);

        log.info("执行首页上报超短期数据生成定时任务结束，生成记录数：" + forecastPowerUltraShortTerm.size());

        return true;
    }
}
