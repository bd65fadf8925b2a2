/*
 * Mapped superclass that gives each data-set entity its shared columns: a String id from
 * CustomUUIDGenerator, up to 64 characters long, a name of up to 100 characters, a refresh
 * interval that defaults to 5, an enable flag that defaults to true, and a station code.
 * tunnelType is transient, so it is never written to the table and stays null after a load until
 * code sets it. Each subclass fixes T, the entity type of its point rows.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.constant.enums.TunnelType;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.EntityListeners;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import lombok.Data;
import lombok.ToString;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * @description:基础数据集抽象entity
 */

@Data
@ToString
@EntityListeners(AuditingEntityListener.class)
@MappedSuperclass
public abstract class BaseTunnelInfo<T> implements Serializable {

    /**
     * id
     */
    @Id
    @GenericGenerator(name = "custom-uuid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomUUIDGenerator")
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "custom-uuid")
    @Column(length = 64)
    protected String id;

    /**
     * 数据集名称
     */
    @Column(length = 100)
    protected String tunnelName;

    /**
     * 用于标注模块类型，非插入字段
     *
     * @see TunnelType
     */
    @Transient
    protected TunnelType tunnelType;

    /**
     * 刷新时间
     */
    @Column
    protected Integer refreshInterval = 5;

    /**
     * 是否启用
     */
    @Column
    protected Boolean isEnable = true;

    /**
     * 所属场站
     */
    @Column
    private String stationCode;

    /**
     * The point rows are loaded eagerly with their owner through their tunnelId column, and no
     * foreign-key constraint is generated for that column. Because updatable is false, Hibernate
     * does not rewrite tunnelId from this side when the owner is updated.
     */
    @OneToMany(fetch = FetchType.EAGER)
    @JoinColumn(name = "tunnelId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT), updatable = false)
    List<T> dataPoints;

}
