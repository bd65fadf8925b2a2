/*
 * JPA entity holding one station status snapshot: kW and kWh readings as BigDecimal (up to 10
 * integer and 2 fraction digits), each defaulting to -99 as an unset marker. Lombok generates the
 * accessors, but the two explicit setters replace the generated ones and clamp against capacity
 * fields as they stand at call time. So openCapacity and capacity must be set before ableValue and
 * theoryValue, or the cap is skipped and never reapplied.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import lombok.Data;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

@Data
@Entity
public class PowerStationStatusDataOne extends AbstractEquipmentStatusData {

	private static final long serialVersionUID = 1L;
	//手动减功率控制：0=未连接、1=已连接
	@Column
	Integer isRationingByManualControl;
	//自动调度：false=未连接、true=已连接
	@Column
	Boolean isRationingByAutoControl;
	//实际功率：(单位kw)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal realValue = new BigDecimal(-99);
	//最大出力（单位KW）
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal ableValue = new BigDecimal(-99);
	//申报功率：（单位KW）
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal theoryValue = new BigDecimal(-99);
	//参考功率（采样）：(单位KW)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal referencePowerBySample = new BigDecimal(-99);
	//参考功率（测风）：(单位KW)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal referencePowerByMeasuring = new BigDecimal(-99);
	//参考功率（轮毂风速）：(单位KW)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal referencePowerByHubSpeed = new BigDecimal(-99);
	//可用功率（采样）：(单位KW)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal ablePowerBySample = new BigDecimal(-99);
	//可用功率（测风）：(单位KW)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal ablePowerByMeasuring = new BigDecimal(-99);
	//可用功率（轮毂风速）：(单位KW)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal ablePowerByHubSpeed = new BigDecimal(-99);
	//超短期模型最低值(误差值)（采样）：(单位kw)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal abnormalOfSample = new BigDecimal(-99);
	//超短期模型最低值(误差值)（测风）：(单位kw)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal abnormalOfMeasuring = new BigDecimal(-99);
	//超短期模型最低值(误差值)（轮毂风速）：(单位kw)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal abnormalOfHubSpeed = new BigDecimal(-99);
	//开机容量：(单位kw)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal openCapacity = new BigDecimal(-99);
	//并网容量：（单位kw）
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal capacity = new BigDecimal(-99);
//	: 站内限电：(单位kw)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal onSiteObstructed = new BigDecimal(-99);
//	: 当日理论发电量：(单位kwh)
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal dailyOutPut = new BigDecimal(-99);
//	: 当日上网电量：（单位kwh）
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal dailyGridOutPut = new BigDecimal(-99);
//	: 站外限电：（单位kw）
	@Digits(integer = 10, fraction = 2)
	@Column
	private BigDecimal offSiteObstructed = new BigDecimal(-99);
	//并网机组数量
	@Column
	private Integer onGridNum;
	
	// Caps the value at the open capacity and the grid capacity; -99 marks a capacity as unset.
	public void setAbleValue(BigDecimal ableValue) {
		// A null clears the field and skips both caps.
		if(ableValue == null) {
			this.ableValue = null;
			return;
		}
		// compareTo rather than equals, so an unset marker stored as -99.00 still matches -99
		// despite its different scale.
		if(this.openCapacity != null && this.openCapacity.compareTo(BigDecimal.valueOf(-99L)) != 0)
		{
			// Example: openCapacity 500 and input 620 store 500; input 480 stays 480.
			if(openCapacity.compareTo(ableValue) < 0)
			{
				this.ableValue = this.openCapacity;
			}else {
				this.ableValue = ableValue;
			}
		}else {
			this.ableValue = ableValue;
		}
		// This cap applies to the result of the first, so the lower capacity wins: open 500, grid
		// 450, input 620 gives 500, then 450.
		if(this.capacity != null && this.capacity.compareTo(BigDecimal.valueOf(-99L)) != 0)
		{
			if(this.capacity.compareTo(this.ableValue) < 0)
			{
				this.ableValue = this.capacity;
			}
		}
		
	}
	
	// Caps the value at the grid capacity; -99 marks the capacity as unset.
	public void setTheoryValue(BigDecimal theoryValue) {
		// A null clears the field without consulting capacity.
		if(theoryValue == null) {
			this.theoryValue = null;
			return;
		}
		// With capacity still at the -99 default, the value is stored uncapped and a later
		// capacity change does not revisit it.
		if(this.capacity == null || this.capacity.compareTo(BigDecimal.valueOf(-99L)) == 0) {
			this.theoryValue = theoryValue;
		}else {
			// Example: capacity 300 and input 320 store 300; an input equal to capacity is kept as
			// given.
			if(this.capacity.compareTo(theoryValue) < 0)
			{
				this.theoryValue = this.capacity;
			}else {
				this.theoryValue = theoryValue;
			}
		}
	}
	
}
