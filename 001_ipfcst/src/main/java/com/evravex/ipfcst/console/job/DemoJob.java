/*
 * A minimal BaseJob implementation that ignores the supplied JobDataMap, writes one debug log line
 * and reports success by returning true.
 */
package com.evravex.ipfcst.console.job;

import com.evravex.ipfcst.common.data.job.BaseJob;

import org.quartz.JobDataMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DemoJob extends BaseJob {
    private static final Logger log = LoggerFactory.getLogger(DemoJob.class);

    @Override
    public boolean execute(JobDataMap jobDataMap) {
        log.debug("定时任务测试执行!");
        return true;
    }
}
