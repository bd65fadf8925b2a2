/*
 * Stores the settings of one 104 TCP sender tunnel as a JPA entity in table
 * sender_104_tcp_tunnel_info. It adds a local port and IP, a public address and a remote IP to the
 * inherited BaseTunnelInfo fields. Lombok's equals and hashCode also compare those inherited
 * fields.
 */
package com.evravex.ipfcst.common.data.entity.sendertunnelinfo;

import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.Proxy;

/**
 * 104 tcp 主站通道信息
 *
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Table(name = "sender_104_tcp_tunnel_info")
@Proxy(lazy = false)
public class Sender104TcpTunnelInfo extends BaseTunnelInfo<ProtocolSenderDataPoint> {

    /**
     * Hibernate also builds instances through this no-argument constructor, so loaded rows start
     * with selfPort 2404 and publicAddress 1 before stored column values replace them.
     */
    public Sender104TcpTunnelInfo() {
        // Callers need not set the tunnel type; each new instance gets the type that matches this
        // subclass.
        this.setTunnelType(TunnelType.IEC104TCPSLAVE);
    }

    /**
     * 本机端口
     **/
    @Column(length = 6)
    private Integer selfPort = 2404;

    /**
     * 本机IP
     **/
    @Column(length = 15)
    private String selfIp;

    /**
     * 公共地址
     **/
    @Column(length = 3)
    private Integer publicAddress = 1;

    /**
     * 远程IP
     */
    @Column
    private String remoteIp;

}
