/*
 * Publishes configured sender data points to IEC 104 masters, with this program acting as a slave
 * that listens on a TCP port. buildTunnel parses the points into two maps and registers them in
 * the slave builder's config map under "yx" and "yc". It can also install a connection filter that
 * accepts only the configured remote IPs. startTunnel registers the periodic tasks and runs the
 * listener on a single-thread executor. updateData2Protocol then sends both maps to every
 * connected channel and sets the tunnel status from the configured IPs that have no connection.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.senders.iml;

import com.alibaba.fastjson.JSON;
import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.Sender104TcpTunnelInfo;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.DataGainerBuilder;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.senders.DataSenderInterface;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.SingleThreadPoolExecutorUtil;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.TunnelBuilder;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.iec104tcp.SendDataFrameHelper;

import io.netty.channel.Channel;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import wei.yigulu.iec104.nettyconfig.Iec104SlaverBuilder;

/**
 * 104主站被动模式
 *
 */
public class Iec104TcpDataSender extends BaseProtocolTunnel<Sender104TcpTunnelInfo> implements DataSenderInterface {

    /**
     * Keys are protocol point numbers offset by 16384, matching the keys written in
     * parseGatherDataPoint and setValueByManual.
     */
    Map<Integer, BaseDataGainer<Number>> ycDataPoints = new HashMap();
    /**
     * Keys are unshifted protocol point numbers for points of type A; the builder reads this map
     * through its config map under "yx".
     */
    Map<Integer, BaseDataGainer<Boolean>> yxDataPoints = new HashMap();
    SysParameterService sysParameterService = SpringContextHolder.getBean(SysParameterService.class);
    private Iec104SlaverBuilder slaverBuilder;
    /**
     * Expected master IPs. It stays empty when no remote IP is configured, and then an enabled
     * filter rejects every connection.
     */
    private List<String> ips = new ArrayList<>();

    public Iec104TcpDataSender(Sender104TcpTunnelInfo tunnelInfo) {
        super(tunnelInfo);
    }

    @Override
    public Iec104TcpDataSender startTunnel() throws DataExchangeException {
        // The periodic tasks are registered before the listener starts, so updateData2Protocol can
        // run while no master is connected yet.
        protocolTunnelContainer.addSaveSendDataTask(this);
        protocolTunnelContainer.addUpdateDateTask(this);
        try {
            SingleThreadPoolExecutorUtil.submitBySingleThreadExecutor(() -> {
                try {
                    // create() is expected to block while the port listens. Any return from it,
                    // normal or by exception, marks the tunnel LISTENPORTFAIL.
                    slaverBuilder.create();
                    log.error("104 slaver  通道监听结束");
                    setTunnelStatus(TunnelStatus.LISTENPORTFAIL);
                } catch (Exception e1) {
                    log.error("创建104Sender失败", e1);
                    setTunnelStatus(TunnelStatus.LISTENPORTFAIL);
                }
            });
        } catch (Throwable e) {
            setTunnelStatus(TunnelStatus.LISTENPORTFAIL);
            log.error("104slaver通道创建时发生异常", e);
            throw new DataExchangeException(10010, "104slaver通道创建时发生异常");
        }
        // This check runs right after submission. It sees LISTENPORTFAIL only if the background
        // task has already set it; a later failure overwrites LISTENPORTSUCCESS.
        if (!TunnelStatus.LISTENPORTFAIL.equals(getTunnelStatus())) {
            setTunnelStatus(TunnelStatus.LISTENPORTSUCCESS);
        }
        return this;
    }

    @Override
    public Iec104TcpDataSender buildTunnel() throws DataExchangeException {
        parseGatherDataPoint();
        slaverBuilder = new MyIec104SlaverBuilder(tunnelInfo.getSelfPort());
        if (StringUtils.isNotEmpty(tunnelInfo.getSelfIp())) {
            slaverBuilder.setIp(tunnelInfo.getSelfIp());
        }
        slaverBuilder.setLog(log);
        if (tunnelInfo.getRemoteIp() != null && StringUtils.isNotBlank(tunnelInfo.getRemoteIp())) {
            ips = Arrays.asList(tunnelInfo.getRemoteIp().split(","));
        }

        slaverBuilder.getConfigInfoMap().put("yx", yxDataPoints);
        slaverBuilder.getConfigInfoMap().put("yc", ycDataPoints);

        // IP过滤
        if ("1".equals(sysParameterService.getSysParameter("104ConnFilter", "0"))) {
            // The lambda reads the ips field each time a connection arrives. It compares the
            // textual host address, so entries must use exactly that form.
            slaverBuilder.getConnectFilterManager().appendFilter(c -> {
                InetSocketAddress ipSocket = (InetSocketAddress) c.remoteAddress();
                String clientIp = ipSocket.getAddress().getHostAddress();
                if (ips.contains(clientIp)) {
                    return 1;
                } else {
                    log.warn("未知IP {},请求连接,已被拒绝。", clientIp);
                    return -1;
                }
            });
        }

        setTunnelStatus(TunnelStatus.BUILT);
        protocolTunnelContainer.addTunnel(this);
        log.info("成功创建Iec 104Tcp master通道对象：{}", tunnelInfo.getTunnelName());
        return this;
    }

    @Override
    public void parseGatherDataPoint() throws DataExchangeException {
        log.info("解析通道下所需点位");
        List<ProtocolSenderDataPoint> protocolSenderDataPoints = getTunnelInfo().getDataPoints();
        // Fresh maps discard any values set by setValueByManual since the last parse.
        yxDataPoints = new HashMap();
        ycDataPoints = new HashMap();
        // A refresh makes new maps: the builder that answers general interrogations gets them too.
        if (slaverBuilder != null) {
            slaverBuilder.getConfigInfoMap().put("yx", yxDataPoints);
            slaverBuilder.getConfigInfoMap().put("yc", ycDataPoints);
        }
        if (protocolSenderDataPoints == null || protocolSenderDataPoints.size() == 0) {
            return;
        }
        //过滤掉协议转出编号为空的
        protocolSenderDataPoints.removeIf(o1 -> o1.getProtocolPointNo() == null);
        Collections.sort(protocolSenderDataPoints, Comparator.<ProtocolSenderDataPoint>comparingInt((p) -> p.getProtocolPointNo()));

        for (ProtocolSenderDataPoint p : protocolSenderDataPoints) {
            if (ProtocolDataType.A.equals(p.getProtocolPointType())) { //telesignalisation
                // If two points share a number, the later one in sorted order replaces the earlier
                // one.
                yxDataPoints.put(p.getProtocolPointNo(), DataGainerBuilder.build(p));
            } else {
                // Every type other than A goes here. For example, point number 5 is stored under
                // 16389.
                ycDataPoints.put(p.getProtocolPointNo()+16384, DataGainerBuilder.build(p));
            }
        }
        log.info("遥测点位对应：" + JSON.toJSONString(ycDataPoints));
        log.info("遥信点位对应：" + JSON.toJSONString(yxDataPoints));
    }

    @Override
    public BaseProtocolTunnel tunnelStop() throws DataExchangeException {
        if (slaverBuilder != null) {
            slaverBuilder.stop();
        }
        log.info("关闭IEC104通道：{}", tunnelInfo.getTunnelName());
        return super.tunnelStop();
    }

    @Override
    public void updateData2Protocol() throws DataExchangeException {
        // When this parameter is not "0", this method never changes the tunnel status.
        String flag = sysParameterService.getSysParameter("SlaverAlwaysNormal", "0");
        // With no channels, the status drops to LISTENPORTSUCCESSANDNOCONN only if remote IPs are
        // configured.
        if (slaverBuilder.getChannels().isEmpty()) {
            log.info("当前没有master联入");
            if ("0".equals(flag)) {
                if (!ips.isEmpty()) {
                    setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDNOCONN);
                }
            }
            return;
        }
        log.info("向该通道的所有连接发送数据");
        // Each connected host is removed from this copy, so whatever remains is a configured
        // master with no live channel.
        List<String> bl = new ArrayList<>(ips);
        for (Channel channel : slaverBuilder.getChannels()) {
            String ip = ((InetSocketAddress) channel.remoteAddress()).getHostString();
            bl.remove(ip);
            try {
                log.info("向{}发送数据", ip);
                // The tunnel's public address and the constant 3 are passed unchanged to the frame
                // helper for both point kinds.
                SendDataFrameHelper.sendYxDataFrameDiscontinuity(channel, yxDataPoints, getTunnelInfo().getPublicAddress(), 3, log);
                SendDataFrameHelper.sendYcDataFrameDiscontinuity(channel, ycDataPoints, getTunnelInfo().getPublicAddress(), 3, log);
            } catch (Exception e) {
                log.error("104通道发送数据时发生异常", e);
                e.printStackTrace();
                // An exception on one channel stops the loop for the remaining channels and skips
                // the status update below.
                throw new DataExchangeException(10008, "104通道发送数据时发生异常");
            }
        }
        if ("0".equals(flag)) {
            if (!bl.isEmpty()) {
                // Only the first missing IP is logged, even when several are missing.
                log.warn("{}未连接到子站", bl.get(0));
                setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDNOCONN);
            } else {
                setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDCONN);
            }
        }

    }

    @Override
    public void setValueByManual(ProtocolSenderDataPoint dataPoint, Double value) throws DataExchangeException {
        if (dataPoint.getProtocolPointType() == ProtocolDataType.A) {
            // The point's gainer is replaced until the next parseGatherDataPoint. Any value above
            // 0 reads as true; 0 or a negative value reads as false.
            yxDataPoints.put(dataPoint.getProtocolPointNo(), new BaseDataGainer<Boolean>(NumOrBool.BOOL, 1.0) {
                @Override
                public Boolean getData() throws DataExchangeException {
                    return value > 0;
                }
            });
        } else {
            // The same 16384 offset is applied. For example, value 2.5 with magnification 10
            // yields 25.0 through BigDecimal.
            ycDataPoints.put(dataPoint.getProtocolPointNo()+16384, new BaseDataGainer<Number>(NumOrBool.NUM, dataPoint.getMagnification()) {
                @Override
                public Number getData() throws DataExchangeException {
                    return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(dataPoint.getMagnification()));
                }
            });
        }
    }

    @Override
    public String getDataBeingSent() {
        return TunnelBuilder.buildSenderDataStr(yxDataPoints, ycDataPoints);
    }

    /**
     * The library calls these hooks as masters connect or disconnect, keeping the status current
     * between update cycles.
     */
    class MyIec104SlaverBuilder extends Iec104SlaverBuilder {

        public MyIec104SlaverBuilder(int port) {
            super(port);
        }

        @Override
        public void connected(InetSocketAddress ipSocket) {
            // Any connection sets the connected status, whether or not its IP is one of the
            // configured remote IPs.
            setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDCONN);
        }

        @Override
        public void disconnected(InetSocketAddress ipSocket) {
            // The status drops only when the last channel has gone.
            if (getChannels().size() == 0)
                setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDNOCONN);
        }
    }
}
