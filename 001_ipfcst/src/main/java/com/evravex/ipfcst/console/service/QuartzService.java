/*
 * Keeps scheduled job definitions stored through QuartzRepository in step with the running
 * scheduler, using job helpers inherited from BaseService. updateState is the central path: it
 * loads the class named by a row, schedules it by cron expression or by an interval in seconds,
 * pauses it when the row's state says 暂停, and saves the row. save, both saveCloud overloads and
 * initJobClass all schedule through it. The listing methods refresh each row's live state and last
 * fire time from the scheduler. initJobClass first loads job rows from a SQL script chosen by
 * province and station type.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.Quartz;
import com.evravex.ipfcst.common.data.repository.QuartzRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class QuartzService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(QuartzService.class);

    private final QuartzRepository quartzRepository;

    /**
     * These four datasource settings are used only by initJobClass, to open a separate JDBC
     * connection for the script.
     */
    @Value("${spring.datasource.druid.username}")
    private String username;

    @Value("${spring.datasource.druid.password}")
    private String password;

    @Value("${spring.datasource.druid.driver-class-name}")
    private String driverClassName;

    @Value("${spring.datasource.druid.url}")
    private String url;

    @Autowired
    public QuartzService(QuartzRepository quartzRepository){
        this.quartzRepository = quartzRepository;
    }

    /**
     * NOT_SUPPORTED runs the lookup outside any surrounding transaction.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Quartz findByName(String jobName){
        return quartzRepository.findByJobName(jobName);
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Quartz findByClass(String executeClass){
        return quartzRepository.findByExecuteClass(executeClass);
    }

    /**
     * Delegates to updateState. The return inside finally means the result is false whenever
     * anything throws, and no exception reaches the caller.
     */
    @Transactional(
            propagation = Propagation.REQUIRED
    )
    public boolean save(Quartz qt){
        boolean flag = false;
        try{
            flag = updateState(qt);
        } catch (Exception e){
            log.error("系统错误", e);
        } finally {
            return flag;
        }
    }

    /**
     * Takes comma-separated ids, for example "3,7", removing each scheduler job before its row. An
     * empty string returns false. A missing or non-numeric id throws, is logged and gives false,
     * but ids handled before it stay deleted because the exception is caught.
     */
    @Transactional(
            propagation = Propagation.REQUIRED
    )
    public boolean deleteById(String ids){
        boolean flag = false;
        try {
            if(!ids.isEmpty()) {
                String[] id = ids.split(",");
                if (null != id && id.length > 0) {
                    for (String did : id) {
                        Quartz quartz = quartzRepository.findById(Integer.parseInt(did)).get();
                        deleteJob(quartz.getJobName());
                        quartzRepository.delete(quartz);
                    }
                } else {
                    Quartz quartz = quartzRepository.findById(Integer.parseInt(ids)).get();
                    deleteJob(quartz.getJobName());
                    quartzRepository.delete(quartz);
                }
                flag = true;
            }
        } catch (Exception e){
            log.error("系统错误", e);
        } finally {
            return flag;
        }
    }

    /**
     * 分页获取任务列表
     * @param jobName
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> getQuartz(String jobName, String jobType, Integer page, Integer size) throws SchedulerException {
        // Page numbers are 1-based: page 1 becomes PageRequest.of(0, size), and page 0 gives a
        // negative index, which PageRequest rejects.
        Map<String, Object> map = new HashMap<>();
        Specification<Quartz> specification = this.getQuerySpecification(jobName, jobType);
        Pageable pageable = PageRequest.of(page-1, size);
        Page quartzPage = quartzRepository.findAll(specification, pageable);
        List<Quartz> quartzs = quartzPage.getContent();
        if(null != quartzs && quartzs.size() > 0){
            for(Quartz quartz : quartzs){
                // Overwrites the stored state and last fire time with the scheduler's view before
                // returning the page.
                quartz.setJobState(getJobStatus(quartz.getJobName()));
                quartz.setLaetFireTime(getJobPreviousFireTime(quartz.getJobName()));
            }
        }
        // Writes the refreshed scheduler state back to the rows.
        quartzRepository.saveAll(quartzs);
        map.put("emps",quartzs);
        map.put("count", quartzPage.getTotalElements());
        return map;
    }

    /**
     * 获取全部任务列表
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public List<Quartz> getAll() throws SchedulerException {
        List<Quartz> quartzs = quartzRepository.findAll();
        if(null != quartzs && quartzs.size() > 0){
            for(Quartz quartz : quartzs){
                quartz.setJobState(getJobStatus(quartz.getJobName()));
                quartz.setLaetFireTime(getJobPreviousFireTime(quartz.getJobName()));
            }
        }
        return quartzs;
    }

    /**
     * 任务列表查询条件
     * @param jobName
     * @param jobType
     * @return
     */
    private Specification<Quartz> getQuerySpecification(String jobName, String jobType) {
        // The intersection cast makes the lambda serializable. A null jobName or jobType throws,
        // while an empty one adds no condition; with no conditions cb.and() is an empty
        // conjunction and matches every row.
        return (Specification<Quartz> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (!jobName.isEmpty()) {
                predicates.add(cb.like(root.get("jobName").as(String.class), "%" + jobName + "%"));
            }
            if (!jobType.isEmpty()) {
                predicates.add(cb.like(root.get("jobType").as(String.class), "%" + jobType + "%"));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * 状态更改
     * @param quartz
     * @return
     */
    @Transactional(
            propagation = Propagation.REQUIRED
    )
    public boolean updateState(Quartz quartz){
        boolean flag = false;
        try{
            // Loading and instantiating the class first means an unknown or non-instantiable class
            // fails before anything is scheduled, and the method returns false.
            Class c = Class.forName(quartz.getExecuteClass());
            c.newInstance();
            // A value containing a space is treated as a cron expression; otherwise as seconds, so
            // "30" becomes a 30000 ms interval. Values above 2147483 overflow int before widening
            // to Long.
            if(quartz.getCronExpression().indexOf(" ")!=-1){
                scheduleJob(c, quartz.getJobName(), quartz.getStartTime(), quartz.getCronExpression(), null);
            }else{
                scheduleJob(c, quartz.getJobName(), quartz.getStartTime(), Long.valueOf(Integer.parseInt(quartz.getCronExpression()) * 1000), null);
            }
            // A row in state 暂停 is scheduled and then paused, keeping its stored state. Any other
            // state is replaced by the scheduler's status, and a null state throws and is caught
            // below.
            if(quartz.getJobState().equals("暂停")){
                pauseJob(quartz.getJobName());
                log.debug("定时任务暂停：" + quartz.getJobName());
            }
            if(!quartz.getJobState().equals("暂停")){
                log.debug("定时任务正常：" + quartz.getJobName());
                quartz.setJobState(getJobStatus(quartz.getJobName()));
            }
            quartzRepository.save(quartz);
            flag = true;
        } catch(Exception e) {
            log.error("系统错误"+e);
        } finally {
            return flag;
        }
    }

    /**
     * 保存采集的quartz数据
     * @param quartz
     */
    @Transactional(
            propagation = Propagation.REQUIRED,
            rollbackFor = Exception.class
    )
    public void saveCloud(Quartz quartz){
        // Reusing the id of the row with the same job name makes the save update that row instead
        // of adding a second one.
        Quartz quartzOld = quartzRepository.findByJobName(quartz.getJobName());
        if(quartzOld != null){
            quartz.setId(quartzOld.getId());
        }
        updateState(quartz);
    }

    /**
     * 保存列表
     * @param quartzs
     */
    @Transactional(
            propagation = Propagation.REQUIRED,
            rollbackFor = Exception.class
    )
    public void saveCloud(List<Quartz> quartzs){
        // Replaces everything: each stored row and its job are removed first, then each incoming
        // row is scheduled. Per-item false results are ignored.
        List<Quartz> quartzs1 = quartzRepository.findAll();
        if(quartzs1 != null && quartzs1.size()>0){
            for(Quartz quartz:quartzs1){
                deleteById(String.valueOf(quartz.getId()));
            }
        }
        if(quartzs != null && quartzs.size()>0){
            for(Quartz quartz:quartzs){
                updateState(quartz);
            }
        }
    }

    /**
     * 初始化定时任务
     * Read committed: the rows the script commits on its own connection are read back in this transaction.
     * @return
     */
    @Transactional(
            propagation = Propagation.REQUIRED,
            isolation = Isolation.READ_COMMITTED,
            rollbackFor = Exception.class
    )
    public Boolean initJobClass() throws SQLException {
        Connection connection = null;
        try {
            Class.forName(driverClassName);
            connection = DriverManager.getConnection(url, username, password);
            ElectricField electricField = super.getElectricField();
            // Any type code other than 2 uses G. The script path is sql/jobload/E{province
            // code}_JOB_{G|F}.sql, for example E37_JOB_F.sql for province code 37 and type 2.
            String elType = "G";
            //风场类型
            if(electricField.getElectricFieldTypeEnum().getCode() == 2){
                elType = "F";
            }
            //省代码
            String province = "E" + electricField.getProvinceEnum().getCode();
            ClassPathResource rc = new ClassPathResource("sql/jobload/" + province + "_JOB_"+elType+".sql");
            EncodedResource er = new EncodedResource(rc, "utf-8");
            // Runs on the connection opened above rather than the transaction's own.
            ScriptUtils.executeSqlScript(connection, er);
            // The script only adds rows; each row the scheduler doesn't hold yet is scheduled like a saved one.
            for (Quartz quartz : quartzRepository.findAll()) {
                // Rows whose job status is "不存在" are scheduled; rows the scheduler already knows
                // are left alone.
                if ("不存在".equals(getJobStatus(quartz.getJobName()))) {
                    updateState(quartz);
                }
            }
            return true;
        } catch (Exception e) {
            // Any failure prints the stack trace and the method returns false; the connection is
            // still closed in finally, and a failing close propagates as SQLException.
            e.printStackTrace();
        } finally {
            if(connection != null){
                connection.close();
            }
        }
        return false;
    }
}
