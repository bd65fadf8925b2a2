/*
 * JPA entity for one channel record, linking a load name, an upload target name, a data type and
 * protocol settings. Every setting, including the ones named like enums, is a plain String column.
 * Lombok generates the accessors, and its equality includes the base class's fields.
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

/**
 * @description: 渠道信息类
 * @title: UploadInfo
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class UploadInfo extends AbstractBaseEntity {
    private static final long serialVersionUID =1L;

    /**
     * The key comes from the Hibernate generator registered here as "myid", which is backed by
     * CustomIDGenerator, rather than from a database sequence.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO,generator ="myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**渠道所在行政区*/
    @Column
    private String provinceEnum;

    /**负荷名称*/
    @Column
    private String elName;

    /**上节点名称*/
    @Column
    private String uploadObjectName;

    /**上传数据类型 如：超短期，预测*/
    @Column
    private String fileType;

    /**上节点数据字符集 如：GBK IAS-UTF8*/
    @Column
    private String uploadFileCharSetEnum;

    /**渠道名*/
    @Column
    private String channelName;

    /**上传文件名长度类型0-8 9-16*/
    @Column
    private String uploadFileNameLengthEnum;

    /**单一字符模式(没有传空）*/
    @Column
    private String uploadFileSingleByteEnum;



    /**上传协议  如：国调短期、超短期  上传协议用于对应数据文件的文件头文件格式*/
    @Column
    private String uploadProtocolEnum;
}
