/*
 * Maps one manual intervention record as a JPA entity. It adds four fields to the state inherited
 * from AbstractBaseEntity: an id from a custom Hibernate generator, a time stored as a Long, a
 * BigDecimal value and a type string of up to 64 characters. equals and hashCode consult the
 * superclass first and then the four local fields, while toString prints only the local ones.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

/**
 * @description :人工干预数据表格
 */
@Entity
public class ManualInterventionData extends AbstractBaseEntity {
    /**
     * id
     */
    @Id
    @GeneratedValue(generator="myid",strategy = GenerationType.AUTO)
    @GenericGenerator(name="myid",strategy="com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    @Column
    private Integer id;

    /**
     * 人工介入的时间
     */
    @Column
    private Long interveneTime;

    /**
     *  人工干预数据
     */
    @Column
    private BigDecimal interveneData;

    /**
     * 干预类型
     */
    @Column(length = 64)
    private String interveneType;

    /**
     * Checks identity, type, the other object's canEqual and super.equals before the four fields,
     * so matching local fields are not enough when the inherited state differs.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ManualInterventionData)) return false;
        final ManualInterventionData other = (ManualInterventionData) o;
        if (!other.canEqual((Object) this)) return false;
        if (!super.equals(o)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // id takes part in equality, so an unsaved record with a null id does not equal a saved
        // copy that carries a generated id.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$interveneTime = this.getInterveneTime();
        final Object other$interveneTime = other.getInterveneTime();
        if (this$interveneTime == null ? other$interveneTime != null : !this$interveneTime.equals(other$interveneTime))
            return false;
        final Object this$interveneData = this.getInterveneData();
        final Object other$interveneData = other.getInterveneData();
        // BigDecimal.equals compares scale, so interveneData values of 5.0 and 5.00 are unequal.
        if (this$interveneData == null ? other$interveneData != null : !this$interveneData.equals(other$interveneData))
            return false;
        final Object this$interveneType = this.getInterveneType();
        final Object other$interveneType = other.getInterveneType();
        if (this$interveneType == null ? other$interveneType != null : !this$interveneType.equals(other$interveneType))
            return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof ManualInterventionData;
    }

    /**
     * Starts from super.hashCode(), then for each field multiplies by 59 and adds the field's
     * hash, or 43 for null. If the superclass returned 1 and all four fields were null, the steps
     * give 102, 6061, 357642 and 21100921.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        final Object $id = this.getId();
        // The hash changes once the generator assigns an id, so an unsaved instance should not sit
        // in a hash set across saving.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $interveneTime = this.getInterveneTime();
        result = result * PRIME + ($interveneTime == null ? 43 : $interveneTime.hashCode());
        final Object $interveneData = this.getInterveneData();
        result = result * PRIME + ($interveneData == null ? 43 : $interveneData.hashCode());
        final Object $interveneType = this.getInterveneType();
        result = result * PRIME + ($interveneType == null ? 43 : $interveneType.hashCode());
        return result;
    }

    public Integer getId() {
        return id;
    }

    public Long getInterveneTime() {
        return interveneTime;
    }

    public BigDecimal getInterveneData() {
        return interveneData;
    }

    public String getInterveneType() {
        return interveneType;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setInterveneTime(Long interveneTime) {
        this.interveneTime = interveneTime;
    }

    public void setInterveneData(BigDecimal interveneData) {
        this.interveneData = interveneData;
    }

    public void setInterveneType(String interveneType) {
        this.interveneType = interveneType;
    }

    @Override
    public String toString() {
        // Leaves out inherited state, so objects that differ only there print the same.
        return "ManualInterventionData(id=" + this.getId() + ", interveneTime=" + this.getInterveneTime() + ", interveneData=" + this.getInterveneData() + ", interveneType=" + this.getInterveneType() + ")";
    }
}
