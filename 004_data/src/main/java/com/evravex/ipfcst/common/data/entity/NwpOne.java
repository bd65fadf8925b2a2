/*
 * JPA entity holding one site's numeric weather forecast for one forecast time, identified by a
 * generated integer id. Lombok's @Data supplies the getters, setters, equals, hashCode and
 * toString. Every weather value starts at -99, so a field left unset is saved as -99 rather than
 * null. Each weather value carries @Digits(integer=10, fraction=2), so when bean validation runs,
 * a value with more than two decimal places or more than ten integer digits fails validation
 * instead of being rounded.
 */
package com.evravex.ipfcst.common.data.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.Digits;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 按站点数据实体
 */
@Entity
@Data
public class NwpOne implements Serializable {

	/**
	 * Fixed serialization version, so serialized copies stay readable only while this value
	 * matches on both sides; a mismatch raises InvalidClassException on deserialization.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	@Order(1)
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
	@GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
	private Integer id;
	// 真正预测时间
	@Column
	private Long preTime;
	// farmId
	@Column
	private String farmId;
	// 模拟日期
	@Column
	private String scDate;
	// 模拟时间
	@Column
	private String scTime;
	//预测日期
	@Column
	private String preDate;
	// 温度
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal t = new BigDecimal(-99);
	// 相对湿度
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal rh = new BigDecimal(-99);
	// 压强
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal pressure = new BigDecimal(-99);
	// 短波辐射
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal swr = new BigDecimal(-99);
	// 长波辐射
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal lwr = new BigDecimal(-99);
	// 直接辐射
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal directRadiation = new BigDecimal(-99);
	// 散射辐射
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal diffuseRadiation = new BigDecimal(-99);
	// 云雪
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal senf = new BigDecimal(-99);
	// 10m风速
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws10 = new BigDecimal(-99);
	// 30m风速
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws30 = new BigDecimal(-99);
	// 50m风速
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws50 = new BigDecimal(-99);
	// 70m风速
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws70 = new BigDecimal(-99);
	// 80m风速
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws80 = new BigDecimal(-99);
	// 90m风速
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws90 = new BigDecimal(-99);
	// 100m风速
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws100 = new BigDecimal(-99);
	// 170m风速
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws170 = new BigDecimal(-99);
	// 10m风向
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd10 = new BigDecimal(-99);
	// 30m风向
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd30 = new BigDecimal(-99);
	// 50m风向
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd50 = new BigDecimal(-99);
	// 70m风向
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd70 = new BigDecimal(-99);
	// 80m风向
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd80 = new BigDecimal(-99);
	// 90m风向
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd90 = new BigDecimal(-99);
	// 100m风向
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd100 = new BigDecimal(-99);
	// 170m风向
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd170 = new BigDecimal(-99);
}
