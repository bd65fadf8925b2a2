/*
 * JPA entity that maps an upload address to a target, a channel, a file type and a station code.
 * The target and channel are referenced by their numeric ids only.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * @description: 上传地址类
 * @title: UploadURL
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class UploadURL extends AbstractBaseEntity {

    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO,generator ="myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**上传地址*/
    @Column
    private String uploadURL;

    /**上传对象id*/
    @Column
    private Integer uploadObjectId;

    /**上传渠道id*/
    @Column
    private Integer uploadChannelId;

    /**文件类型*/
    @Column
    @Enumerated(EnumType.STRING)
    private FileTypeEnum fileTypeEnum;

    /**对应场站编码*/
    @Column
    private String stationCode;
}
