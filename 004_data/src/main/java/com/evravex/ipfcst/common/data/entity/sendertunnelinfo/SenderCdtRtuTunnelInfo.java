/*
 * Stores one CDT sender tunnel's serial-line settings as a JPA entity: port name, baud rate,
 * parity and two sync words. These sit on top of the BaseTunnelInfo fields. Hibernate loads it
 * eagerly rather than through a lazy proxy.
 */
package com.evravex.ipfcst.common.data.entity.sendertunnelinfo;

import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;

import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.Proxy;

/**
 * CDT 主站通道信息
 *
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Proxy(lazy = false)
public class SenderCdtRtuTunnelInfo extends BaseTunnelInfo<ProtocolSenderDataPoint> {

    /**
     * Field defaults apply first, giving parity 0 and sync words 0xEB and 0x90; serialName and
     * baudRate stay null until set.
     */
    public SenderCdtRtuTunnelInfo() {
        // Binds the tunnel type to this subclass on construction.
        this.setTunnelType(TunnelType.CDTRTUSLAVE);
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
     * 校验位
     **/
    private Integer parity = 0;

    /**
     * 同步字1
     **/
    private Integer synchronousWord1 = 0xEB;

    /**
     * 同步字2
     **/
    private Integer synchronousWord2 = 0x90;

}
