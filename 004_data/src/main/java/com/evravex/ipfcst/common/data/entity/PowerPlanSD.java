/*
 * Maps one planned power value at a planned time to a JPA entity that inherits shared columns from
 * AbstractBaseEntity. Lombok's equals and hashCode also compare the inherited fields, not only the
 * ones declared here.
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

@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class PowerPlanSD extends AbstractBaseEntity {

    /**
     * Uses the same "myid" custom generator as the other entities for its key.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    @Column
    private Integer id;
    //计划时间
    @Column(name = "PLAN_TIME")
    private Long planTime;
    //计划功率
    @Column(name = "PLAN_VALUE")
    private Float planValue;
}
