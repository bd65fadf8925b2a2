/*
 * Persisted definition of a scheduled job for one station. It holds the job's name, type,
 * implementing class name, schedule string, start time, state and last fire time. cronExpression
 * does double duty: a value without spaces, such as 300, is an interval in seconds, while a spaced
 * value like "0 0/15 * * * ?" is a cron expression. laetFireTime is a timestamp Date, unlike the
 * Long startTime.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 定时任务
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class Quartz extends AbstractBaseEntity {
    /**
     * The id comes from CustomIDGenerator, which keeps an id already set on the job and otherwise
     * issues the next increment value past known ids.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 任务名称（也是 Quartz 的 job 与 trigger 名）
     */
    @Column
    private String jobName;

    /**
     * 任务类型
     */
    @Column
    private String jobType;

    /**
     * 执行类全名
     */
    @Column
    private String executeClass;

    /**
     * cron 表达式；不含空格时为间隔秒数
     */
    @Column
    private String cronExpression;

    /**
     * 开始时间
     */
    @Column
    private Long startTime;

    /**
     * 任务状态
     */
    @Column
    private String jobState;

    /**
     * 上次执行时间
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column
    private Date laetFireTime;

    /**
     * 场站编号
     */
    @Column
    private String stationCode;
}
