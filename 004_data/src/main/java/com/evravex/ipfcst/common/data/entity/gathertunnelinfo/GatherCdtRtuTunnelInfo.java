/*
 * Stores a CDT RTU tunnel's serial settings as an eagerly loaded JPA entity with the shared
 * BaseTunnelInfo fields, and the constructor fixes its tunnel type to CDTRTUMASTER.
 */
package com.evravex.ipfcst.common.data.entity.gathertunnelinfo;

import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.Proxy;

/**
 * 类名: GatherCdtRtuTunnelInfo <br/>
 * 描述: CDT RTU 通道信息 <br/>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Proxy(lazy = false)
public class GatherCdtRtuTunnelInfo extends BaseTunnelInfo<ProtocolGatherDataPoint> {

    @Column(length = 50)
    private String serialName;

    @Column(length = 7)
    private Integer baudRate;

    private Integer parity = 0;

    /**
     * The two sync words default to 0xEB and 0x90, stored as the integers 235 and 144.
     */
    private Integer synchronousWord1 = 0xEB;

    private Integer synchronousWord2 = 0x90;

    public GatherCdtRtuTunnelInfo() {
        super.setTunnelType(TunnelType.CDTRTUMASTER);
    }
}
