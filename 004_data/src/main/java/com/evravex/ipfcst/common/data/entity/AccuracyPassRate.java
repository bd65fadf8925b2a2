/*
 * JPA entity holding one row of forecast accuracy and pass-rate figures, keyed by a generated id
 * and tagged with a timestamp, for short-term, ultra-short-term and mid-term horizons. Each figure
 * is stored as a string column.
 */
package com.evravex.ipfcst.common.data.entity;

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
 * Lombok generates accessors, and equals/hashCode compare the inherited AbstractBaseEntity state
 * as well as these fields.
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class AccuracyPassRate extends AbstractBaseEntity {

    /**
     * The primary key comes from the CustomIDGenerator class, which is linked to this field
     * through the generator name "myid".
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 时间戳
     */
    @Column
    private Long time;
    /**
     * 短期精度
     */
    @Column
    private String shortTermAccuracy;
    /**
     * 短期合格率
     */
    @Column
    private String shortTermPassRate;
    /**
     * 超短期精度
     */
    @Column
    private String ultraShortTermAccuracy;
    /**
     * 超短期合格率
     */
    @Column
    private String ultraShortTermPassRate;
    /**
     * 中期精度
     */
    @Column
    private String midTermAccuracy;
    /**
     * 中期合格率
     */
    @Column
    private String midTermPassRate;
}
