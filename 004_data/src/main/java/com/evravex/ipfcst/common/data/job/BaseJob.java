/*
 * Base for Quartz jobs. execute runs the subclass's execute(JobDataMap) under a fixed quartzJob
 * principal, catches runtime failures and logs start, parameters, result and end. The trigger's
 * data map goes to the subclass and is also turned into JSON for the log. The security context is
 * cleared after each run, so the identity does not stay on the worker thread.
 */
package com.evravex.ipfcst.common.data.job;

import com.evravex.ipfcst.common.data.service.BaseService;

import net.sf.json.JSONArray;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public abstract class BaseJob implements Job {
    private final static Logger log = LoggerFactory.getLogger(BaseJob.class);
    /**
     * Set by Spring through the setter below; package-private, so only subclasses in this package
     * can reach it.
     */
    BaseService baseService;

    @Autowired
    public void setBaseService(BaseService baseService) {
        this.baseService = baseService;
    }

    /**
     * 任务执行入口  子类重新改方法
     *
     * @param jobExecutionContext
     */
    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        String methodName = this.getClass().getName() + ".execute(JobDataMap jobDataMap)";
        log.info("定时任务:" + methodName + ",执行开始");
        String paraJson = "";
        boolean fastOptRst;
        String exceptionMsg = "";
        try {
            // Code that reads the security context during the run sees the name quartzJob; the
            // two-argument token is not marked authenticated.
            Authentication auth = new UsernamePasswordAuthenticationToken("quartzJob", null);
            SecurityContextHolder.getContext().setAuthentication(auth);
            // Parameters come from the trigger's map, so values put only on the JobDetail are not
            // passed to the subclass.
            JobDataMap jobDataMap = jobExecutionContext.getTrigger().getJobDataMap();
            paraJson = JSONArray.fromObject(jobDataMap).toString();
            fastOptRst = this.execute(jobDataMap);
        } catch (RuntimeException ex) {
            // Only RuntimeException is caught here; the run then counts as failed, and paraJson
            // stays empty if the failure came before it was set.
            exceptionMsg = "定时任务执行失败" + ex.getMessage();
            log.error("定时任务执行失败", ex);
            fastOptRst = false;
        } finally {
            // In finally, so the context is cleared after a failure too and the next job on the
            // same thread starts without it.
            SecurityContextHolder.clearContext();
        }

        if (log.isDebugEnabled()) {
            log.debug("执行方法：" + methodName);
            log.debug("参数:" + paraJson);
            log.debug("执行结果：" + fastOptRst);
        }

        if (!fastOptRst) {
            String mailTitle = "定时任务执行失败";
            String mailContent = "执行类：" + methodName + "/r/n参数：" + paraJson;
            String warnText = "请检查定时任务";

        }
        log.info("定时任务:" + methodName + ",执行完成");
    }

    /**
     * Subclasses do the work here; returning false or throwing a RuntimeException both make the
     * run count as failed.
     */
    public abstract boolean execute(JobDataMap jobDataMap);
}
