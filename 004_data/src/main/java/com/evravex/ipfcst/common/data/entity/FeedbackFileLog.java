/*
 * Stores one JPA row per feedback file: its name, type and file time, the upload object number,
 * the upload time, its feedback status and any upload failure reason. Lombok @Data generates
 * accessors, and equals/hashCode also cover the AbstractBaseEntity fields because callSuper is
 * true.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.FeedbackFileStatusEnum;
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
import org.springframework.core.annotation.Order;

@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class FeedbackFileLog extends AbstractBaseEntity {
    private static final long serialVersionUID = 1L;
    /**
     * Callers do not set the key; Hibernate assigns it on insert through the generator named myid,
     * which CustomIDGenerator implements.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    @Order(1)
    private Integer id;

    @Column
    private Date fileTime;

    @Column
    private String uploadObjectNo;

    @Column
    private String fileName;

    @Column
    @Enumerated(EnumType.STRING)
    private FileTypeEnum fileTypeEnum;

    @Column
    private Date uploadTime;

    /**
     * Saved as the constant name rather than its ordinal, so reordering constants is harmless but
     * renaming one breaks existing rows.
     */
    @Column
    @Enumerated(EnumType.STRING)
    private FeedbackFileStatusEnum feedbackFileStatusEnum;

    @Column
    private String uploadFailureReason;

}
