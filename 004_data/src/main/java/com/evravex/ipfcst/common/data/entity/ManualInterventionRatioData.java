/*
 * JPA entity recording a manual extraction ratio applied over a time window bounded by a start and
 * an end time, along with the kind of value the ratio applies to. Lombok supplies the accessors,
 * and equals/hashCode include the inherited base-entity fields.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.GenericGenerator;

/** 
    * 手工抽取率表
    * 该表用于记录设备的手工抽取率
    **/
    @Entity
    @Data
    @EqualsAndHashCode(callSuper = true)
    public class ManualInterventionRatioData extends AbstractBaseEntity {

        /**
         * Uses the same myid custom generator as the other manual entities, so both annotation
         * names must stay in step.
         */
        @Id
        @GeneratedValue(strategy= GenerationType.AUTO, generator="myid")
        @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
        @Column
        private Integer id ; //主键ID

        /**
         * Nothing in this class checks that the start time comes before the end time.
         */
        @Column
        private Long interveneStartTime;  //干预开始时间

        @Column
        private Long interveneEndTime; //干预结束时间

        /**
         * Bean Validation allows at most two integer digits and two fraction digits, so 12.34
         * passes while 123.4 or 1.234 fails once validation runs.
         */
        @Column
        @Digits(integer =2,fraction = 2)
        private BigDecimal ratio; // 抽取率设置

        /**
         * The column definition caps this at 64 characters.
         */
        @Column(length = 64)
        private String interveneType; //抽取率设置类型  下行实况值和预测值


    }
