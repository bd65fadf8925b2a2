/*
 * JPA entity holding a wind turbine's specifications: speed thresholds, rotor size and speeds, hub
 * height, location, rated power and a power-curve string. Its constructor tags every new instance
 * with the wind-turbine equipment type through the shared base class.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

/**
 * Equality and hash code also cover the inherited base-class fields, so two turbines with equal
 * own fields but different base data are unequal.
 */
@Data
@Entity
@ToString
@EqualsAndHashCode(callSuper = true)
public class WindTurbineInfo extends AbstractEquipmentInfo {

	/**
	 * JPA needs a no-argument constructor, and this one also fixes the equipment type, so the PMD
	 * warning that it is redundant does not apply.
	 */
	@SuppressWarnings("PMD.UnnecessaryConstructor")
	public WindTurbineInfo() {
		super.setEquipmentType(EquipmentTypeEnum.WINDTURBINE);
	}

	/**
	 * Wrapper type, so an unset grade stays null instead of 0.
	 */
	@Column
	private Integer grade;
	/**
	 * 空气密度
	 */
	@Column
	private Double airDensity;
	/**
	 * 切入风速
	 */
	@Column(precision = 7, scale = 4)
	private Double cutInSpeed;
	/**
	 * 额定风速
	 */
	@Column(precision = 7, scale = 4)
	private Double ratedWindSpeed;
	/**
	 * 切出风速
	 */
	@Column(precision = 7, scale = 4)
	private Double cutOutSpeed;
	/**
	 * 生存风速
	 */
	@Column
	private Double liveWindSpeed;
	/**
	 * 风轮直径
	 */
	@Column(precision = 7, scale = 4)
	private Double windWheelDiameter;
	/**
	 * 风轮转速max
	 */
	@Column
	private Long windWheelMaxSpeed;
	/**
	 * 风轮转速min
	 */
	@Column
	private Long windWheelMinSpeed;
	/**
	 * 风轮转速rated
	 */
	@Column
	private Long windWheelRatedSpeed;
	/**
	 * 实测轮毂高度
	 */
	@Column(precision = 7, scale = 4)
	private Double hubHeight;
	/**
	 * 并网时间
	 */
	@Column(precision = 7, scale = 4)
	private Long parallelInDate;
	/**
	 * 质保期
	 */
	@Column
	private Double lifeLength;
	/**
	 * 额定功率
	 */
	@Column
	private Double maxPower;
	/**
	 * 是否纳入样本
	 */
	@Column
	private Boolean sample;
	/**
	 * 风机经度
	 */
	@Column
	@Digits(integer = 10, fraction = 6)
	private Double longitude;
	/**
	 * 风机纬度
	 */
	@Column
	@Digits(integer = 10, fraction = 6)
	private Double latitude;
	/**
	 * 所属集电线路
	 */
	@Column
	private String collectorCircuit;
	/**
	 * Stored as free text, with no format checked here.
	 */
	@Column
	private String divideIntoDifferentPeriod;
	/**
	 * 纠正情况
	 */
	@Column
	private Integer correctState = 0;
	/**
	 * 功率曲线
	 */
	@Column
	private String powerCurveFunction;

}
