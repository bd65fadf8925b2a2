/*
 * Maps an inverter's equipment record as a JPA entity. It adds its own columns to the fields
 * inherited from AbstractEquipmentInfo: name, string-type flag, efficiency, capacity, box,
 * collector circuit, battery model and count, and a sample flag. The constructor fixes the
 * equipment type to INVERTER through the superclass setter. equals and hashCode first defer to the
 * superclass and then fold in the nine local fields, while toString prints only the local ones.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

/**
 * @title: InverterInfo
 * @projectName ipfcst
 */
@Entity
public class InverterInfo extends AbstractEquipmentInfo {
    /**
     * 名称
     */
    @Column
    private String name;

    /**
     * 组串型
     */
    @Column
    private Boolean groupSeries;

    /**
     * 效率
     */
    @Digits(integer = 5, fraction = 2)
    @Column
    private BigDecimal efficiency;

    /**
     * 容量
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal capacity;

    /**
     * 汇流箱
     */
    @Column
    private String box;

    /**
     * 集电线路
     */
    @Column
    private String collectorCircuit;

    /**
     * 电池型号
     */
    @Column
    private String batteryModel;

    /**
     * 电池组数
     */
    @Column
    private Integer batteryNumber;

    /**
     * 样本
     */
    @Column
    private Boolean sample;

    /**
     * Every new instance starts with equipment type INVERTER before any other field is filled,
     * including instances that JPA creates through this no-argument constructor when it loads
     * rows.
     */
    public InverterInfo() {
        super.setEquipmentType(EquipmentTypeEnum.INVERTER);
    }

    /**
     * Runs the instanceof test, then canEqual on the other object, then super.equals for the
     * inherited state, and only then the nine inverter fields in declaration order. The first
     * mismatch returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof InverterInfo)) return false;
        final InverterInfo other = (InverterInfo) o;
        if (!other.canEqual((Object) this)) return false;
        // Passing o rather than other lets the superclass run its own checks against the same
        // object.
        if (!super.equals(o)) return false;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name)) return false;
        final Object this$groupSeries = this.getGroupSeries();
        final Object other$groupSeries = other.getGroupSeries();
        if (this$groupSeries == null ? other$groupSeries != null : !this$groupSeries.equals(other$groupSeries))
            return false;
        final Object this$efficiency = this.getEfficiency();
        final Object other$efficiency = other.getEfficiency();
        // BigDecimal.equals also compares scale, so efficiencies of 98.5 and 98.50 are unequal
        // here even though their numeric values match. The same holds for capacity below.
        if (this$efficiency == null ? other$efficiency != null : !this$efficiency.equals(other$efficiency))
            return false;
        final Object this$capacity = this.getCapacity();
        final Object other$capacity = other.getCapacity();
        if (this$capacity == null ? other$capacity != null : !this$capacity.equals(other$capacity)) return false;
        final Object this$box = this.getBox();
        final Object other$box = other.getBox();
        if (this$box == null ? other$box != null : !this$box.equals(other$box)) return false;
        final Object this$collectorCircuit = this.getCollectorCircuit();
        final Object other$collectorCircuit = other.getCollectorCircuit();
        if (this$collectorCircuit == null ? other$collectorCircuit != null : !this$collectorCircuit.equals(other$collectorCircuit))
            return false;
        final Object this$batteryModel = this.getBatteryModel();
        final Object other$batteryModel = other.getBatteryModel();
        if (this$batteryModel == null ? other$batteryModel != null : !this$batteryModel.equals(other$batteryModel))
            return false;
        final Object this$batteryNumber = this.getBatteryNumber();
        final Object other$batteryNumber = other.getBatteryNumber();
        if (this$batteryNumber == null ? other$batteryNumber != null : !this$batteryNumber.equals(other$batteryNumber))
            return false;
        final Object this$sample = this.getSample();
        final Object other$sample = other.getSample();
        if (this$sample == null ? other$sample != null : !this$sample.equals(other$sample)) return false;
        return true;
    }

    /**
     * Returns true only for InverterInfo and its subclasses. equals calls it on the other object,
     * so an InverterInfo never equals an object whose own canEqual rejects it.
     */
    @Override
    protected boolean canEqual(Object other) {
        return other instanceof InverterInfo;
    }

    /**
     * Starts from super.hashCode() rather than 1. For each of the nine fields it multiplies by 59
     * and adds the field's hash, or 43 for null, covering the same fields that equals compares.
     * For example, if the superclass returned 1 and name were null, the first step gives
     * 1*59+43=102.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $groupSeries = this.getGroupSeries();
        result = result * PRIME + ($groupSeries == null ? 43 : $groupSeries.hashCode());
        final Object $efficiency = this.getEfficiency();
        // BigDecimal.hashCode depends on scale as well as value, which keeps it consistent with
        // the scale-sensitive equals check.
        result = result * PRIME + ($efficiency == null ? 43 : $efficiency.hashCode());
        final Object $capacity = this.getCapacity();
        result = result * PRIME + ($capacity == null ? 43 : $capacity.hashCode());
        final Object $box = this.getBox();
        result = result * PRIME + ($box == null ? 43 : $box.hashCode());
        final Object $collectorCircuit = this.getCollectorCircuit();
        result = result * PRIME + ($collectorCircuit == null ? 43 : $collectorCircuit.hashCode());
        final Object $batteryModel = this.getBatteryModel();
        result = result * PRIME + ($batteryModel == null ? 43 : $batteryModel.hashCode());
        final Object $batteryNumber = this.getBatteryNumber();
        result = result * PRIME + ($batteryNumber == null ? 43 : $batteryNumber.hashCode());
        final Object $sample = this.getSample();
        result = result * PRIME + ($sample == null ? 43 : $sample.hashCode());
        return result;
    }

    /**
     * Overrides the superclass accessor, so callers that read the name through an
     * AbstractEquipmentInfo reference get this class's own name column.
     */
    @Override
    public String getName() {
        return name;
    }

    public Boolean getGroupSeries() {
        return groupSeries;
    }

    public BigDecimal getEfficiency() {
        return efficiency;
    }

    public BigDecimal getCapacity() {
        return capacity;
    }

    public String getBox() {
        return box;
    }

    public String getCollectorCircuit() {
        return collectorCircuit;
    }

    public String getBatteryModel() {
        return batteryModel;
    }

    public Integer getBatteryNumber() {
        return batteryNumber;
    }

    public Boolean getSample() {
        return sample;
    }

    /**
     * Because it overrides the superclass setter, a name set through an AbstractEquipmentInfo
     * reference lands in this class's own field.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    public void setGroupSeries(Boolean groupSeries) {
        this.groupSeries = groupSeries;
    }

    public void setEfficiency(BigDecimal efficiency) {
        this.efficiency = efficiency;
    }

    /**
     * Capacity is validated the same way but allows 10 integer digits: 1234567890.12 passes and
     * 1.234 fails.
     */
    public void setCapacity(BigDecimal capacity) {
        this.capacity = capacity;
    }

    public void setBox(String box) {
        this.box = box;
    }

    public void setCollectorCircuit(String collectorCircuit) {
        this.collectorCircuit = collectorCircuit;
    }

    public void setBatteryModel(String batteryModel) {
        this.batteryModel = batteryModel;
    }

    public void setBatteryNumber(Integer batteryNumber) {
        this.batteryNumber = batteryNumber;
    }

    public void setSample(Boolean sample) {
        this.sample = sample;
    }

    @Override
    public String toString() {
        // Prints only the nine inverter fields. Inherited state, such as the equipment type set in
        // the constructor, does not appear.
        return "InverterInfo(name=" + this.getName() + ", groupSeries=" + this.getGroupSeries() + ", efficiency=" + this.getEfficiency() + ", capacity=" + this.getCapacity() + ", box=" + this.getBox() + ", collectorCircuit=" + this.getCollectorCircuit() + ", batteryModel=" + this.getBatteryModel() + ", batteryNumber=" + this.getBatteryNumber() + ", sample=" + this.getSample() + ")";
    }
}
