/*
 * JPA entity for one upload target, keyed by the same custom generator as the other upload
 * entities. It holds the target's code, its station code and its remarks. Its charset and protocol
 * use typed enums, unlike the matching String columns of the channel record.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.UploadFileCharSetEnum;
import com.evravex.ipfcst.common.data.constant.enums.UploadProtocolEnum;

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
 * @title: UploadObject 上传对象
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class UploadObject extends AbstractBaseEntity {
    private static final long serialVersionUID =1L;

    /**
     * GenerationType.AUTO only takes effect through the named "myid" generator, so ids come from
     * CustomIDGenerator.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO,generator ="myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**上传对象名称*/
    @Column
    private String uploadObjectName;

    /**对象编码 （风电场编码，集中负荷编码）**/
    @Column
    private String objectNo;

    /**上传数据类型 如：超短期，预测*/
    @Column(length = 1024)
    private String uploadFileType;
    /**上传字符集*/
    @Column
    @Enumerated(EnumType.STRING)
    private UploadFileCharSetEnum uploadFileCharSetEnum;
    /**上传协议*/
    @Column
    @Enumerated(EnumType.STRING)
    private UploadProtocolEnum uploadProtocolEnum;
    /**对应D5000的id*/
    @Column
    private String uploadD5000;
    /**上传对象备注*/
    @Column
    private String uploadObjectRemarks;
    /**对应场站编码*/
    @Column
    private String stationCode;
}
