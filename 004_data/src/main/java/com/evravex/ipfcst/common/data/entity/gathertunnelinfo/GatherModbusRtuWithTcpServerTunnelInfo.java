/*
 * Persistent settings for a gather tunnel that polls Modbus devices while acting as a TCP server.
 * It keeps only the peer IP, with no remote port or spare endpoint. The local port defaults to
 * 502, the standard Modbus TCP port, instead of the remote port.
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
 * Lombok also generates setters, so the tunnel type set in the constructor can still be replaced
 * later.
 */
@Entity
@Proxy(lazy = false)
@Data
@EqualsAndHashCode(callSuper = true)
public class GatherModbusRtuWithTcpServerTunnelInfo extends BaseTunnelInfo<ProtocolGatherDataPoint> {


    /**
     * 对端IP
     */
    @Column(length = 15)
    private String remoteIp;

    /**
     * 本端IP
     */
    @Column(length = 15)
    private String selfIp;


    /**
     * 本端端口
     */
    @Column(length = 6)
    private Integer selfPort = 502;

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
     * This constructor runs for every new object and before Hibernate fills in a loaded row.
     */
    public GatherModbusRtuWithTcpServerTunnelInfo() {
        // This type differs from the client variant's, and it is the only persisted value here
        // that marks the row as server-side.
        this.setTunnelType(TunnelType.TCPSERVERASMODBUSMASTER);
    }

}
