/*
 * Stores one Modbus TCP sender tunnel as a JPA entity: local port and IP, remote IP, function
 * code, slave ID and protocol data type. These sit on top of the BaseTunnelInfo fields.
 * protocolDataType is saved as the enum constant's name, so renaming a constant leaves existing
 * rows unreadable.
 */
package com.evravex.ipfcst.common.data.entity.sendertunnelinfo;

import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.Proxy;

/**
 * ModbusTcp 主站通道信息
 *
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Proxy(lazy = false)
public class SenderModbusTcpTunnelInfo extends BaseTunnelInfo<ProtocolSenderDataPoint> {

    /**
     * Field defaults apply before this body runs, giving selfPort 502, function code 3 and slave
     * ID 1. selfIp, remoteIp and protocolDataType stay null until set.
     */
    public SenderModbusTcpTunnelInfo() {
        // Binds the tunnel type to this subclass on construction, so callers need not set it.
        this.setTunnelType(TunnelType.MODBUSTCPSLAVE);
    }

    /**
     * 本机端口
     **/
    @Column(length = 6)
    private Integer selfPort = 502;

    /**
     * 本机IP
     **/
    @Column(length = 15)
    private String selfIp;

    /**
     * 功能码
     **/
    @Column(length = 2)
    private Integer functionCode = 3;

    /**
     * 协议数据类型
     */
    @Column(length = 9)
    @Enumerated(EnumType.STRING)
    private ProtocolDataType protocolDataType;

    /**
     * 从站ID
     */
    @Column(length = 4)
    private Integer slaveId = 1;

    /**
     * 远程IP
     */
    @Column
    private String remoteIp;

}
