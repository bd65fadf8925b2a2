/*
 * Maintenance plan for one station: a named time window with the capacity under overhaul and a
 * numeric status, where 1 is in effect and 2 is ended. mcTime should record when status became 2,
 * but nothing here links the two, so code that ends a plan must set both. finalEntryTime records
 * the last edit.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 检修计划
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class OverhaulPlan extends AbstractBaseEntity {
    /**
     * The id comes from CustomIDGenerator, which keeps a preset id and otherwise issues the next
     * increment value past ids already seen.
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
     * 开始时间
     */
    @Column
    private Long startTime;

    /**
     * 结束时间
     */
    @Column
    private Long endTime;

    /**
     * 检修容量
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal overhaulCapactity;

    /**
     * 状态：1 生效，2 结束
     */
    @Column
    private Integer status;

    /**
     * 结束时刻（状态改为 2 的时间）
     */
    @Column
    private Long mcTime;

    /**
     * 最后录入时间
     */
    @Column
    private Long finalEntryTime;

    /**
     * 场站编号
     */
    @Column
    private String stationCode;
}
