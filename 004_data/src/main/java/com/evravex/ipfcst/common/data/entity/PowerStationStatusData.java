/*
 * Holds one persisted status snapshot of a power station: real, available and theoretical output,
 * reference and available power by three methods, abnormal values, capacities, obstruction
 * amounts, daily output and on-grid count. Every decimal field starts at -99, which the two
 * hand-written setters read as not set. Those setters clamp their input against openCapacity and
 * capacity as they stand at call time, so those two should be assigned first.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import lombok.Data;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

@Entity
@Data
public class PowerStationStatusData extends AbstractEquipmentStatusData {

    private static final long serialVersionUID = 1L;

    @Column
    Integer isRationingByManualControl;

    @Column
    Boolean isRationingByAutoControl;

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal realValue = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ableValue = new BigDecimal(-99);

    // -99 marks an unset capacity; otherwise the value is capped by open capacity and capacity
    public void setAbleValue(BigDecimal ableValue) {
        // Null is stored directly and skips both caps.
        if (null == ableValue) {
            this.ableValue = null;
            return;
        }
        // compareTo ignores scale, so -99.00 also counts as unset here.
        if (openCapacity == null || openCapacity.compareTo(BigDecimal.valueOf(-99)) == 0) {
            this.ableValue = ableValue;
        } else {
            // Example: with openCapacity 80, an input of 100 stores 80, while 60 stays 60.
            if (openCapacity.compareTo(ableValue) < 0) {
                this.ableValue = openCapacity;
            } else {
                this.ableValue = ableValue;
            }
        }
        // The capacity cap runs after the open-capacity cap, so the lower one wins: openCapacity
        // 80, capacity 70 and input 100 end at 70.
        if (capacity != null && capacity.compareTo(BigDecimal.valueOf(-99)) != 0
                && capacity.compareTo(this.ableValue) < 0) {
            this.ableValue = capacity;
        }
    }

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal theoryValue = new BigDecimal(-99);

    /**
     * Same rule as setAbleValue but capped only by capacity: capacity 50 and input 65 store 50,
     * while an unset capacity keeps 65.
     */
    public void setTheoryValue(BigDecimal theoryValue) {
        if (null == theoryValue) {
            this.theoryValue = null;
            return;
        }
        if (capacity == null || capacity.compareTo(BigDecimal.valueOf(-99)) == 0) {
            this.theoryValue = theoryValue;
        } else {
            if (capacity.compareTo(theoryValue) < 0) {
                this.theoryValue = capacity;
            } else {
                this.theoryValue = theoryValue;
            }
        }
    }

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal referencePowerBySample = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal referencePowerByMeasuring = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal referencePowerByHubSpeed = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ablePowerBySample = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ablePowerByMeasuring = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ablePowerByHubSpeed = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal abnormalOfSample = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal abnormalOfMeasuring = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal abnormalOfHubSpeed = new BigDecimal(-99);

    /**
     * Read by setAbleValue at call time; changing it later does not re-clamp a stored ableValue.
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal openCapacity = new BigDecimal(-99);

    /**
     * Read by both capped setters; setting it after them leaves earlier values unclamped.
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal capacity = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal onSiteObstructed = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal dailyOutPut = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal dailyGridOutPut = new BigDecimal(-99);

    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal offSiteObstructed = new BigDecimal(-99);

    /**
     * Has no -99 default, so an unset count stays null.
     */
    @Column
    private Integer onGridNum;

}
