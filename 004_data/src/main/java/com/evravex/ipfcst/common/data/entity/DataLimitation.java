/*
 * JPA entity holding one limit: the Long time it occurs and its upper and lower bounds as exact
 * BigDecimal values.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;

/**
 * Lombok's equals compares the bounds with BigDecimal.equals, so 1.0 and 1.00 count as different,
 * and it also compares AbstractBaseEntity's fields.
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class DataLimitation extends AbstractBaseEntity {

    /**
     * Uses the same myid generator as DataLimitationLog.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO,generator = "myid")
    @GenericGenerator(name="myid",strategy="com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    @Column
    private Integer id;

    //限定发生时间
    @Column
    private Long limitTime;
    //最大值
    @Column
    private BigDecimal upperLimit;
    //最小值
    @Column
    private BigDecimal lowerLimit;
}
