package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldStatrsEnum;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.ProvinceEnum;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 场站信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class ElectricField extends AbstractBaseEntity {
    /**
     * 场站编号
     */
    @Id
    @Column
    private String stationCode;

    /**
     * 场站名称
     */
    @Column
    private String name;

    /**
     * 场站标识
     */
    @Column
    private String sign;

    /**
     * 别名
     */
    @Column
    private String netSubstationName;

    /**
     * 场站状态
     */
    @Column
    @Enumerated(EnumType.STRING)
    private ElectricFieldStatrsEnum stationStatusEnum;

    /**
     * 场站类型
     */
    @Column
    @Enumerated(EnumType.STRING)
    private ElectricFieldTypeEnum electricFieldTypeEnum;

    /**
     * 上报省调
     */
    @Column
    @Enumerated(EnumType.STRING)
    private ProvinceEnum provinceEnum;

    /**
     * 装机容量
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal capacity;

    /**
     * 并网设备数
     */
    @Column
    private Integer gridCE;

    /**
     * 场站经度
     */
    @Digits(integer = 10, fraction = 6)
    @Column(precision = 16, scale = 6)
    private BigDecimal longitude;

    /**
     * 场站纬度
     */
    @Digits(integer = 10, fraction = 6)
    @Column(precision = 16, scale = 6)
    private BigDecimal latitude;

    /**
     * 入库时间间隔（秒）
     */
    @Column
    private Integer interval;

    /**
     * 场站海拔
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal altitude;

    /**
     * 场站所属公司
     */
    @Column
    private String company;

    /**
     * 场站位置
     */
    @Column
    private String location;

    /**
     * 场站面积
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal area;
}
