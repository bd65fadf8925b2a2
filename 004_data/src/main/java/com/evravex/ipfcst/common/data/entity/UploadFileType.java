/*
 * Maps a lookup row that pairs a province with a file type name and an upload code. With no @Table
 * annotation, the table and column names are defaults.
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

@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class UploadFileType extends AbstractBaseEntity {


    private static final long serialVersionUID = 1L;

    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO,generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    @Column
    private String provinceName; //省份名称

    @Column
    private String provinceEnum; //省份编码

    @Column
    private String fileTypeName; //文件类型名称

    @Column
    private String fileTypeEnum; //文件类型枚举

    @Column
    private String uploadCode; //上传Code
}
