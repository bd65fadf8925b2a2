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

/**
 * 系统参数实体类
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class SysParameter extends AbstractBaseEntity {
    /**
     * id
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 参数key
     */
    @Column(unique = true)
    private String sysKey;

    /**
     * 参数Value
     */
    @Column
    private String sysValue;

    /**
     * 描述
     */
    @Column
    private String describe;

    /**
     * 场站标识
     */
    @Column
    private String stationCode;

}
