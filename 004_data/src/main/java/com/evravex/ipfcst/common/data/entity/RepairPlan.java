/*
 * Entity whose own column is only a generated Integer id; the rest of its state comes from
 * AbstractBaseEntity.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 检修计划（备用表）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class RepairPlan extends AbstractBaseEntity {
    /**
     * CustomIDGenerator keeps an id already present on the object and otherwise issues the next
     * increment value above ids it has handled.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;
}
