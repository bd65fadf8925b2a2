/*
 * Mapped superclass whose columns are copied into each subclass's own table instead of being
 * stored in a shared one. The shown subclasses set equipmentType in their constructors. Because
 * equipmentType is stored by constant name, renaming an EquipmentTypeEnum constant would leave
 * existing rows unreadable. interval holds the storage interval in seconds, and installationTime
 * is a raw Long whose unit the code does not fix.
 */
package com.evravex.ipfcst.common.data.abst.equipmentinfo;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 设备信息基类：各设备信息表共有的字段
 */
@MappedSuperclass
@Data
public class AbstractEquipmentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The id comes from CustomIDGenerator. An id already set on the object is kept; otherwise the
     * generator issues the next increment value, bumped past any id it has already issued or kept.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 名称
     */
    @Column
    private String name;

    /**
     * 设备类型
     */
    @Column
    @Enumerated(EnumType.STRING)
    private EquipmentTypeEnum equipmentType;

    /**
     * 生产商
     */
    @Column
    private String manufacturer;

    /**
     * 型号
     */
    @Column
    private String modelNumber;

    /**
     * 安装时间
     */
    @Column
    private Long installationTime;

    /**
     * 是否上报
     */
    @Column
    private Boolean report;

    /**
     * 入库间隔（秒）
     */
    @Column
    private Integer interval;

    /**
     * backupA, backupB and backupC are spare text columns with no meaning fixed by the shown code.
     */
    @Column
    private String backupA;

    @Column
    private String backupB;

    @Column
    private String backupC;

    /**
     * 场站编号
     */
    @Column
    private String stationCode;
}
