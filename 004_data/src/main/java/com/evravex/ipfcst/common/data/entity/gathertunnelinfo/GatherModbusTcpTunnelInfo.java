/*
 * Persistent settings for a Modbus TCP master gather tunnel. Its fields, column lengths and
 * defaults match the TCP-client RTU variant field for field. Remote port 502, function code 3 and
 * slave ID 1 start out filled in. The byte-order enum is stored by name in a nine-character
 * column.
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
 * The inherited BaseTunnelInfo fields take part in the Lombok-generated equality, and Hibernate
 * never returns a lazy proxy for this entity.
 */
@Entity
@Proxy(lazy = false)
@Data
@EqualsAndHashCode(callSuper = true)
public class GatherModbusTcpTunnelInfo extends BaseTunnelInfo<ProtocolGatherDataPoint> {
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

    public GatherModbusTcpTunnelInfo() {
        // MODBUSTCPMASTER is the only difference from the TCP-client RTU variant, so this line
        // alone tells the two kinds of row apart.
        this.setTunnelType(TunnelType.MODBUSTCPMASTER);
    }

}
