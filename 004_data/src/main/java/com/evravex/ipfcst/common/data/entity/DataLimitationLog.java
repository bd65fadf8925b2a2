/*
 * JPA entity recording one operation: its Long time, its content, an Integer status and a
 * limitTime of the same type as DataLimitation's. The content is marked @Lob, so it is stored as a
 * large object rather than a length-limited string column.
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

@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class DataLimitationLog extends AbstractBaseEntity {

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO,generator = "myid")
    @GenericGenerator(name="myid",strategy="com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    @Column
    private Integer id;

    /**
     * 操作时间
     */
    @Column
    private Long operationalTime;

    /**
     * 操作内容
     */
    @Lob
    @Column
    private String operationalContext;

    /**
     * 操作结果
     */
    @Column
    private Integer operationalStatus;

    //限定发生时间
    @Column
    private Long limitTime;
}
