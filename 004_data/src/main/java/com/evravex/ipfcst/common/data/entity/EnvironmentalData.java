/*
 * JPA entity storing one statistics record for an equipment attribute: maximum, minimum and
 * average values, the number of samples counted, and the times the extremes and the statistic were
 * taken. Unlike DisplayConfig it extends no base entity; Lombok @Data generates accessors and
 * equals/hashCode over these fields only.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;

@Entity
@Data
public class EnvironmentalData implements Serializable {

    /**
     * Ids come from the same custom generator that DisplayConfig uses.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO,generator = "myid")
    @GenericGenerator(name="myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;
    @Column
    private EquipmentTypeEnum equipmentTypeEnum;

    @Column
    private Integer equipmentId;

    /**
     * No database foreign key is created, and updatable=false keeps the link fixed after insert.
     */
    @OneToOne
    @JoinColumn(name = "equipmentAttributeId", foreignKey = @ForeignKey(value = ConstraintMode.NO_CONSTRAINT),updatable = false)
    private EquipmentAttribute equipmentAttribute;

    @Column
    private BigDecimal maxValue;

    @Column
    private BigDecimal minValue;

    @Column
    private BigDecimal avgValue;

    @Column
    private Integer statisticalDataNum;

    @Column
    private Date maxValueTime;

    @Column
    private Date minValueTime;

    @Column
    private Date statisticalTime;

    @Column
    private BigDecimal maxAvgValue;

    @Column
    private BigDecimal minAvgValue;
}
