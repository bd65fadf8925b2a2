/*
 * Tunnel entity for file-parse tunnels, whose data points are ProtocolGatherDataPoint. The
 * constructor presets tunnelType to FILEPARSE. @Proxy(lazy = false) makes Hibernate return real
 * instances instead of lazy proxies.
 */
package com.evravex.ipfcst.common.data.entity.gathertunnelinfo;

import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;

import javax.persistence.Entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.Proxy;

/**
 * 类名: FileParseTunnelInfo <br/>
 * 描述: 穿隔离文件解析通道信息 <br/>
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
@Proxy(lazy = false)
public class FileParseTunnelInfo extends BaseTunnelInfo<ProtocolGatherDataPoint> {

    public FileParseTunnelInfo() {
        super.setTunnelType(TunnelType.FILEPARSE);
    }
}
