/*
 * JPA entity for a saved custom report: a name, integer and text settings, an interval, an update
 * flag and timingRealTime, added to AbstractBaseEntity's fields. Lombok's equals and hashCode also
 * take in those superclass fields, since callSuper is true.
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

@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class CustomReportForm extends AbstractBaseEntity {

    /**
     * Ids come from CustomIDGenerator, registered as myid, the same generator DataLimitation and
     * DataLimitationLog use.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO,generator = "myid")
    @GenericGenerator(name="myid",strategy="com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    //报表名称
    @Column
    private String name;

    @Column
    private Integer dq;

    @Column
    private Integer cdq;

    private String rp;

    @Column
    private String nwp;

    @Column
    private String env;

    @Column
    private Integer interval;

    //是否更新
    @Column
    private Boolean isUpdate;

    @Column
    private String timingRealTime;
}
