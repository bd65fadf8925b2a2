/*
 * Record of one ultra-short-term coefficient parse, holding a generated id and the parse time,
 * with other columns from AbstractBaseEntity. parseTime is a Date mapped as a timestamp, whereas
 * several sibling entities keep times as Long milliseconds.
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
 * 超短期修正系数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class UltraShortTermCoefficient extends AbstractBaseEntity {
    /**
     * CustomIDGenerator keeps an id already on the object and otherwise issues the next increment
     * value past ids it has handled.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 解析时间
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column
    private Date parseTime;
}
