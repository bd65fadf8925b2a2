/*
 * JPA entity pairing a file type, stored by enum constant name, with an integer type code and a
 * station code; it extends no base entity, so Lombok's @Data equality covers only these four
 * fields, and ids come from CustomIDGenerator.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 上报文件标示实体类
 */
@Data
@Entity
public class UploadFileCode {

    /**
     * Static field, so JPA never persists it as a column.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 文件类型
     */
    @Column
    @Enumerated(EnumType.STRING)
    private FileTypeEnum fileTypeEnum;

    /**
     * 文件类型码
     */
    @Column
    private Integer fileTypeCode;

    /**
     * 场站标识码
     */
    @Column
    private String stationCode;

}
