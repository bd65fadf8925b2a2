/*
 * JPA entity logging one manual upload. It records the target object by id, name and number, the
 * upload time and directory, the file name, the file type and the uploading device. The file type
 * is stored as its enum constant name, so renaming a constant would orphan existing rows, while
 * reordering the constants would not. Lombok supplies the accessors, and equality includes the
 * inherited base-entity fields.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;

import java.util.Date;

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

/**
    * 手工上传表
    * 记录手工上传的电站或新能源场的数据
    **/
    @Entity
    @Data
    @EqualsAndHashCode(callSuper = true)
    public class ManualUploadLog extends AbstractBaseEntity {

        /**
         * The key is assigned by the CustomIDGenerator registered as myid, which is shared with
         * the other manual log entities.
         */
        @Id
        @GeneratedValue(strategy= GenerationType.AUTO, generator="myid")
        @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
        @Column
        private Integer id ; //主键ID

        /**
         * This is a plain integer column, not a mapped association, so loading a log does not load
         * the uploaded object.
         */
        @Column
        private Integer uploadObjectId ; //上传数据对象ID

        @Column
        private Date uploadDate ; //上传时间

        @Column
        private String uploadCatalog ;//上传目录

        @Column
        private String uploadObjectName ; // 上传对象的名称 ,如场站,新能源场


        @Column
        private String uploadObjectNo ;// 上传对象的编号 如新能源场站的编号

        /** 上传文件名称 **/
        @Column
        private String fileName ;


        /**上传文件类型 */
        @Column
        @Enumerated(EnumType.STRING)
        private FileTypeEnum fileTypeEnum ;

        /** 上传设备ID **/
        @Column
        private String uploadEquipmentID ;

    }
