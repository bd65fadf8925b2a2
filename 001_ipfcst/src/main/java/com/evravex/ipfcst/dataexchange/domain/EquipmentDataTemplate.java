/*
 * JPA entity for a device data template bound to a station code; the device type is stored as the
 * enum constant's name, up to 200 characters, so renaming a constant stops existing rows from
 * loading.
 */
package com.evravex.ipfcst.dataexchange.domain;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;

/**
 * 设备数据模板（厂商模板），模板点位由 TemplatePoint.equipmentDataTemplateId 关联
 */
@Entity
@Data
public class EquipmentDataTemplate {

    /**
     * CustomIDGenerator, registered under the name myid, assigns this when the entity is first
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 模板类型（设备类型）
     */
    @Column(length = 200)
    @Enumerated(EnumType.STRING)
    private EquipmentTypeEnum templateType;

    /**
     * 默认通道号
     */
    @Column(length = 32)
    private String defaultTunnelId;

    /**
     * 发电厂站编码
     */
    @Column
    private String stationCode;
}
