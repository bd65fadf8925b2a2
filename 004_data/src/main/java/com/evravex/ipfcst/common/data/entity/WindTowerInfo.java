/*
 * JPA entity for wind tower equipment info. The constructor sets the equipment type to WINDTOWER
 * through the superclass setter, so every new instance carries that type.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 测风塔信息实体类
 */

@Entity
@Data
@EqualsAndHashCode(callSuper = true)
public class WindTowerInfo extends AbstractEquipmentInfo {

    @Column
    private Boolean sample; // 是否采样

    String bindTunnel; // 绑定通道

    public WindTowerInfo() {
        super.setEquipmentType(EquipmentTypeEnum.WINDTOWER);
    }

}
