/*
 * Maps a protocol data point to a JPA row: the channel id and point number it is read from, how
 * its raw value is encoded (a ProtocolDataType stored by name), the equipment it belongs to, and a
 * scale factor, value limits, an audit flag, a home-page flag and a repeat limit. The equipment
 * type is not stored on this row. getEquipmentType and setEquipmentType reach it through the
 * linked EquipmentAttribute, and the setter creates that attribute when none is linked. equals,
 * hashCode and toString read every field through the getters, including the linked attribute, so
 * they also depend on EquipmentAttribute's own equals, hashCode and toString.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

import org.hibernate.annotations.GenericGenerator;

@Entity
public class ProtocolGatherDataPoint {

    /**
     * 主键
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 数据来源
     * {@link DataSourceEnum}
     */
    @Column(length = 1)
    private DataSourceEnum dataSource;

    /**
     * 通道id
     */
    @Column(length = 32)
    private String tunnelId;

    /**
     * 协议数据点编号
     */
    @Column(length = 7)
    private Integer protocolPointNo;

    /**
     * 协议数据点类型
     * {@link ProtocolDataType}
     */
    @Column(length = 9)
    @Enumerated(EnumType.STRING)
    private ProtocolDataType protocolPointType;

    /**
     * 设备id
     */
    @Column(length = 5)
    private Integer equipmentId;

    /**
     * The join column equipmentAttributeId holds the link, and ConstraintMode.NO_CONSTRAINT asks
     * schema generation not to create a database foreign key for it. No cascade is declared, so
     * saving this point does not by this mapping save the attribute.
     */
    @OneToOne
    @JoinColumn(name = "equipmentAttributeId", foreignKey = @ForeignKey(value = ConstraintMode.NO_CONSTRAINT))
    private EquipmentAttribute equipmentAttribute;

    /**
     * 放大系数
     */
    @Column(precision = 10, scale = 4)
    private Double magnification;
    
    
    /**
     * Free text of up to 2000 characters. This field and stationCode have explicit private access,
     * while the limit fields below have package visibility, so classes in this package can read
     * and write those fields without the accessors.
     */
    @Column(length=2000)
    private String generationRegulation;

    /**
     * 最大变化值
     */
    @Column(precision = 7, scale = 2)
    Double maxChangeValue;

    /**
     * 最大值
     */
    @Column(precision = 7, scale = 2)
    Double maxValue;

    /**
     * 最小值
     */
    @Column(precision = 7, scale = 2)
    Double minValue;

    /**
     * 是否需要审核
     */
    @Column(columnDefinition = "bit(1)  default false")
    Boolean needAudit;

    /**
     * 是否首页显示
     */
    @Column(columnDefinition = "tinyint default 0")
    Integer showOnHomePage;


    /**
     * 同数据允许最大的重复个数
     */
    Long maxDuration;

    /**
     * needAudit and showOnHomePage carry database defaults of false and 0 in their column
     * definitions. Those defaults apply only when an insert leaves the column out; the Java fields
     * themselves start as null.
     */
    @Column
    private String stationCode;

    /**
     * Returns null when no attribute is linked instead of failing, so callers must handle null for
     * an unlinked point.
     */
    public EquipmentTypeEnum getEquipmentType() {
        if (getEquipmentAttribute() == null) {
            return null;
        }
        return getEquipmentAttribute().getEquipmentType();
    }

    /**
     * With no linked attribute, a new EquipmentAttribute is created that has only its type set,
     * and it is attached in memory. Otherwise the type is written onto the existing attribute, and
     * any other point that refers to that same attribute object sees the change.
     */
    public void setEquipmentType(EquipmentTypeEnum equipmentType) {
        if (getEquipmentAttribute() == null) {
            EquipmentAttribute att = new EquipmentAttribute();
            att.setEquipmentType(equipmentType);
            this.setEquipmentAttribute(att);
        } else {
            getEquipmentAttribute().setEquipmentType(equipmentType);
        }

    }

    /**
     * Null until an id is assigned, either by the custom generator on save or through setId.
     */
    public Integer getId() {
        return id;
    }

    /**
     * The returned constant is persisted as an ordinal, so its position in DataSourceEnum is what
     * the database holds.
     */
    public DataSourceEnum getDataSource() {
        return dataSource;
    }

    public String getTunnelId() {
        return tunnelId;
    }

    public Integer getProtocolPointNo() {
        return protocolPointNo;
    }

    /**
     * The constant is stored by name; renaming a ProtocolDataType constant leaves existing rows
     * holding a name that no longer maps to it.
     */
    public ProtocolDataType getProtocolPointType() {
        return protocolPointType;
    }

    public Integer getEquipmentId() {
        return equipmentId;
    }

    /**
     * May be null; getEquipmentType and setEquipmentType both check for that before delegating.
     */
    public EquipmentAttribute getEquipmentAttribute() {
        return equipmentAttribute;
    }

    public Double getMagnification() {
        return magnification;
    }

    public String getGenerationRegulation() {
        return generationRegulation;
    }

    public Double getMaxChangeValue() {
        return maxChangeValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public Double getMinValue() {
        return minValue;
    }

    public Boolean getNeedAudit() {
        return needAudit;
    }

    public Integer getShowOnHomePage() {
        return showOnHomePage;
    }

    /**
     * Boxed Long, so it is null when never set; callers must handle null before unboxing.
     */
    public Long getMaxDuration() {
        return maxDuration;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setDataSource(DataSourceEnum dataSource) {
        this.dataSource = dataSource;
    }

    public void setTunnelId(String tunnelId) {
        this.tunnelId = tunnelId;
    }

    public void setProtocolPointNo(Integer protocolPointNo) {
        this.protocolPointNo = protocolPointNo;
    }

    public void setProtocolPointType(ProtocolDataType protocolPointType) {
        this.protocolPointType = protocolPointType;
    }

    public void setEquipmentId(Integer equipmentId) {
        this.equipmentId = equipmentId;
    }

    /**
     * Replacing the attribute also changes what getEquipmentType returns, because the equipment
     * type is read from this object.
     */
    public void setEquipmentAttribute(EquipmentAttribute equipmentAttribute) {
        this.equipmentAttribute = equipmentAttribute;
    }

    public void setMagnification(Double magnification) {
        this.magnification = magnification;
    }

    public void setGenerationRegulation(String generationRegulation) {
        this.generationRegulation = generationRegulation;
    }

    public void setMaxChangeValue(Double maxChangeValue) {
        this.maxChangeValue = maxChangeValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public void setNeedAudit(Boolean needAudit) {
        this.needAudit = needAudit;
    }

    public void setShowOnHomePage(Integer showOnHomePage) {
        this.showOnHomePage = showOnHomePage;
    }

    public void setMaxDuration(Long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    /**
     * Compares all sixteen fields in declaration order and returns false at the first mismatch,
     * and two nulls count as a match. The equipmentAttribute comparison calls
     * EquipmentAttribute.equals, so its result depends on that class. Double.equals treats 0.0 and
     * -0.0 as different and NaN as equal to NaN.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ProtocolGatherDataPoint)) return false;
        ProtocolGatherDataPoint other = (ProtocolGatherDataPoint) o;
        // Calling the other object's canEqual lets a subclass that overrides canEqual refuse the
        // match, which keeps equality symmetric.
        if (!other.canEqual((Object) this)) return false;
        Object this$id = this.getId();
        Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        Object this$dataSource = this.getDataSource();
        Object other$dataSource = other.getDataSource();
        if (this$dataSource == null ? other$dataSource != null : !this$dataSource.equals(other$dataSource))
            return false;
        Object this$tunnelId = this.getTunnelId();
        Object other$tunnelId = other.getTunnelId();
        if (this$tunnelId == null ? other$tunnelId != null : !this$tunnelId.equals(other$tunnelId)) return false;
        Object this$protocolPointNo = this.getProtocolPointNo();
        Object other$protocolPointNo = other.getProtocolPointNo();
        if (this$protocolPointNo == null ? other$protocolPointNo != null : !this$protocolPointNo.equals(other$protocolPointNo))
            return false;
        Object this$protocolPointType = this.getProtocolPointType();
        Object other$protocolPointType = other.getProtocolPointType();
        if (this$protocolPointType == null ? other$protocolPointType != null : !this$protocolPointType.equals(other$protocolPointType))
            return false;
        Object this$equipmentId = this.getEquipmentId();
        Object other$equipmentId = other.getEquipmentId();
        if (this$equipmentId == null ? other$equipmentId != null : !this$equipmentId.equals(other$equipmentId))
            return false;
        Object this$equipmentAttribute = this.getEquipmentAttribute();
        Object other$equipmentAttribute = other.getEquipmentAttribute();
        if (this$equipmentAttribute == null ? other$equipmentAttribute != null : !this$equipmentAttribute.equals(other$equipmentAttribute))
            return false;
        Object this$magnification = this.getMagnification();
        Object other$magnification = other.getMagnification();
        if (this$magnification == null ? other$magnification != null : !this$magnification.equals(other$magnification))
            return false;
        Object this$generationRegulation = this.getGenerationRegulation();
        Object other$generationRegulation = other.getGenerationRegulation();
        if (this$generationRegulation == null ? other$generationRegulation != null : !this$generationRegulation.equals(other$generationRegulation))
            return false;
        Object this$maxChangeValue = this.getMaxChangeValue();
        Object other$maxChangeValue = other.getMaxChangeValue();
        if (this$maxChangeValue == null ? other$maxChangeValue != null : !this$maxChangeValue.equals(other$maxChangeValue))
            return false;
        Object this$maxValue = this.getMaxValue();
        Object other$maxValue = other.getMaxValue();
        if (this$maxValue == null ? other$maxValue != null : !this$maxValue.equals(other$maxValue)) return false;
        Object this$minValue = this.getMinValue();
        Object other$minValue = other.getMinValue();
        if (this$minValue == null ? other$minValue != null : !this$minValue.equals(other$minValue)) return false;
        Object this$needAudit = this.getNeedAudit();
        Object other$needAudit = other.getNeedAudit();
        if (this$needAudit == null ? other$needAudit != null : !this$needAudit.equals(other$needAudit)) return false;
        Object this$showOnHomePage = this.getShowOnHomePage();
        Object other$showOnHomePage = other.getShowOnHomePage();
        if (this$showOnHomePage == null ? other$showOnHomePage != null : !this$showOnHomePage.equals(other$showOnHomePage))
            return false;
        Object this$maxDuration = this.getMaxDuration();
        Object other$maxDuration = other.getMaxDuration();
        if (this$maxDuration == null ? other$maxDuration != null : !this$maxDuration.equals(other$maxDuration))
            return false;
        Object this$stationCode = this.getStationCode();
        Object other$stationCode = other.getStationCode();
        // The last field is compared inside the return: two null station codes are equal,
        // otherwise String.equals decides.
        return this$stationCode == null ? other$stationCode == null : this$stationCode.equals(other$stationCode);
    }

    /**
     * Any ProtocolGatherDataPoint, including a subclass instance, passes this check.
     */
    protected boolean canEqual(Object other) {
        return other instanceof ProtocolGatherDataPoint;
    }

    /**
     * Starts at 1 and, for each field in the same order as equals, computes result * 59 + the
     * field's hash, with 43 for null. Example: with id null, dataSource null and tunnelId null,
     * the first three steps give 102, then 102 * 59 + 43 = 6061, then 6061 * 59 + 43 = 357642,
     * before protocolPointNo is added. int overflow wraps silently, which is expected here.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        Object $dataSource = this.getDataSource();
        result = result * PRIME + ($dataSource == null ? 43 : $dataSource.hashCode());
        Object $tunnelId = this.getTunnelId();
        result = result * PRIME + ($tunnelId == null ? 43 : $tunnelId.hashCode());
        Object $protocolPointNo = this.getProtocolPointNo();
        result = result * PRIME + ($protocolPointNo == null ? 43 : $protocolPointNo.hashCode());
        Object $protocolPointType = this.getProtocolPointType();
        result = result * PRIME + ($protocolPointType == null ? 43 : $protocolPointType.hashCode());
        Object $equipmentId = this.getEquipmentId();
        result = result * PRIME + ($equipmentId == null ? 43 : $equipmentId.hashCode());
        Object $equipmentAttribute = this.getEquipmentAttribute();
        // Uses EquipmentAttribute.hashCode, so the hash changes whenever that linked object
        // changes, including through setEquipmentType.
        result = result * PRIME + ($equipmentAttribute == null ? 43 : $equipmentAttribute.hashCode());
        Object $magnification = this.getMagnification();
        result = result * PRIME + ($magnification == null ? 43 : $magnification.hashCode());
        Object $generationRegulation = this.getGenerationRegulation();
        result = result * PRIME + ($generationRegulation == null ? 43 : $generationRegulation.hashCode());
        Object $maxChangeValue = this.getMaxChangeValue();
        result = result * PRIME + ($maxChangeValue == null ? 43 : $maxChangeValue.hashCode());
        Object $maxValue = this.getMaxValue();
        result = result * PRIME + ($maxValue == null ? 43 : $maxValue.hashCode());
        Object $minValue = this.getMinValue();
        result = result * PRIME + ($minValue == null ? 43 : $minValue.hashCode());
        Object $needAudit = this.getNeedAudit();
        result = result * PRIME + ($needAudit == null ? 43 : $needAudit.hashCode());
        Object $showOnHomePage = this.getShowOnHomePage();
        result = result * PRIME + ($showOnHomePage == null ? 43 : $showOnHomePage.hashCode());
        Object $maxDuration = this.getMaxDuration();
        result = result * PRIME + ($maxDuration == null ? 43 : $maxDuration.hashCode());
        Object $stationCode = this.getStationCode();
        result = result * PRIME + ($stationCode == null ? 43 : $stationCode.hashCode());
        return result;
    }

    /**
     * The attribute part comes from EquipmentAttribute.toString, and a null field prints as
     * "null".
     */
    @Override
    public String toString() {
        return "ProtocolGatherDataPoint(id=" + this.getId() + ", dataSource=" + this.getDataSource() + ", tunnelId=" + this.getTunnelId() + ", protocolPointNo=" + this.getProtocolPointNo() + ", protocolPointType=" + this.getProtocolPointType() + ", equipmentId=" + this.getEquipmentId() + ", equipmentAttribute=" + this.getEquipmentAttribute() + ", magnification=" + this.getMagnification() + ", generationRegulation=" + this.getGenerationRegulation() + ", maxChangeValue=" + this.getMaxChangeValue() + ", maxValue=" + this.getMaxValue() + ", minValue=" + this.getMinValue() + ", needAudit=" + this.getNeedAudit() + ", showOnHomePage=" + this.getShowOnHomePage() + ", maxDuration=" + this.getMaxDuration() + ", stationCode=" + this.getStationCode() + ")";
    }


}
