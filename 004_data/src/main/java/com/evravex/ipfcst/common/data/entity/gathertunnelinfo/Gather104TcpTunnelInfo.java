/*
 * Persists one 104 TCP tunnel's endpoints as a JPA entity in table gather_104_tcp_tunnel_info, on
 * top of the shared BaseTunnelInfo fields. Lombok supplies accessors and an equals/hashCode that
 * also compares superclass fields, and @Proxy(lazy = false) makes Hibernate load it directly
 * rather than through a lazy proxy.
 */
package com.evravex.ipfcst.common.data.entity.gathertunnelinfo;

import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.Proxy;

/**
 * 类名: Gather104TcpTunnelInfo <br/>
 * 描述: 104TCP通道信息 <br/>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Table(name = "gather_104_tcp_tunnel_info")
@Proxy(lazy = false)
public class Gather104TcpTunnelInfo extends BaseTunnelInfo<ProtocolGatherDataPoint> {


    /**
     * Fifteen characters fit the longest dotted IPv4 address, 255.255.255.255.
     */
    @Column(length = 15)
    private String remoteIp;

    @Column(length = 6)
    private Integer remotePort = 2404;

    @Column(length = 15)
    private String remoteSpareIp;

    @Column(length = 6)
    private Integer remoteSparePort;

    @Column(length = 15)
    private String selfIp;

    @Column(length = 6)
    private Integer selfPort;

    @Column(length = 3)
    private Integer publicAddress = 1;

    /**
     * Tags every instance, including those Hibernate builds through this no-arg constructor, as
     * IEC104TCPMASTER.
     */
    public Gather104TcpTunnelInfo() {
        super.setTunnelType(TunnelType.IEC104TCPMASTER);
    }
}
