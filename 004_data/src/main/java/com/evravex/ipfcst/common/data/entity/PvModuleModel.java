/*
 * JPA entity holding the electrical and physical specification of one PV module model for a
 * station, built on AbstractBaseEntity. Each decimal spec carries a @Digits limit that Bean
 * Validation enforces when it runs.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.PvRotationModeEnum;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.Digits;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;

/**
 * Because callSuper is true, the generated equals and hashCode also compare the fields inherited
 * from AbstractBaseEntity.
 */
@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class PvModuleModel extends AbstractBaseEntity {
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
	@GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
	@Column
	private Integer id;
	@Column
	private String model;
	@Column
	private String singleCap;
	@Column
	@Digits(integer = 10, fraction = 2)
	private BigDecimal maximumExcitationVoltage;
	@Column
	@Digits(integer = 10, fraction = 2)
	private BigDecimal maximumPowerCurrent;
	@Column
	@Digits(integer = 10, fraction = 2)
	private BigDecimal openCircuitVoltage;
	@Column
	@Digits(integer = 10, fraction = 2)
	private BigDecimal shortCircuitCurrent;
	@Column
	@Digits(integer = 10, fraction = 2)
	private BigDecimal efficiencyOfWork;
	/**
	 * Stored by constant name, so reordering the enum is harmless but renaming a constant is not.
	 */
	@Column
	@Enumerated(EnumType.STRING)
	private PvRotationModeEnum rotationMode;
	@Column
	@Digits(integer = 10, fraction = 2)
	private BigDecimal gradient;
	@Column
	@Digits(integer = 10, fraction = 2)
	private BigDecimal singleArea;

	/**
	 * Plain string column with no length set, so the provider's default length applies.
	 */
	@Column
	private String stationCode;

}
