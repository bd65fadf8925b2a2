/*
 * Stores one timestamped row of power-generation figures as a JPA entity: theoretical, actual and
 * previous-moment power, installed capacity, an ultra-short-term accuracy rate and a PR value.
 * Every BigDecimal field starts at -99 rather than null, so a row saved without setting a figure
 * holds -99 in that column. The id comes from the custom generator named on the id field. equals,
 * hashCode and toString all read every field through the getters, so they agree on which fields
 * describe an instance.
 */
package com.evravex.ipfcst.common.data.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

@Entity
public class PrValue {

    /**
     * 主键
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 理论发电功率标准值
     */
    @Column
    private BigDecimal theoreticalPowerGeneration=new  BigDecimal(-99);

    /**
     * 装机容量
     */
    @Column
    private BigDecimal capacity=new  BigDecimal(-99);

    /**
     * 前一时刻发电功率
     */
    @Column
    private BigDecimal hourDA=new  BigDecimal(-99);

    /**
     * 超短期正确率达标率
     */
    @Column
    private BigDecimal ultraShortTermAccuracy=new  BigDecimal(-99);

    /**
     * pr值
     */
    @Column(columnDefinition = "decimal(19,5)")
    private BigDecimal prValue=new  BigDecimal(-99);

    /**
     * 实际发电功率
     */
    @Column
    private BigDecimal actualPowerGeneration=new  BigDecimal(-99);

    /**
     * 时间
     */
    @Column
    private Date time;

    /**
     * Null until an id is assigned, either by the generator on save or through setId.
     */
    public Integer getId() {
        return id;
    }

    public BigDecimal getTheoreticalPowerGeneration() {
        return theoreticalPowerGeneration;
    }

    public BigDecimal getCapacity() {
        return capacity;
    }

    public BigDecimal getHourDA() {
        return hourDA;
    }

    public BigDecimal getUltraShortTermAccuracy() {
        return ultraShortTermAccuracy;
    }

    public BigDecimal getPrValue() {
        return prValue;
    }

    public BigDecimal getActualPowerGeneration() {
        return actualPowerGeneration;
    }

    public Date getTime() {
        return time;
    }

    /**
     * The id takes part in equals and hashCode, so changing it changes both for this instance.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Passing null replaces the -99 default with null; equals, hashCode and toString all accept
     * null fields.
     */
    public void setTheoreticalPowerGeneration(BigDecimal theoreticalPowerGeneration) {
        this.theoreticalPowerGeneration = theoreticalPowerGeneration;
    }

    public void setCapacity(BigDecimal capacity) {
        this.capacity = capacity;
    }

    public void setHourDA(BigDecimal hourDA) {
        this.hourDA = hourDA;
    }

    public void setUltraShortTermAccuracy(BigDecimal ultraShortTermAccuracy) {
        this.ultraShortTermAccuracy = ultraShortTermAccuracy;
    }

    /**
     * The value is stored in a decimal(19,5) column, which keeps five fractional digits in the
     * database while the Java field keeps whatever scale it is given.
     */
    public void setPrValue(BigDecimal prValue) {
        this.prValue = prValue;
    }

    public void setActualPowerGeneration(BigDecimal actualPowerGeneration) {
        this.actualPowerGeneration = actualPowerGeneration;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Compares the fields in declaration order and returns false at the first mismatch, and two
     * nulls count as a match. BigDecimal.equals also compares scale, so a field holding -99 does
     * not equal one holding -99.00. Date.equals compares the millisecond value.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof PrValue)) return false;
        PrValue other = (PrValue) o;
        // Asking the other object's canEqual, not only this one's, lets a subclass that overrides
        // canEqual refuse the match, which keeps a.equals(b) and b.equals(a) in step.
        if (!other.canEqual((Object) this)) return false;
        Object this$id = this.getId();
        Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        Object this$theoreticalPowerGeneration = this.getTheoreticalPowerGeneration();
        Object other$theoreticalPowerGeneration = other.getTheoreticalPowerGeneration();
        if (this$theoreticalPowerGeneration == null ? other$theoreticalPowerGeneration != null : !this$theoreticalPowerGeneration.equals(other$theoreticalPowerGeneration))
            return false;
        Object this$capacity = this.getCapacity();
        Object other$capacity = other.getCapacity();
        if (this$capacity == null ? other$capacity != null : !this$capacity.equals(other$capacity)) return false;
        Object this$hourDA = this.getHourDA();
        Object other$hourDA = other.getHourDA();
        if (this$hourDA == null ? other$hourDA != null : !this$hourDA.equals(other$hourDA)) return false;
        Object this$ultraShortTermAccuracy = this.getUltraShortTermAccuracy();
        Object other$ultraShortTermAccuracy = other.getUltraShortTermAccuracy();
        if (this$ultraShortTermAccuracy == null ? other$ultraShortTermAccuracy != null : !this$ultraShortTermAccuracy.equals(other$ultraShortTermAccuracy))
            return false;
        Object this$prValue = this.getPrValue();
        Object other$prValue = other.getPrValue();
        if (this$prValue == null ? other$prValue != null : !this$prValue.equals(other$prValue)) return false;
        Object this$actualPowerGeneration = this.getActualPowerGeneration();
        Object other$actualPowerGeneration = other.getActualPowerGeneration();
        if (this$actualPowerGeneration == null ? other$actualPowerGeneration != null : !this$actualPowerGeneration.equals(other$actualPowerGeneration))
            return false;
        Object this$time = this.getTime();
        Object other$time = other.getTime();
        if (this$time == null ? other$time != null : !this$time.equals(other$time)) return false;
        return true;
    }

    /**
     * Any PrValue, including a subclass instance, passes; a subclass that adds fields to equals
     * would override this.
     */
    protected boolean canEqual(Object other) {
        return other instanceof PrValue;
    }

    /**
     * Folds each field's hash into result as result * 59 + hash, with 43 standing in for a null
     * field. Example: with id null the first step gives 1 * 59 + 43 = 102, and the next field is
     * then added to 102 * 59. Because BigDecimal.hashCode depends on scale, it agrees with the
     * scale-sensitive equals above.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        Object $theoreticalPowerGeneration = this.getTheoreticalPowerGeneration();
        result = result * PRIME + ($theoreticalPowerGeneration == null ? 43 : $theoreticalPowerGeneration.hashCode());
        Object $capacity = this.getCapacity();
        result = result * PRIME + ($capacity == null ? 43 : $capacity.hashCode());
        Object $hourDA = this.getHourDA();
        result = result * PRIME + ($hourDA == null ? 43 : $hourDA.hashCode());
        Object $ultraShortTermAccuracy = this.getUltraShortTermAccuracy();
        result = result * PRIME + ($ultraShortTermAccuracy == null ? 43 : $ultraShortTermAccuracy.hashCode());
        Object $prValue = this.getPrValue();
        result = result * PRIME + ($prValue == null ? 43 : $prValue.hashCode());
        Object $actualPowerGeneration = this.getActualPowerGeneration();
        result = result * PRIME + ($actualPowerGeneration == null ? 43 : $actualPowerGeneration.hashCode());
        Object $time = this.getTime();
        result = result * PRIME + ($time == null ? 43 : $time.hashCode());
        return result;
    }

    /**
     * Lists every field through its getter; a null field prints as "null" and the time prints in
     * Date's default text form.
     */
    @Override
    public String toString() {
        return "PrValue(id=" + this.getId() + ", theoreticalPowerGeneration=" + this.getTheoreticalPowerGeneration() + ", capacity=" + this.getCapacity() + ", hourDA=" + this.getHourDA() + ", ultraShortTermAccuracy=" + this.getUltraShortTermAccuracy() + ", prValue=" + this.getPrValue() + ", actualPowerGeneration=" + this.getActualPowerGeneration() + ", time=" + this.getTime() + ")";
    }
}
