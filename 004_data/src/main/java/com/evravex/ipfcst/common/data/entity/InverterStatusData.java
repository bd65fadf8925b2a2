/*
 * Maps one inverter status sample as a JPA entity. It adds eight BigDecimal readings to the state
 * inherited from AbstractEquipmentStatusData: active and reactive power, power factor, voltage,
 * current, daily energy, cumulative energy and daily grid-connected hours. Each reading is -99 on
 * construction and keeps that value until a setter replaces it. equals and hashCode combine the
 * superclass result with all eight readings, while toString prints only the readings.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

/**
 * 逆变器状态数据表格
 *
 * @title: InverterStatus
 * @projectName ipfcst
 */
@Entity
public class InverterStatusData extends AbstractEquipmentStatusData {
    /**
     * 有功功率(kW)
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal activePower = new BigDecimal(-99);

    /**
     * 无功功率(kVar)
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal reactivePower = new BigDecimal(-99);

    /**
     * 功率因数(phi)
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal powerFactor = new BigDecimal(-99);

    /**
     * 电压(V)
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal voltage = new BigDecimal(-99);

    /**
     * 电流(A)
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal electricalCurrent = new BigDecimal(-99);

    /**
     * 日发电量(kWh)
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal dayElectricQuantity = new BigDecimal(-99);

    /**
     * 累积发电量(kWh)
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal cumulativeGeneratedEnergy = new BigDecimal(-99);

    /**
     * 日并网小时数(h)
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal dayGridConnectedHours = new BigDecimal(-99);

    /**
     * Checks run in order: identity, type, the other object's canEqual, super.equals, then the
     * eight readings in declaration order. Any mismatch returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof InverterStatusData)) return false;
        final InverterStatusData other = (InverterStatusData) o;
        if (!other.canEqual((Object) this)) return false;
        // Inherited state is compared before any reading, so two samples with identical readings
        // but different inherited values are unequal.
        if (!super.equals(o)) return false;
        final Object this$activePower = this.getActivePower();
        final Object other$activePower = other.getActivePower();
        // Two freshly built samples both hold new BigDecimal(-99), which has scale 0, so they
        // match here. A value of -99.00 with scale 2 would not match, because BigDecimal.equals
        // compares scale as well as value.
        if (this$activePower == null ? other$activePower != null : !this$activePower.equals(other$activePower))
            return false;
        final Object this$reactivePower = this.getReactivePower();
        final Object other$reactivePower = other.getReactivePower();
        if (this$reactivePower == null ? other$reactivePower != null : !this$reactivePower.equals(other$reactivePower))
            return false;
        final Object this$powerFactor = this.getPowerFactor();
        final Object other$powerFactor = other.getPowerFactor();
        if (this$powerFactor == null ? other$powerFactor != null : !this$powerFactor.equals(other$powerFactor))
            return false;
        final Object this$voltage = this.getVoltage();
        final Object other$voltage = other.getVoltage();
        if (this$voltage == null ? other$voltage != null : !this$voltage.equals(other$voltage)) return false;
        final Object this$electricalCurrent = this.getElectricalCurrent();
        final Object other$electricalCurrent = other.getElectricalCurrent();
        if (this$electricalCurrent == null ? other$electricalCurrent != null : !this$electricalCurrent.equals(other$electricalCurrent))
            return false;
        final Object this$dayElectricQuantity = this.getDayElectricQuantity();
        final Object other$dayElectricQuantity = other.getDayElectricQuantity();
        if (this$dayElectricQuantity == null ? other$dayElectricQuantity != null : !this$dayElectricQuantity.equals(other$dayElectricQuantity))
            return false;
        final Object this$cumulativeGeneratedEnergy = this.getCumulativeGeneratedEnergy();
        final Object other$cumulativeGeneratedEnergy = other.getCumulativeGeneratedEnergy();
        if (this$cumulativeGeneratedEnergy == null ? other$cumulativeGeneratedEnergy != null : !this$cumulativeGeneratedEnergy.equals(other$cumulativeGeneratedEnergy))
            return false;
        final Object this$dayGridConnectedHours = this.getDayGridConnectedHours();
        final Object other$dayGridConnectedHours = other.getDayGridConnectedHours();
        if (this$dayGridConnectedHours == null ? other$dayGridConnectedHours != null : !this$dayGridConnectedHours.equals(other$dayGridConnectedHours))
            return false;
        return true;
    }

    /**
     * Returns true only for InverterStatusData and its subclasses. equals asks the other object,
     * so a sample never equals an object whose canEqual rejects it.
     */
    @Override
    protected boolean canEqual(Object other) {
        return other instanceof InverterStatusData;
    }

    /**
     * Folds the readings into the superclass hash: each step multiplies by 59 and adds the
     * reading's hash, or 43 when the reading is null. The defaults are -99 rather than null, so a
     * fresh object never takes the 43 branch unless a setter stored null.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $activePower = this.getActivePower();
        // BigDecimal.hashCode depends on scale, so 1.5 and 1.50 hash differently, in line with
        // equals.
        result = result * PRIME + ($activePower == null ? 43 : $activePower.hashCode());
        final Object $reactivePower = this.getReactivePower();
        result = result * PRIME + ($reactivePower == null ? 43 : $reactivePower.hashCode());
        final Object $powerFactor = this.getPowerFactor();
        result = result * PRIME + ($powerFactor == null ? 43 : $powerFactor.hashCode());
        final Object $voltage = this.getVoltage();
        result = result * PRIME + ($voltage == null ? 43 : $voltage.hashCode());
        final Object $electricalCurrent = this.getElectricalCurrent();
        result = result * PRIME + ($electricalCurrent == null ? 43 : $electricalCurrent.hashCode());
        final Object $dayElectricQuantity = this.getDayElectricQuantity();
        result = result * PRIME + ($dayElectricQuantity == null ? 43 : $dayElectricQuantity.hashCode());
        final Object $cumulativeGeneratedEnergy = this.getCumulativeGeneratedEnergy();
        result = result * PRIME + ($cumulativeGeneratedEnergy == null ? 43 : $cumulativeGeneratedEnergy.hashCode());
        final Object $dayGridConnectedHours = this.getDayGridConnectedHours();
        result = result * PRIME + ($dayGridConnectedHours == null ? 43 : $dayGridConnectedHours.hashCode());
        return result;
    }

    /**
     * Returns -99 rather than null for any reading not set since construction; the other getters
     * behave the same way.
     */
    public BigDecimal getActivePower() {
        return activePower;
    }

    public BigDecimal getReactivePower() {
        return reactivePower;
    }

    public BigDecimal getPowerFactor() {
        return powerFactor;
    }

    public BigDecimal getVoltage() {
        return voltage;
    }

    public BigDecimal getElectricalCurrent() {
        return electricalCurrent;
    }

    public BigDecimal getDayElectricQuantity() {
        return dayElectricQuantity;
    }

    public BigDecimal getCumulativeGeneratedEnergy() {
        return cumulativeGeneratedEnergy;
    }

    public BigDecimal getDayGridConnectedHours() {
        return dayGridConnectedHours;
    }

    public void setActivePower(BigDecimal activePower) {
        this.activePower = activePower;
    }

    public void setReactivePower(BigDecimal reactivePower) {
        this.reactivePower = reactivePower;
    }

    public void setPowerFactor(BigDecimal powerFactor) {
        this.powerFactor = powerFactor;
    }

    public void setVoltage(BigDecimal voltage) {
        this.voltage = voltage;
    }

    public void setElectricalCurrent(BigDecimal electricalCurrent) {
        this.electricalCurrent = electricalCurrent;
    }

    public void setDayElectricQuantity(BigDecimal dayElectricQuantity) {
        this.dayElectricQuantity = dayElectricQuantity;
    }

    public void setCumulativeGeneratedEnergy(BigDecimal cumulativeGeneratedEnergy) {
        this.cumulativeGeneratedEnergy = cumulativeGeneratedEnergy;
    }

    public void setDayGridConnectedHours(BigDecimal dayGridConnectedHours) {
        this.dayGridConnectedHours = dayGridConnectedHours;
    }

    /**
     * Lists only the eight readings and leaves out inherited fields, so two objects that differ
     * only in inherited state print identically.
     */
    @Override
    public String toString() {
        return "InverterStatusData(activePower=" + this.getActivePower() + ", reactivePower=" + this.getReactivePower() + ", powerFactor=" + this.getPowerFactor() + ", voltage=" + this.getVoltage() + ", electricalCurrent=" + this.getElectricalCurrent() + ", dayElectricQuantity=" + this.getDayElectricQuantity() + ", cumulativeGeneratedEnergy=" + this.getCumulativeGeneratedEnergy() + ", dayGridConnectedHours=" + this.getDayGridConnectedHours() + ")";
    }
}
