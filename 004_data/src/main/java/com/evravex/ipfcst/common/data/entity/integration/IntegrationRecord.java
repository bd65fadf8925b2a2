/*
 * JPA entity for one record of correction and reporting status. Each row holds a data type, a data
 * date and a morning or afternoon marker, and then keeps the correction status and time and the
 * reporting status and time as strings.
 */
package com.evravex.ipfcst.common.data.entity.integration;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 集成修正与上报记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class IntegrationRecord extends AbstractBaseEntity {
    /**
     * The id comes from the Hibernate generator registered here as "myid", whose class is named by
     * its full path in the strategy attribute.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 数据类型，如 FORE
     */
    @Column
    private String type;

    /**
     * 数据日期
     */
    @Column
    private Long time;

    /**
     * 上午/下午
     */
    @Column
    private String amPm;

    /**
     * 修正状态
     */
    @Column
    private String correctStatus;

    /**
     * 修正时间
     */
    @Column
    private String correctTime;

    /**
     * 上报状态
     */
    @Column
    private String upStatus;

    /**
     * 上报时间
     */
    @Column
    private String upTime;
}
