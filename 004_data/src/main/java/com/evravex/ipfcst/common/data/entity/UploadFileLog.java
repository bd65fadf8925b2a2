/*
 * Maps one file upload record to a JPA table, with ids from a custom Hibernate generator and a
 * ufl_ct_idx index on the inherited createTime column. Each row records the uploaded object (id,
 * name, number), file name, type, status, protocol, upload counter, remarks, device id and end
 * time. Lombok @Data generates the accessors, and the superclass fields are included in equals and
 * hashCode.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.UploadProtocolEnum;

import javax.persistence.AttributeOverride;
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
@Table( indexes = {@Index(columnList = "createTime" , name ="ufl_ct_idx")})
// The upload services backdate createTime to the file's time with a second save, so it stays updatable here.
@AttributeOverride(name = "createTime", column = @Column(name = "createTime"))
@Data
@EqualsAndHashCode(callSuper = true)
public class UploadFileLog extends AbstractBaseEntity{

    private static final long serialVersionUID = 1L;

    // The strategy string must give the generator class's full name, so renaming or moving that
    // class breaks this mapping.
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO,generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    @Column
    private Integer uploadObjectId;

    @Column
    private String uploadObjectName;

    @Column
    private String uploadObjectNo;

    @Column
    private String fileName; // (文件名)

    // EnumType.STRING stores each constant's name, not its position. Renaming a FileTypeEnum,
    // FileStatusEnum or UploadProtocolEnum constant leaves existing rows unreadable, while
    // reordering the constants does no harm.
    @Column
    @Enumerated( EnumType.STRING)
    private FileTypeEnum fileTypeEnum;//(文件类型)

    @Column
    @Enumerated( EnumType.STRING)
    private FileStatusEnum fileStatusEnum; // (文件状态)

    @Column
    @Enumerated( EnumType.STRING)
    private UploadProtocolEnum uploadProtocolEnum; // (上传协议)

    @Column
    private Integer uploadCounter; // (上传次数)

    @Column
    private String fileRemarks; //(文件备注)

    @Column
    private String uploadEquipmentID; // 上传设备号

    @Column
    private Long uploadFileEndTime; //文件上传完成时间

}
