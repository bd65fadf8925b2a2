/*
 * Single-row flag entity: sign 0 means no power limit, and the code gives no meaning to other
 * values.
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
 * 限电计划标识，id 固定为 1
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class PowerLimitPlanSign extends AbstractBaseEntity {
    /**
     * CustomIDGenerator keeps an id already set on the object, which lets callers save the one row
     * under the fixed id 1 instead of a generated one.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 限电标识：0 不限电
     */
    @Column
    private Integer sign;
}
