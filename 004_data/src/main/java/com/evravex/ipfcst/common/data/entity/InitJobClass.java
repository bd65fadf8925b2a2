/*
 * Maps one row of a JPA table that records a job class to initialize: its name, full path, type
 * and a station code, under an id produced by a custom Hibernate generator. The class is a plain
 * bean with getters and setters. equals, hashCode and toString each read all five fields through
 * the getters, so two instances are equal only when all five match, with two nulls counting as a
 * match.
 */
package com.evravex.ipfcst.common.data.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * @description :定时任务初始化类数据表格
 */

@Entity
public class InitJobClass {
    /**
     * id
     */
    @Order(1)
    @Id
    @GeneratedValue(generator="myid",strategy = GenerationType.AUTO)
    @GenericGenerator(name="myid",strategy="com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 初始化类类名
     */
    @Column(length = 64)
    private String jobClassName;

    /**
     *  初始化类全路径
     */
    @Column(length = 64)
    private String jobClassPath;

    /**
     * 初始化类类型
     */
    @Column(length = 64)
    private String jobClassType;

    /** 场站编码
     *
     */
    @Column
    private String stationCode;

    /**
     * 获取id
     * @return
     */
    public Integer getId() {
        // Null on a new instance until the generator named myid assigns a value when the entity is
        // persisted, unless a value was set through setId first.
        return id;
    }

    /**
     * 获取 初始化类类名
     *
     * @return jobClassName 初始化类类名
     */
    public String getJobClassName() {
        return jobClassName;
    }

    /**
     * 获取 初始化全路径
     *
     * @return jobClassPath 初始化路径
     */
    public String getJobClassPath() {
        return jobClassPath;
    }

    /**
     * 获取 初始化类类型
     *
     * @return jobClassType 初始化类类型
     */
    public String getJobClassType() {
        return jobClassType;
    }

    /**
     * 获取场站编码
     * @return
     */
    public String getStationCode() {
        // This column is declared without a length, so the JPA default of 255 applies, unlike the
        // three class columns, which are capped at 64 characters.
        return stationCode;
    }

    /**
     * 设置id
     * @param id id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * 设置 初始化类类名
     *
     * @param jobClassName 初始化类类名
     */
    public void setJobClassName(String jobClassName) {
        this.jobClassName = jobClassName;
    }

    /**
     * 设置 初始化类全路径
     *
     * @param jobClassPath 初始化类全路径
     */
    public void setJobClassPath(String jobClassPath) {
        this.jobClassPath = jobClassPath;
    }

    /**
     * 设置 初始化类类型
     *
     * @param jobClassType 初始化类类型
     */
    public void setJobClassType(String jobClassType) {
        this.jobClassType = jobClassType;
    }

    /**
     * 设置场站编码
     * @param stationCode 场站编码
     */
    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    /**
     * Compares id, jobClassName, jobClassPath, jobClassType and stationCode in that order and
     * returns false at the first difference. Each pair counts as equal when both are null or when
     * equals holds.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof InitJobClass)) return false;
        final InitJobClass other = (InitJobClass) o;
        // Asking the other object whether it accepts this one keeps equals symmetric: a subclass
        // that overrides canEqual to demand its own type refuses a plain InitJobClass here, even
        // though the instanceof test above passed.
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Because id takes part in the comparison, an unsaved instance with a null id never equals
        // a loaded copy of the same row whose id is set.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$jobClassName = this.getJobClassName();
        final Object other$jobClassName = other.getJobClassName();
        if (this$jobClassName == null ? other$jobClassName != null : !this$jobClassName.equals(other$jobClassName))
            return false;
        final Object this$jobClassPath = this.getJobClassPath();
        final Object other$jobClassPath = other.getJobClassPath();
        if (this$jobClassPath == null ? other$jobClassPath != null : !this$jobClassPath.equals(other$jobClassPath))
            return false;
        final Object this$jobClassType = this.getJobClassType();
        final Object other$jobClassType = other.getJobClassType();
        if (this$jobClassType == null ? other$jobClassType != null : !this$jobClassType.equals(other$jobClassType))
            return false;
        final Object this$stationCode = this.getStationCode();
        final Object other$stationCode = other.getStationCode();
        if (this$stationCode == null ? other$stationCode != null : !this$stationCode.equals(other$stationCode))
            return false;
        return true;
    }

    /**
     * A subclass that adds fields should override this to accept only its own type, together with
     * its own equals.
     */
    protected boolean canEqual(Object other) {
        return other instanceof InitJobClass;
    }

    /**
     * Mixes the same five fields as equals, so equal objects give equal hashes. Each step
     * multiplies by 59 and adds the field's hash, or 43 for a null field. With every field null:
     * 1*59+43=102, then 6061, 357642, 21100921 and finally 1244954382. Larger products wrap around
     * on int overflow.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // The hash changes once an id is assigned, so an instance put into a hash set before
        // saving may not be found there afterwards.
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $jobClassName = this.getJobClassName();
        result = result * PRIME + ($jobClassName == null ? 43 : $jobClassName.hashCode());
        final Object $jobClassPath = this.getJobClassPath();
        result = result * PRIME + ($jobClassPath == null ? 43 : $jobClassPath.hashCode());
        final Object $jobClassType = this.getJobClassType();
        result = result * PRIME + ($jobClassType == null ? 43 : $jobClassType.hashCode());
        final Object $stationCode = this.getStationCode();
        result = result * PRIME + ($stationCode == null ? 43 : $stationCode.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Built from the getters, so any null field prints as the word null.
        return "InitJobClass(id=" + this.getId() + ", jobClassName=" + this.getJobClassName() + ", jobClassPath=" + this.getJobClassPath() + ", jobClassType=" + this.getJobClassType() + ", stationCode=" + this.getStationCode() + ")";
    }
}
