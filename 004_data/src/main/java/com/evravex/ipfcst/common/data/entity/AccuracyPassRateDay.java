/*
 * JPA entity that maps one row of short-term and ultra-short-term accuracy and pass-rate figures,
 * keyed by a Long timestamp. All four figures are stored as free-form Strings, so the column type
 * enforces no numeric format or range.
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
 * The id comes from CustomIDGenerator through the generator name "myid". Lombok's callSuper
 * equality combines AbstractBaseEntity's equals and hashCode with every field here, including id,
 * so the hash of a new instance changes once persisting assigns the id.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class AccuracyPassRateDay extends AbstractBaseEntity {
    /**
     * 主键id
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
     * 短期准确率
     */
    @Column
    private String shortTermAccuracy;
    /**
     * 短期合格率
     */
    @Column
    private String shortTermPassRate;
    /**
     * 超短期准确率
     */
    @Column
    private String ultraShortTermAccuracy;
    /**
     * 超短期合格率
     */
    @Column
    private String ultraShortTermPassRate;

}
