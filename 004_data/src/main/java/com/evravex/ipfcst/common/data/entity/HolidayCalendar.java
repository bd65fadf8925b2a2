/*
 * Entity for a named date range for one station, marked as a holiday or a special working day by
 * an enum stored under its constant name. startTime and endTime are midnight timestamps in
 * milliseconds. days is stored next to them rather than computed here, so writers must keep all
 * three consistent.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.HolidayTypeEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 节假日日历：E1 假期，E2 特殊工作日
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class HolidayCalendar extends AbstractBaseEntity {
    /**
     * The id comes from CustomIDGenerator: an id already on the object is kept, and otherwise the
     * next increment value past known ids is used.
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
     * 开始时间（当天零点毫秒）
     */
    @Column
    private Long startTime;

    /**
     * 结束时间（当天零点毫秒）
     */
    @Column
    private Long endTime;

    /**
     * 天数
     */
    @Column
    private Integer days;

    /**
     * 日期类型
     */
    @Column
    @Enumerated(EnumType.STRING)
    private HolidayTypeEnum holidayTypeEnum;

    /**
     * 场站编号
     */
    @Column
    private String stationCode;
}
