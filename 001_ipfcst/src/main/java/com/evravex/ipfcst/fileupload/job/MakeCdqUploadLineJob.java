/*
 * Computes the same ultra-short-term window as MakeCdqOneUploadLineJob from FILE_CDQ_POINT and
 * CDQ_UP_MIN. It reads the records through ForecastPowerUltraShortTermService and logs their
 * count.
 */
package com.evravex.ipfcst.fileupload.job;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.job.BaseJob;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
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
public class MakeCdqUploadLineJob extends BaseJob {

    private static final Logger log = LoggerFactory.getLogger(MakeCdqUploadLineJob.class);

    @Autowired
    private ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    @Autowired
    private SysParameterService sysParameterService;

    @Override
    public boolean execute(JobDataMap jobDataMap) {
        log.info("开始执行首页上报超短期数据生成定时任务");

        Date systemDate = new Date();

        // The point count defaults to 16 and the minute offset defaults to 0 when the parameters
        // are absent.
        int cdqPoint = sysParameterService.getTranSysParameter("FILE_CDQ_POINT", "16");
        int cdqUpMin = sysParameterService.getTranSysParameter("CDQ_UP_MIN", "0");

        Long startTime;
        try {
            // The start is derived from now plus one 15-minute step plus cdqUpMin minutes, with a
            // step of 900,000 ms. A thrown error falls back to DateMomentUtil.getDayStartTime.
            startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 1000 * 60 * 15 + cdqUpMin * 1000 * 60,
                    1, 1000L * 60 * 15);
        } catch (Exception e) {
            log.error("数据超短期文件生成时刻步长错误", e);
            startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
        }
        // Each point adds 900,000 ms and one second is taken off; for example, cdqPoint 4 gives
        // 3,600,000 − 1,000 = 3,599,000 ms past the start.
        Long endTime = startTime + cdqPoint * 15 * 60 * 1000 - 1000;

        List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTerm = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);

        log.info("执行首页上报超短期数据生成定时任务结束，生成记录数：" + forecastPowerUltraShortTerm.size());
        // true is returned whatever size came back, while an exception from the service propagates
        // instead.
        return true;
    }
}
