/*
 * Maps one reporting attempt for an uploaded file to its own JPA table, indexed on createTime.
 * Each row records the channel, time, resulting status and any failure reason. The row links to an
 * UploadFileLog only through the plain uploadFileLogId number.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

@Entity
@Table( indexes = {@Index(columnList = "createTime" , name ="ufld_ct_idx")})
@Data
@EqualsAndHashCode(callSuper = true)
public class UploadFileLogDetail extends AbstractBaseEntity {


    private static final long serialVersionUID = 1L;

    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO,generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    @Column
    private String uploadObjectName; //上报对象

    @Column
    private Integer uploadChanneId; // 上报通道

    @Column
    private String uploadChannelName; // 上报通道

    // No JPA association is declared here, so this mapping creates no foreign key. Deleting a log
    // does not remove its detail rows unless other code does so.
    @Column
    private Integer uploadFileLogId; //上报文件ID

    @Column
    private String fileName; //(文件名称)

    @Column
    private Long uploadTime; //上报时间

    @Column
    @Enumerated( EnumType.STRING)
    private FileStatusEnum fileStatusEnum; // (文件状态)

    @Column
    private String uploadFailureReason; //上报失败原因
}
