/*
 * Entity recording one file that went through parsing: its title, path, type, status and a
 * free-text note. All of these are plain strings, so the code fixes no set of status or type
 * values.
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
 * 文件解析记录
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class FileAnalysisRecord extends AbstractBaseEntity {
    /**
     * The id comes from CustomIDGenerator, which keeps an id already set on the record and
     * otherwise issues the next increment value past ids it has seen.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 文件名
     */
    @Column
    private String fileTitle;

    /**
     * 文件路径
     */
    @Column
    private String filePath;

    /**
     * 文件类型，如 DQ、NWP
     */
    @Column
    private String fileType;

    /**
     * 解析状态
     */
    @Column
    private String fileStatus;

    /**
     * 说明
     */
    @Column
    private String fileDescription;
}
