/*
 * Stores a Modbus RTU tunnel's serial and polling settings as an eagerly loaded JPA entity with
 * the shared BaseTunnelInfo fields, and the constructor fixes its tunnel type to MODBUSRTUMASTER.
 */
package com.evravex.ipfcst.common.data.entity.gathertunnelinfo;

import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.Proxy;

/**
 * 类名: GatherModbusRtuTunnelInfo <br/>
 * 描述: Modbus RTU 通道信息 <br/>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Proxy(lazy = false)
public class GatherModbusRtuTunnelInfo extends BaseTunnelInfo<ProtocolGatherDataPoint> {

    @Column(length = 50)
    private String serialName;

    @Column(length = 7)
    private Integer baudRate;

    /**
     * New instances poll with function code 3 and slave id 1 until these are set.
     */
    @Column(length = 2)
    private Integer functionCode = 3;

    @Column(length = 4)
    private Integer slaveId = 1;

    /**
     * Stored as the constant's name, so renaming a ProtocolDataType constant orphans existing
     * rows, and nine characters must hold the longest name.
     */
    @Column(length = 9)
    @Enumerated(EnumType.STRING)
    private ProtocolDataType protocolDataType;

    /**
     * Defaults give 8 data bits, 1 stop bit and parity 0.
     */
    private Integer dataBits = 8;

    private Integer stopBits = 1;

    private Integer parity = 0;

    public GatherModbusRtuTunnelInfo() {
        super.setTunnelType(TunnelType.MODBUSRTUMASTER);
    }
}
