/*
 * Describes one measurable attribute of equipment: its label, field name, unit, equipment type,
 * station code and category. EnvironmentalDataOne and FakeDataRecord reference rows of this table
 * through their equipmentAttributeId columns. Both enums are stored by name, so constants can be
 * reordered safely, but renaming one leaves older rows unreadable.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import lombok.Getter;
import org.hibernate.annotations.GenericGenerator;

/**
 * 设备-属性 (多个公共属性公用一张表)
 */
@Entity
@Data
public class EquipmentAttribute {
    /**
     * The key comes from the same myid generator as the other entities, and this field is
     * package-private rather than private.
     */
    @Id
    @Getter
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")//指定id生成器名称
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")//指定生成器策略
    Integer id;
    /**
     * 解释 测试风速
     */
    @Column(length = 50)
    @Getter
    String explanation;

    /**
     * 域名 WindSpeed
     */
    @Column(length = 90)
    @Getter
    String fieldName;
    /**
     * 计量单位 m/s℃
     */
    @Column(length = 5)
    @Getter
    String measurementUnits;
    /**
     * 设备类型
     */
    @Column(length = 200)
    @Getter
    @Enumerated(EnumType.STRING)
    EquipmentTypeEnum equipmentType;

    /**
     * 场站编码
     */
    @Column
    @Getter
    private String stationCode;

    /**
     * This is null unless it is set. Its enum type is package-private, so code outside this
     * package can only handle the getter's result through inference or Object.
     */
    @Column
    @Enumerated(EnumType.STRING)
    @Getter
    private EquipmentAttributeTypeEnum equipmentAttributeTypeEnum;

    /**
     * The three constants follow the order of the comment's categories: fixed ratings, changing
     * readings such as wind speed, and custom values such as statistics.
     */
    enum EquipmentAttributeTypeEnum {
        /**
         * 不变属性 例如额定功率 额定容量
         * 中变属性|变量属性 例如风速 气温等
         * 自定义属性 例如统计值
         */
        INVARIANT, SPARE, CUSTOM
    }

}
