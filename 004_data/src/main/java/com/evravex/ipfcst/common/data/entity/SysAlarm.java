/*
 * System alarm entity holding a name, a description, a stack trace, a quick solution, and two
 * enums for category and handling state, both stored by constant name. errorInfo is a @Lob, so
 * long stack traces are not limited to the default string column length of 255. A new alarm
 * normally starts at AlarmStatusEnum E1.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.AlarmStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 系统告警
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class SysAlarm extends AbstractBaseEntity {
    /**
     * The id comes from CustomIDGenerator: a preset id is kept, and otherwise the next increment
     * value past known ids is issued.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 名称
     */
    @Column
    private String name;

    /**
     * 描述
     */
    @Column
    private String describe;

    /**
     * 错误异常栈
     */
    @Lob
    @Column
    private String errorInfo;

    /**
     * 快速解决途径
     */
    @Column
    private String solution;

    /**
     * 告警分类
     */
    @Column
    @Enumerated(EnumType.STRING)
    private AlarmTypeEnum alarmTypeEnum;

    /**
     * 处理状态
     */
    @Column
    @Enumerated(EnumType.STRING)
    private AlarmStatusEnum alarmStatusEnum;
}
