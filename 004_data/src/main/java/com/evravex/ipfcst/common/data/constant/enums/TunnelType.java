/*
 * Kinds of data tunnel, each carrying a Chinese label, a flow direction string and the
 * BaseTunnelInfo subclass that holds that tunnel's settings. getTunnelInfoClazz ties each type to
 * exactly one settings class, so a new type needs its class named here too. There is no numeric
 * code, so a stored value can only be name() or ordinal(), and reordering constants changes
 * ordinal().
 */
package com.evravex.ipfcst.common.data.constant.enums;

import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.FileParseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.Gather104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherCdtRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuWithTcpClientTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuWithTcpServerTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusTcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.Sender104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderCdtRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusTcpTunnelInfo;

/**
 * @desctiption  tunnel类型枚举
 */
public enum TunnelType {

    MODBUSTCPMASTER("modbusTCP采集","in", GatherModbusTcpTunnelInfo.class),

    MODBUSRTUMASTER("modbusRTU采集","in", GatherModbusRtuTunnelInfo.class),

    IEC104TCPMASTER("IEC104TCP采集","in", Gather104TcpTunnelInfo.class),

    CDTRTUMASTER("CDTRTU采集","in", GatherCdtRtuTunnelInfo.class),

    /**
     * Each SLAVE constant is an "out" forwarder mapped to a Sender settings class, mirroring the
     * MASTER collector of the same protocol.
     */
    MODBUSTCPSLAVE("modbusTCP转发","out", SenderModbusTcpTunnelInfo.class),

    MODBUSRTUSLAVE("modbusRTU转发","out", SenderModbusRtuTunnelInfo.class),

    IEC104TCPSLAVE("IEC104TCP转发","out", Sender104TcpTunnelInfo.class),

    CDTRTUSLAVE("CDTRTU转发","out", SenderCdtRtuTunnelInfo.class),

    /**
     * File parsing is inbound and has no forwarding counterpart.
     */
    FILEPARSE("穿隔离文件解析","in", FileParseTunnelInfo.class),

    /**
     * Both RTU-over-TCP variants count as "in" and use settings classes separate from
     * GatherModbusRtuTunnelInfo.
     */
    TCPSERVERASMODBUSMASTER("TcpServer扮演RtuMaster","in", GatherModbusRtuWithTcpServerTunnelInfo.class),

    TCPCLIENTASMODBUSMASTER("TcpClient扮演RtuMaster","in", GatherModbusRtuWithTcpClientTunnelInfo.class);

    private String cnDescribe;

    /**
     * Plain string, "in" for the seven collecting types and "out" for the four forwarders; compare
     * with equals.
     */
    private String flow;

    /**
     * The bounded wildcard lets each constant name a different subclass while callers still get a
     * BaseTunnelInfo type.
     */
    private Class<? extends  BaseTunnelInfo> tunnelInfoClazz;

    public String getCnDescribe() {
        return cnDescribe;
    }

    public String getFlow() {
        return flow;
    }

    public Class<? extends BaseTunnelInfo> getTunnelInfoClazz() {
        return tunnelInfoClazz;
    }

    TunnelType(String cnDescribe, String flow, Class<? extends BaseTunnelInfo> tunnelInfoClazz) {
        this.cnDescribe = cnDescribe;
        this.flow = flow;
        this.tunnelInfoClazz = tunnelInfoClazz;
    }

}
