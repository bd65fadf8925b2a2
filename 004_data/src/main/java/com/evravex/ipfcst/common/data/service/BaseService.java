/*
 * Shared Spring service that reads system parameters and the station record, derives per-15-minute
 * open capacity from active overhaul plans, stores alarms and manages Quartz jobs. Both public
 * scheduleJob overloads build a trigger and pass it to the generic scheduleJob. That method either
 * replaces an existing trigger or registers a new JobDetail with it, and resumeJob then unpauses
 * it. A job and its trigger share the jobCode as their name in the default group, which is how
 * pauseJob, resumeJob, deleteJob and the status and fire-time lookups find them. Collaborators
 * arrive through setter injection, so they stay null if the class is built by hand.
 */
package com.evravex.ipfcst.common.data.service;

import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.NumberUtils;
import com.evravex.ipfcst.common.data.constant.enums.AlarmStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.SysAlarm;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.job.BaseJob;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.SysAlarmRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.sun.istack.internal.NotNull;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.CronTriggerFactoryBean;
import org.springframework.scheduling.quartz.JobDetailFactoryBean;
import org.springframework.scheduling.quartz.SimpleTriggerFactoryBean;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * base service
 *
 */
@Service
public class BaseService {

    private static final Logger log = LoggerFactory.getLogger(BaseService.class);

    private SysParameterRepository sysParameterRepository;
    private ElectricFieldRepository electricFieldRepository;

    private OverhaulPlanRepository overhaulPlanRepository;

    private SysAlarmRepository sysAlarmRepository;

    public BaseService() {
    }

    /**
     * Quartz scheduler used by every job method; jobs and triggers are looked up in it by jobCode
     * alone.
     */
    private Scheduler scheduler;



    @Autowired
    public void setOverhaulPlanRepository(OverhaulPlanRepository overhaulPlanRepository) {
        this.overhaulPlanRepository = overhaulPlanRepository;
    }

    @Autowired
    public void setElectricFieldRepository(ElectricFieldRepository electricFieldRepository) {
        this.electricFieldRepository = electricFieldRepository;
    }

    @Autowired
    public void setSysParameterRepository(SysParameterRepository sysParameterRepository) {
        this.sysParameterRepository = sysParameterRepository;
    }


    @Autowired
    public void setSysAlarmRepository(SysAlarmRepository sysAlarmRepository) {
        this.sysAlarmRepository = sysAlarmRepository;
    }

    @Autowired
    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Suspends any caller transaction and reads outside it. A missing key and a row whose value is
     * null both yield defaultValue, because Optional.map turns a null value into an empty
     * Optional.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public String getSysParameter(String key,String defaultValue) {
        Optional<SysParameter> optional = sysParameterRepository.findBySysKey(key);
        return optional.map(SysParameter::getSysValue).orElse(defaultValue);
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public ElectricField getElectricField() throws BusinessException {
        // Takes the single station row whose stationCode is set; when the repository returns null,
        // the method logs an error and throws BusinessException, so callers never receive null.
        Optional<ElectricField> electricFieldOptional = Optional.ofNullable(electricFieldRepository.findByStationCodeIsNotNull());
        if (electricFieldOptional.isPresent()) {
            return electricFieldOptional.get();
        }
        log.error("场站信息未维护！！！");
        throw new BusinessException("场站信息未维护！！！");
    }

    /**
     * 查询时间段内可开放容量
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param capacity 场站可开放容量
     * @return 每15分钟时刻对应的可开放容量
     */
    public Map<Long, BigDecimal> queryOpenCapacity(Long startTime, Long endTime, BigDecimal capacity) throws BusinessException{
        // Loads only plans with status 1 whose span overlaps [startTime, endTime], both bounds
        // inclusive: a plan ending before the window or starting after it is left out.
        List<OverhaulPlan> overhaulPlans = overhaulPlanRepository.findByEndTimeGreaterThanEqualAndStartTimeLessThanEqualAndStatus(startTime, endTime, 1);
        Map<Long, BigDecimal> resultMap = new HashMap<>();

        // Steps every 15 minutes from startTime up to and including endTime, so keys are epoch
        // millis aligned to startTime, not to clock quarters. For example, 00:00 to 01:00 yields
        // five keys, and a startTime after endTime yields an empty map.
        for (Date current = new Date(startTime); !current.after(new Date(endTime)); current = DateUtil.offsetMinute(current, 15)){

            // Each slot starts at the full capacity, and the loop below can only lower it.
            resultMap.put(current.getTime(),capacity);
            for (OverhaulPlan overhaulPlan : overhaulPlans) {

                Date oStartTime = new Date(overhaulPlan.getStartTime());
                Date oEndTime = new Date(overhaulPlan.getEndTime());
                BigDecimal openCapacity;
                // A plan covers the slot when the slot lies between the plan's start and end, both
                // inclusive.
                if (!current.before(oStartTime) && !current.after(oEndTime)) {
                     openCapacity = NumberUtils.subtract(capacity,
                            overhaulPlan.getOverhaulCapactity(), 2);
                    // Keeps the lowest value over overlapping plans instead of summing their
                    // reductions. With capacity 100 and plans of 20 and 30 covering one slot, the
                    // candidates are 80 and then 70, so the slot gets 70, not 50.
                    if (resultMap.get(current.getTime()).compareTo(openCapacity) > 0) {

                        resultMap.put(current.getTime(), openCapacity);
                    }
                }

            }
        }

        return resultMap;

    }

    /**
     * @param jobClass the class of job
     * @param jobCode the identity code of job
     * @param jobRunStartTime the start time of job first run
     * @param jobRunRepeatInterval the interval of job repeat
     * @param paramMap the param data of job Data
     * @param <T> base job
     */
    public <T extends BaseJob> void scheduleJob(@NotNull Class<T> jobClass,@NotNull String jobCode,@NotNull Long jobRunStartTime,@NotNull Long jobRunRepeatInterval, Map<String,Object> paramMap) throws SchedulerException, ParseException {

        // Builds a repeating trigger named jobCode that carries paramMap as its job data,
        // registers or replaces it, then resumes it so that a trigger left paused by pauseJob
        // fires again.
        SimpleTrigger simpleTrigger = getSimpleTrigger(jobCode, jobRunStartTime, jobRunRepeatInterval, paramMap);
        scheduleJob(jobClass,simpleTrigger,jobCode);
        resumeJob(jobCode);
    }

    /**
     * @param jobClass the class of job
     * @param jobCode the identity code of job
     * @param jobRunStartTime the start time of job first run
     * @param cronExpression the cron expression of job trigger
     * @param paramMap the param data of job Data
     * @param <T> base job
     */
    public <T extends BaseJob> void scheduleJob(@NotNull Class<T> jobClass,@NotNull String jobCode,@NotNull Long jobRunStartTime,@NotNull String cronExpression, Map<String,Object> paramMap) throws SchedulerException, ParseException {

        // Same flow as the interval overload but with a cron trigger; a malformed cronExpression
        // raises ParseException while the trigger is built, before the scheduler is touched.
        CronTrigger cronTrigger = getCronTrigger(jobCode, jobRunStartTime, cronExpression, paramMap);
        scheduleJob(jobClass,cronTrigger, jobCode);
        resumeJob(jobCode);
    }

    public <T extends BaseJob,E extends Trigger> void scheduleJob(@NotNull Class<T> jobClass,@NonNull E trigger,@NotNull String jobCode) throws SchedulerException, ParseException {

        // Existence is checked by trigger key. An existing trigger is swapped for the new one and
        // keeps its current job, so jobClass only matters when no trigger named jobCode exists
        // yet.
        if (scheduler.checkExists(trigger.getKey())) {
            scheduler.rescheduleJob(trigger.getKey(), trigger);
        } else {
            // The job detail gets no data of its own; paramMap travels only in the trigger's job
            // data map.
            JobDetailFactoryBean jobDetailFactoryBean = new JobDetailFactoryBean();
            //定义任务类
            jobDetailFactoryBean.setJobClass(jobClass);
            //设置任务名称
            jobDetailFactoryBean.setName(jobCode);
            // afterPropertiesSet creates the JobDetail; before that call getObject returns null
            // and there would be nothing to schedule.
            jobDetailFactoryBean.afterPropertiesSet();
            // 获取定义好的任务明细
            JobDetail jobDetail = jobDetailFactoryBean.getObject();
            // 运行定时器
            scheduler.scheduleJob(jobDetail, trigger);
        }
    }

    public void deleteJob(@NotNull String jobCode) throws SchedulerException {

        // Deleting by JobKey also unschedules the job's triggers in Quartz, and an unknown jobCode
        // is ignored instead of raising an error.
        JobKey jobKey = JobKey.jobKey(jobCode);
        if (scheduler.checkExists(jobKey)) {
            scheduler.deleteJob(jobKey);
        }
    }
    public void pauseJob(@NotNull String jobCode) throws SchedulerException {

        // Pauses only the trigger named jobCode, the one scheduleJob created; the job detail stays
        // registered, and an unknown code is ignored.
        TriggerKey triggerKey = TriggerKey.triggerKey(jobCode);
        if (scheduler.checkExists(triggerKey)) {
            scheduler.pauseTrigger(triggerKey);
        }
    }
    public void resumeJob(@NotNull String jobCode) throws SchedulerException {

        // Undoes pauseJob and also runs at the end of both public scheduleJob overloads; an
        // unknown code is ignored.
        TriggerKey triggerKey = TriggerKey.triggerKey(jobCode);
        if (scheduler.checkExists(triggerKey)) {
            scheduler.resumeTrigger(triggerKey);
        }
    }


    private SimpleTrigger getSimpleTrigger(@NotNull String jobCode,@NotNull Long jobRunStartTime,@NotNull Long jobRunRepeatInterval, Map<String,Object> paramMap) throws SchedulerException {

        SimpleTriggerFactoryBean simpleTriggerFactoryBean = new SimpleTriggerFactoryBean();
        // A null paramMap leaves the trigger with an empty job data map.
        if(paramMap!=null){
            simpleTriggerFactoryBean.setJobDataAsMap(paramMap);
        }

        //定义任务执行开始的时间
        simpleTriggerFactoryBean.setStartTime(new Date(jobRunStartTime));
        //任务执行的间隔时间
        simpleTriggerFactoryBean.setRepeatInterval(jobRunRepeatInterval);
        //给任务命名
        simpleTriggerFactoryBean.setName(jobCode);
        // Repeat interval is in milliseconds, and no repeat count is set, so the factory bean's
        // default of repeating indefinitely applies. After a misfire, the missed firings are
        // dropped and the trigger continues at its next scheduled time.
        simpleTriggerFactoryBean.setMisfireInstruction(SimpleTrigger.MISFIRE_INSTRUCTION_RESCHEDULE_NEXT_WITH_REMAINING_COUNT);
        // afterPropertiesSet assembles the trigger from the settings above, and getObject only
        // returns it after this call.
        simpleTriggerFactoryBean.afterPropertiesSet();
        return simpleTriggerFactoryBean.getObject();
    }

    private CronTrigger getCronTrigger(@NotNull String jobCode,@NotNull Long jobRunStartTime,@NotNull String cronExpression, Map<String,Object> paramMap) throws SchedulerException, ParseException {

        CronTriggerFactoryBean cronTriggerFactoryBean = new CronTriggerFactoryBean();
        if(paramMap!=null){
            cronTriggerFactoryBean.setJobDataAsMap(paramMap);
        }

        //定义任务执行开始的时间
        cronTriggerFactoryBean.setStartTime(new Date(jobRunStartTime));
        //任务执行的间隔表达式
        cronTriggerFactoryBean.setCronExpression(cronExpression);
        //给任务命名
        cronTriggerFactoryBean.setName(jobCode);
        // Missed cron firings are skipped, and the trigger waits for its next matching time. It
        // fires only at matching times on or after jobRunStartTime.
        cronTriggerFactoryBean.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
        // Parses the cron expression and builds the trigger; a malformed expression throws
        // ParseException here.
        cronTriggerFactoryBean.afterPropertiesSet();
        return cronTriggerFactoryBean.getObject();
    }

    public Date getJobPreviousFireTime(@NotNull String jobCode) throws SchedulerException {

        // Throws when no trigger named jobCode exists; otherwise the result is null until the
        // trigger has fired once.
        TriggerKey triggerKey = new TriggerKey(jobCode);
        Trigger trigger = scheduler.getTrigger(triggerKey);
        if (trigger == null) {
            throw new SchedulerException(jobCode+"任务不存在!");
        }

        return trigger.getPreviousFireTime();
    }
    /**
     * Package-private. It does the same lookup as above and returns null once the trigger will not
     * fire again, as with a simple trigger that has completed.
     */
    Date getJobNextFireTime(@NotNull String jobCode) throws SchedulerException {

        TriggerKey triggerKey = new TriggerKey(jobCode);
        Trigger trigger = scheduler.getTrigger(triggerKey);
        if (trigger == null) {
            throw new SchedulerException(jobCode+"任务不存在!");
        }

        return trigger.getNextFireTime();
    }

    public String getJobStatus(@NotNull String jobCode) throws SchedulerException {

        TriggerKey triggerKey = new TriggerKey(jobCode);
        // getTriggerState reports NONE for an unknown jobCode instead of throwing, so this method
        // returns a label for missing jobs as well.
        String triggerStateName = scheduler.getTriggerState(triggerKey).name();
        // Maps Quartz state names to Chinese display labels; any name not listed here is returned
        // unchanged.
        if ("NONE".equals(triggerStateName)){
            return "不存在";
        }else if ("NORMAL".equals(triggerStateName)){
            return "正常";
        }else if ("PAUSED".equals(triggerStateName)){
            return "暂停";
        }else if ("COMPLETE".equals(triggerStateName)){
            return "完成";
        }else if ("ERROR".equals(triggerStateName)){
            return "错误";
        }else if ("BLOCKED".equals(triggerStateName)){
            return "阻塞";
        }
        return triggerStateName;
    }
    /**
     * 添加告警
     * @param type 告警分类
     * @param name 名称
     * @param describe 描述
     * @param errorInfo 错误异常栈
     * @param solution 快速解决途径
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void saveSysAlarm(@NotNull AlarmTypeEnum type,
                             @NotNull String name, @NotNull String describe, String errorInfo, String solution){
        // Every new alarm starts with status E1, and errorInfo and solution may be null.
        SysAlarm sysAlarm = new SysAlarm();
        sysAlarm.setAlarmTypeEnum(type);
        sysAlarm.setName(name);
        sysAlarm.setDescribe(describe);
        sysAlarm.setAlarmStatusEnum(AlarmStatusEnum.E1);
        sysAlarm.setErrorInfo(errorInfo);
        sysAlarm.setSolution(solution);

        // Runs with REQUIRED propagation, so inside a caller's transaction the alarm rolls back
        // together with the caller's work.
        sysAlarmRepository.save(sysAlarm);

    }

}
