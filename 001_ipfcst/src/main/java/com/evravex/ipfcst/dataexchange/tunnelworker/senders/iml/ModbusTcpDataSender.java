/*
 * Serves point values to remote Modbus TCP masters from a slave that listens on the tunnel's own
 * port. buildTunnel must come first: it parses the points, creates the listening builder, hands
 * that builder's data container to the parent sender and registers the tunnel. startTunnel then
 * schedules the save and update tasks and listens on a background thread. Each update compares the
 * connected peers with the configured remote IPs to set the status, and only then lets the parent
 * write values.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.senders.iml;

import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusTcpTunnelInfo;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.SingleThreadPoolExecutorUtil;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.TunnelBuilder;

import io.netty.channel.Channel;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import wei.yigulu.modbus.netty.ModbusTcpSlaverBuilder;

public class ModbusTcpDataSender extends AbstractModbusDataSender<SenderModbusTcpTunnelInfo,
        ModbusTcpSlaverBuilder> {

    /**
     * Expected peer IPs, split from remoteIp on commas without trimming. The list stays empty when
     * remoteIp is blank, and updates then always report connected.
     */
    private List<String> ips = new ArrayList<>();

    public ModbusTcpDataSender(SenderModbusTcpTunnelInfo senderModbusTcpTunnelInfo) {
        super(senderModbusTcpTunnelInfo);
    }

    @Override
    public ModbusTcpDataSender buildTunnel() throws DataExchangeException {
        parseGatherDataPoint();
        protocolBuilder = new MyModbusTcpSlaverBuilder(tunnelInfo.getSelfPort());
        protocolBuilder.setLog(this.log);

        if (StringUtils.isNotBlank(tunnelInfo.getRemoteIp())) {
            // Arrays.asList gives a fixed-size list, which is why updateData2Protocol removes
            // entries from a copy instead.
            ips = Arrays.asList(tunnelInfo.getRemoteIp().split(","));
        }
        setTunnelStatus(TunnelStatus.BUILT);
        getProtocolTunnelContainer().addTunnel(this);
        setSlaveId(tunnelInfo.getSlaveId());
        // The parent gets the builder's own data container, so both work on one object.
        setModbusSlaveDataContainer(protocolBuilder.getModbusSlaveDataContainer());

        // Function codes 1 and 2 (coils and discrete inputs in Modbus) give flag 0; any other code
        // gives flag 1.
        if (tunnelInfo.getFunctionCode() == 1 || tunnelInfo.getFunctionCode() == 2) {
            setFunctionFlag(0);
        } else {
            setFunctionFlag(1);
        }
        log.info("成功创建ModbusTCPSlaver通道对象：{}", tunnelInfo.getTunnelName());
        return this;
    }

    @Override
    public BaseProtocolTunnel tunnelStop() throws DataExchangeException {
        // The null check lets a tunnel whose buildTunnel never ran still be stopped.
        if (protocolBuilder != null) protocolBuilder.stop();
        log.info("关闭 Modbus TCP slaver 通道 {}", tunnelInfo.getTunnelName());
        return super.tunnelStop();
    }

    @Override
    public void updateData2Protocol() throws DataExchangeException {
        //检查有没有成功和子站连上
        List<String> bl = new ArrayList<>(ips);
        // Each open channel removes one entry that matches its host string exactly. For example,
        // ips [A, B] with only A connected leaves [B], so the status becomes not-connected.
        for (Channel channel : protocolBuilder.getChannels()) {
            String ip = ((InetSocketAddress) channel.remoteAddress()).getHostString();
            bl.remove(ip);
        }
        if (!bl.isEmpty()) {
            // Only the first missing IP is logged, however many remain.
            log.warn("{}未连接到子站", bl.get(0));
            setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDNOCONN);
        } else {
            setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDCONN);
        }
        super.updateData2Protocol();
    }

    /**
     * The class is inner and non-static, so its callbacks can set the enclosing sender's status.
     */
    class MyModbusTcpSlaverBuilder extends ModbusTcpSlaverBuilder {

        public MyModbusTcpSlaverBuilder(int port) {
            super(port);
        }

        public void connected(InetSocketAddress ipSocket) {
            setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDCONN);
        }

        public void disconnected(InetSocketAddress ipSocket) {
            // The status falls back to not-connected only once no channel is left, so one peer
            // dropping while another stays keeps the connected status.
            if (getChannels().size() == 0) {
                setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDNOCONN);
            }
        }
    }

    @Override
    public void setValueByManual(ProtocolSenderDataPoint dataPoint, Double value) throws DataExchangeException {
        // Type A points get a boolean gainer and all other points a numeric one, keyed by point
        // id.
        if (dataPoint.getProtocolPointType() == ProtocolDataType.A) {
            yxDataPoints.put(dataPoint.getId(), new BaseDataGainer<Boolean>(NumOrBool.BOOL, 1.0d) {
                @Override
                public Boolean getData() throws DataExchangeException {
                    // Any value above zero reads as true; zero and negative values read as false.
                    return value > 0;
                }
            });
        } else {
            ycDataPoints.put(dataPoint.getId(), new BaseDataGainer<Number>(NumOrBool.NUM, dataPoint.getMagnification
                    ()) {
                @Override
                public Number getData() throws DataExchangeException {
                    // For example, value 2.5 with magnification 10.0 yields 25.00.
                    return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(dataPoint.getMagnification()));
                }
            });
        }
    }

    @Override
    public String getDataBeingSent() {
        // This overload orders by dataPointMap, so points without a gainer still take an empty
        // slot.
        return TunnelBuilder.buildSenderDataStr(yxDataPoints, ycDataPoints, dataPointMap);
    }

    @Override
    public ModbusTcpDataSender startTunnel() throws DataExchangeException {
        log.info("modbus TCP slaver {} 通道开始连接", getTunnelInfo().getTunnelName());
        protocolTunnelContainer.addSaveSendDataTask(this);
        protocolTunnelContainer.addUpdateDateTask(this);

        try {
            SingleThreadPoolExecutorUtil.executeBySingleThreadExecutor(() -> {
                try {
                    protocolBuilder.create();
                    log.error("Modbus TCP slaver  通道监听结束");
                } catch (Exception e1) {
                    log.error("Modbus TCP slaver  创建通道失败", e1);
                    setTunnelStatus(TunnelStatus.LISTENPORTFAIL);
                }
            });
        } catch (Exception e) {
            log.error("Modbus TCP slaver 创建通道失败", e);
            setTunnelStatus(TunnelStatus.LISTENPORTFAIL);
            throw new DataExchangeException(10007, "Modbus TCP slaver创建通道失败");
        }
        // The listen task runs asynchronously, so this check sees only a failure already recorded.
        // A later failure inside create() sets LISTENPORTFAIL after this line.
        if (TunnelStatus.LISTENPORTFAIL != getTunnelStatus()) {
            setTunnelStatus(TunnelStatus.LISTENPORTSUCCESS);
        }
        return this;
    }
}
