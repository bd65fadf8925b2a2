/*
 * JPA entity that stores one manual intervention per row: the file type acted on, when the
 * operation happened, the full operation payload as a large text column, whether it succeeded, and
 * the time the device reported the intervention. Lombok generates the accessors, and
 * equals/hashCode also compare the fields inherited from AbstractBaseEntity.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;

/** 
    * 手工干预表
    * 该表用于记录每次手工干预置设备操作情况
    **/
    @Entity
    @Data
    @EqualsAndHashCode(callSuper = true)
    public class ManualInterventionLog extends AbstractBaseEntity {

        /**
         * The key comes from the CustomIDGenerator class registered under the name myid, not from
         * a database sequence, so the generator name here must match the GenericGenerator name.
         */
        @Id
        @GeneratedValue(strategy= GenerationType.AUTO, generator="myid")
        @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
        @Column
        private Integer id ; //主键ID


        /**
         * The column definition caps this at 64 characters.
         */
        @Column(length = 64)
        private String fileType ; //记录操作的文件类型

        /** 记录操作时间 **/
        @Column
        private Long operationalTime ;


        /** 记录操作的所有数据 **/
        @Lob
        @Column
        private String operationalContext ;

        /** 干预是否成功 **/
        @Column
        private Integer operationalStatus;

        /** 干预时间 (设备反馈时间) **/
        @Column
        private Long interveneTime;


    }
