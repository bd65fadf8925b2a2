/*
 * Records one fan reading for one attribute at its original timestamp, together with the category
 * it was judged to fall into, its original value and its corrected value. Rational is one of the
 * categories, so a row can also record data that was judged reasonable. Both values default to
 * -99, so a row saved without them holds -99 instead of null. Unlike EnvironmentalDataOne, the
 * attribute link here can be changed by updates.
 */
package com.evravex.ipfcst.common.data.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.Getter;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 风机假数据记录
 */

@Entity
@Data
public class FakeDataRecord {
    /**
     * The key is generated by the myid generator on first persist, the same scheme the other
     * entities use.
     */
    @Getter
    @Id
    @Order(value = 1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")//指定id生成器名称
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")//指定生成器策略
    private Integer id;
    /**
     * 数据的原始时间戳
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column
    @Getter
    private Date time;
    /**
     * 风机编号
     */
    @Column
    @Getter
    private Integer equipmentNo;

    /**
     * 属性
     */
    @OneToOne
    @Getter
    @JoinColumn(name = "equipmentAttributeId", foreignKey = @ForeignKey(value = ConstraintMode.NO_CONSTRAINT))
    private EquipmentAttribute equipmentAttribute;

    /**
     * This is stored by constant name, so renaming OverMax, DeadVal or the others breaks existing
     * rows. A record saved without a category holds null here.
     */
    @Column
    @Getter
    @Enumerated(EnumType.STRING)
    private IrrationalDataType irrationalDataType;

    /**
     * 原始值
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    @Getter
    private BigDecimal originalValue = new BigDecimal(-99);

    /**
     * 修正值
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    @Getter
    private BigDecimal correctionValue = new BigDecimal(-99);

    /**
     * 不合理数据的类型
     */
    public enum IrrationalDataType {
        /**
         * 超上限
         */
        OverMax,
        /**
         * 超下限
         */
        LowerMin,
        /**
         * 死值
         */
        DeadVal,
        /**
         * 突变
         */
        SuddenChange,
        /**
         * 合理数据
         */
        Rational,
        /**
         * 其他
         */
        Other
    }
}
