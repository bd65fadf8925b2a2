/*
 * Stores one Modbus RTU sender tunnel as a JPA entity. Its fields are serial line settings (port
 * name, baud rate, data bits, stop bits, parity), a function code, a slave ID and a protocol data
 * type. They add to the inherited BaseTunnelInfo fields. Lombok accessors and equals/hashCode
 * cover the inherited fields as well.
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
 * Modbus Rtu 主站通道信息
 *
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Proxy(lazy = false)
public class SenderModbusRtuTunnelInfo extends BaseTunnelInfo<ProtocolSenderDataPoint> {

    /**
     * A new instance starts with function code 3, 8 data bits, 1 stop bit, parity 0 and slave ID
     * 1. serialName, baudRate and protocolDataType stay null until set.
     */
    public SenderModbusRtuTunnelInfo() {
        // Binds the tunnel type to this subclass on construction, so callers need not set it.
        this.setTunnelType(TunnelType.MODBUSRTUSLAVE);
    }

    /**
     * 串口名称
     **/
    @Column(length = 50)
    private String serialName;

    /**
     * 波特率
     **/
    @Column(length = 7)
    private Integer baudRate;

    /**
     * 功能码
     **/
    @Column(length = 2)
    private Integer functionCode = 3;

    /**
     * 数据位
     **/
    private Integer dataBits = 8;

    /**
     * 停止位
     **/
    private Integer stopBits = 1;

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
     * 校验位
     */
    private Integer parity = 0;


}
