/*
 * Stores one row of per-attribute statistics for a piece of weather-station equipment, identified
 * by type plus id, and linked to its EquipmentAttribute. The row holds the max, min and mean, the
 * reading count and when the extremes occurred. The attribute link is written only on insert and
 * has no database foreign key. The type enum has no @Enumerated, so JPA stores its ordinal, and
 * reordering its constants changes what existing rows mean.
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
import lombok.Getter;
import org.hibernate.annotations.GenericGenerator;

/**
 * 环境气象-气象站点单属性统计数据
 */
@Entity
@Data
public class EnvironmentalDataOne implements Serializable {
    /**
     * The key is assigned on first persist by the generator registered as myid, which is backed by
     * the CustomIDGenerator class.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")//指定id生成器名称
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")//指定生成器策略
    @Getter
    private Integer id;

    /**
     * 设备类型
     */
    @Column
    @Getter
    private EquipmentTypeEnum equipmentTypeEnum;
    /**
     * 设备id
     */
    @Column
    @Getter
    private Integer equipmentId;

    /**
     * 设备属性
     */
    @OneToOne
    @Getter
    @JoinColumn(name = "equipmentAttributeId", foreignKey = @ForeignKey(value = ConstraintMode.NO_CONSTRAINT), updatable = false)
    private EquipmentAttribute equipmentAttribute;

    /**
     * 属性最大值
     */
    @Column
    @Getter
    private BigDecimal maxValue;

    /**
     * 属性最小值
     */
    @Column
    @Getter
    private BigDecimal minValue;

    /**
     * 属性平均值
     */
    @Column
    @Getter
    private BigDecimal avgValue;
    /**
     * 统计数据个数
     */
    @Column
    @Getter
    private Integer statisticalDataNum;
    /**
     * 最大值时间
     */
    @Column
    @Getter
    private Date maxValueTime;
    /**
     * 最小值时间
     */
    @Column
    @Getter
    private Date minValueTime;
    /**
     * 统计时间
     */
    @Column
    @Getter
    private Date statisticalTime;
    /**
     * No code here ties this to avgValue or maxValue, so it stores whatever the caller sets.
     */
    @Column
    @Getter
    private BigDecimal maxAvgValue;
    /**
     * Like maxAvgValue, it declares no precision or scale, so the column type follows the
     * provider's BigDecimal default.
     */
    @Column
    @Getter
    private BigDecimal minAvgValue;


}
