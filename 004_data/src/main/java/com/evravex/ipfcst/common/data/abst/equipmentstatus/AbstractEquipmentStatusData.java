/*
 * Shared persistent fields for equipment status records: each entity subclass inherits a generated
 * id, an equipment number, a status code, a timestamp and ten decimal data slots, all mapped as
 * columns of the subclass's own table. Lombok generates the accessors, equals, hashCode and
 * toString from these fields.
 */
package com.evravex.ipfcst.common.data.abst.equipmentstatus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.Digits;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

@MappedSuperclass
@Data
public class AbstractEquipmentStatusData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The key comes from the generator registered here under the name myid, which points at a
	 * custom generator class, so the GeneratedValue annotation must name the same string.
	 */
	@Id
	@Order(1)
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
	@GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
	private Integer id;

	@Column
	private Integer equipmentNo;

	/**
	 * A new record starts with status 0 unless a setter changes it.
	 */
	@Column
	private Integer status = 0;

	@Temporal(TemporalType.TIMESTAMP)
	@Column
	private Date time;

	/**
	 * Each data slot defaults to -99 and is validated to at most five integer and two fraction
	 * digits, so 12345.67 passes while 123456 or 1.234 fails; the Order values 200 to 209 follow
	 * the slot number.
	 */
	@Order(200)
	@Digits(integer = 5, fraction = 2)
	@Column
	private BigDecimal data1 = new BigDecimal(-99);

	@Order(201)
	@Digits(integer = 5, fraction = 2)
	@Column
	private BigDecimal data2 = new BigDecimal(-99);

	@Order(202)
	@Digits(integer = 5, fraction = 2)
	@Column
	private BigDecimal data3 = new BigDecimal(-99);

	@Order(203)
	@Digits(integer = 5, fraction = 2)
	@Column
	private BigDecimal data4 = new BigDecimal(-99);

	@Order(204)
	@Digits(integer = 5, fraction = 2)
	@Column
	private BigDecimal data5 = new BigDecimal(-99);

	@Order(205)
	@Digits(integer = 5, fraction = 2)
	@Column
	private BigDecimal data6 = new BigDecimal(-99);

	@Order(206)
	@Digits(integer = 5, fraction = 2)
	@Column
	private BigDecimal data7 = new BigDecimal(-99);

	@Order(207)
	@Digits(integer = 5, fraction = 2)
	@Column
	private BigDecimal data8 = new BigDecimal(-99);

	@Order(208)
	@Digits(integer = 5, fraction = 2)
	@Column
	private BigDecimal data9 = new BigDecimal(-99);

	@Order(209)
	@Digits(integer = 5, fraction = 2)
	@Column
	private BigDecimal data10 = new BigDecimal(-99);

}
