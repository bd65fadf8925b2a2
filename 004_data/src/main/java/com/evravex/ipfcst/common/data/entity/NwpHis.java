/*
 * JPA entity whose rows each hold one farm's forecast record: an id, timing fields and a fixed set
 * of decimal value columns. Lombok @Data generates the accessors, equals, hashCode and toString,
 * and every decimal column starts at -99 until a caller sets it.
 */
package com.evravex.ipfcst.common.data.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Digits;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;
import org.springframework.data.annotation.CreatedDate;

@Entity

@Data
public class NwpHis {

    /**
     * The id is assigned on persist by the custom generator class named in the strategy, which
     * AUTO reaches through the "myid" generator name.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO,generator="myid")
	@GenericGenerator(name="myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;


    @Column
    private Integer		forecastHowLongAgo;

    /**
     * Mapped as a full timestamp, so both date and time of day are kept.
     */
    @Order(100)
    @Temporal(value = TemporalType.TIMESTAMP)
    @CreatedDate
    @Column
    private Date 		genDate;

    @Column
    private Long 		preTime;
    @Column
    private String      farmId;
    /**
     * The date and time fields here are plain strings, so the database compares and sorts them as
     * text, not as dates.
     */
    @Column
    private String scDate;
    @Column
    private String scTime;
    @Column
    private String preDate;

    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal t= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal rh= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal pressure= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal swr= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal lwr= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal directRadiation= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal diffuseRadiation= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal senf= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal ws10= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal ws30= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal ws50= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal ws70= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal ws80= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal ws90= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal ws100= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal ws170= new BigDecimal(-99);

    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal wd10= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal wd30= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal wd50= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal wd70= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal wd80= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal wd90= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal wd100= new BigDecimal(-99);
    @Column
    @Digits(integer=10, fraction=2)
    private BigDecimal wd170= new BigDecimal(-99);



}
