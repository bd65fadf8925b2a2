/*
 * Turns stored tunnel settings into tunnel objects and renders a sender's current point values as
 * text. buildTunnel picks the gather or sender class from the tunnel type, casts the settings to
 * that class's info type and returns the result of its buildTunnel; the Modbus TCP master and
 * TcpClient types both pass through gatherTunnelInfo first. The two buildSenderDataStr overloads
 * walk point ids in ascending order and join each point's value with commas, reading the boolean
 * map before the numeric one.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.workassist;

import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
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
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml.CdtRtuDataGather;
import com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml.Iec104TcpDataGather;
import com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml.ModbusRtuDataGather;
import com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml.ModbusRtuMasterWithTcpServerDataGather;
import com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml.ModbusTcpDataGather;
import com.evravex.ipfcst.dataexchange.tunnelworker.senders.iml.CdtRtuDataSender;
import com.evravex.ipfcst.dataexchange.tunnelworker.senders.iml.Iec104TcpDataSender;
import com.evravex.ipfcst.dataexchange.tunnelworker.senders.iml.ModbusRtuDataSender;
import com.evravex.ipfcst.dataexchange.tunnelworker.senders.iml.ModbusTcpDataSender;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.springframework.beans.BeanUtils;

/**
 * 通道构造器
 */
public class TunnelBuilder {
    /**
     * The runtime class of tunnelInfo must match its tunnel type or the cast throws
     * ClassCastException (a TcpClient tunnel is served from a Modbus TCP master copy). Types not listed
     * (FILEPARSE) throw IllegalArgumentException.
     */
    public static BaseProtocolTunnel buildTunnel(BaseTunnelInfo tunnelInfo) throws DataExchangeException {
        BaseProtocolTunnel tunnel=null;
        // Each case's buildTunnel does the protocol-specific setup; the Modbus TCP sender's
        // version, for one, also registers itself in the tunnel container.
        switch (tunnelInfo.getTunnelType()) {
        case IEC104TCPMASTER:
            tunnel = new Iec104TcpDataGather((Gather104TcpTunnelInfo) tunnelInfo).buildTunnel();
            break;
        case IEC104TCPSLAVE:
            tunnel = new Iec104TcpDataSender((Sender104TcpTunnelInfo) tunnelInfo).buildTunnel();
            break;
        case MODBUSRTUMASTER:
            tunnel = new ModbusRtuDataGather((GatherModbusRtuTunnelInfo) tunnelInfo).buildTunnel();
            break;
        case MODBUSTCPMASTER:
        // Both types share one case. A plain Modbus TCP master info passes through
        // gatherTunnelInfo unchanged, while a TcpClient info is copied first.
        case TCPCLIENTASMODBUSMASTER:
            tunnel = new ModbusTcpDataGather((GatherModbusTcpTunnelInfo) gatherTunnelInfo(tunnelInfo)).buildTunnel();
            break;
        case MODBUSRTUSLAVE:
            tunnel = new ModbusRtuDataSender((SenderModbusRtuTunnelInfo) tunnelInfo).buildTunnel();
            break;
        case MODBUSTCPSLAVE:
            tunnel = new ModbusTcpDataSender((SenderModbusTcpTunnelInfo) tunnelInfo).buildTunnel();
            break;
        case CDTRTUSLAVE:
            tunnel = new CdtRtuDataSender((SenderCdtRtuTunnelInfo) tunnelInfo).buildTunnel();
            break;
        case CDTRTUMASTER:
            tunnel = new CdtRtuDataGather((GatherCdtRtuTunnelInfo) tunnelInfo).buildTunnel();
            break;
        case TCPSERVERASMODBUSMASTER:
            tunnel=new ModbusRtuMasterWithTcpServerDataGather((GatherModbusRtuWithTcpServerTunnelInfo) tunnelInfo).buildTunnel();
            break;
        default:throw new IllegalArgumentException();
        }

        return tunnel;
    }

    /**
     * A TcpClient tunnel (GatherModbusRtuWithTcpClientTunnelInfo, type TCPCLIENTASMODBUSMASTER) has
     * the Modbus TCP master's fields, so the Modbus TCP gather serves it from a copy that keeps its
     * type; any other tunnel info is returned as it is.
     */
    public static BaseTunnelInfo gatherTunnelInfo(BaseTunnelInfo tunnelInfo) {
        if (!(tunnelInfo instanceof GatherModbusRtuWithTcpClientTunnelInfo)) {
            return tunnelInfo;
        }
        GatherModbusTcpTunnelInfo modbusTcpInfo = new GatherModbusTcpTunnelInfo();
        // Spring's copyProperties copies each readable property of the source to a writable
        // property with the same name and a compatible type on the target. Fields of the copy with
        // no match keep their defaults.
        BeanUtils.copyProperties(tunnelInfo, modbusTcpInfo);
        return modbusTcpInfo;
    }

    /**
     * 按点号顺序拼接遥信和遥测点的当前值，以逗号分隔
     */
    public static String buildSenderDataStr(Map<Integer, BaseDataGainer<Boolean>> yx,Map<Integer, BaseDataGainer<Number>> yc) {
        StringBuffer s=new StringBuffer();
        // The TreeSet keeps each id once and sorts the ids ascending, so yx {1:true} and yc
        // {3:2.5} give "true,2.5".
        TreeSet<Integer> set= new TreeSet<>(yx.keySet());
        set.addAll(yc.keySet());
        Iterator<Integer> iter = set.iterator();
        while(iter.hasNext()){
            Integer key=iter.next();
            try {
                // When an id is in both maps, only the boolean value is written.
                if (yx.containsKey(key)) {
                    s.append(yx.get(key).getData());
                } else if (yc.containsKey(key)) {
                    s.append(yc.get(key).getData());
                }
            }
           catch (DataExchangeException e) {
                e.printStackTrace();
            }
          s.append(",");
        }
        // Drops the single trailing separator; empty maps give an empty string.
        if(s.length()>0&& ','==s.charAt(s.length()-1))
        s.deleteCharAt(s.length()-1);
        return  s.toString();
    }

    /**
     * 按 dataPointMap 的键顺序拼接各点的当前值，以逗号分隔
     */
    public static String buildSenderDataStr(Map<Integer, BaseDataGainer<Boolean>> yx,Map<Integer, BaseDataGainer<Number>> yc,
                                            Map<Integer, ProtocolSenderDataPoint> dataPointMap) {
        StringBuffer s=new StringBuffer();
        // The order follows the map keys, but each value is looked up by the point's own id, so
        // the two can differ.
        TreeSet<Integer> set= new TreeSet<>(dataPointMap.keySet());
        Iterator<Integer> iter = set.iterator();
        while(iter.hasNext()){
            Integer key=dataPointMap.get(iter.next()).getId();
            try {
                // A point whose id is in neither map gets an empty slot. For example, keys 1, 2
                // and 3 with no gainer for point 2 give "a,,c".
                if (yx.containsKey(key)) {
                    s.append(yx.get(key).getData());
                } else if (yc.containsKey(key)) {
                    s.append(yc.get(key).getData());
                }
            }
            catch (DataExchangeException e) {
                e.printStackTrace();
            }
            s.append(",");
        }
        // Only one separator is removed, so when the last point has no value the text ends in a
        // comma, as in "a,b,".
        if(s.length()>0&& ','==s.charAt(s.length()-1))
            s.deleteCharAt(s.length()-1);
        return  s.toString();
    }
}
