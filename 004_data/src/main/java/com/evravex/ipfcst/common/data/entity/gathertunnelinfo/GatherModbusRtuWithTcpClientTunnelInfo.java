/*
 * Persistent settings for a gather tunnel that polls Modbus devices as a TCP client. It holds a
 * primary and a spare remote endpoint, a local address and port, a function code, a byte order and
 * a slave ID. New instances start with remote port 502, function code 3 and slave ID 1, which are
 * the standard Modbus TCP port and the read-holding-registers code.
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
 * Lombok's equals and hashCode also call the BaseTunnelInfo versions. lazy = false stops Hibernate
 * from handing out lazy proxies of this class, so callers always receive a loaded instance.
 */
@Entity
@Proxy(lazy = false)
@Data
@EqualsAndHashCode(callSuper = true)
public class GatherModbusRtuWithTcpClientTunnelInfo extends BaseTunnelInfo<ProtocolGatherDataPoint> {

    /**
     * 对端IP
     */
    @Column(length = 15)
    private String remoteIp;

    /**
     * 对端端口
     */
    @Column(length = 6)
    private Integer remotePort = 502;

    /**
     * 对端备用IP
     */
    @Column(length = 15)
    private String remoteSpareIp;

    /**
     * 对端备用端口
     */
    @Column(length = 6)
    private Integer remoteSparePort;

    /**
     * 本端IP
     */
    @Column(length = 15)
    private String selfIp;

    /**
     * 本端IP端口
     */
    @Column(length = 6)
    private Integer selfPort;

    /**
     * 功能码
     */
    @Column(length = 2)
    private Integer functionCode = 3;

    /**
     * 字节数顺序
     */
    @Column(length = 9)
    @Enumerated(EnumType.STRING)
    private ProtocolDataType protocolDataType;

    /**
     * 从机ID
     */
    @Column(length = 4)
    private Integer slaveId = 1;

    /**
     * The tunnel type is fixed on every new instance, so a row never persists without one.
     */
    public GatherModbusRtuWithTcpClientTunnelInfo() {
        // Hibernate also calls this no-arg constructor when it reads rows, and it applies stored
        // column values only after this line runs.
        this.setTunnelType(TunnelType.TCPCLIENTASMODBUSMASTER);
    }

}
