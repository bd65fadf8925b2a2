/*
 * Gathers data from an IEC 104 station over TCP, acting as the master. The constructor indexes the
 * configured gather points by point number. buildTunnel wraps the remote, spare and local
 * addresses in a master builder that shares that index through its config map, and startTunnel
 * hands the builder's create() to a single-thread executor. getDataFromProtocol is the periodic
 * step: it reconnects when nothing has been received for two minutes, switches to the spare
 * station after repeated reconnects, and sends a total summon while connected. Callbacks on the
 * inner builder subclass move the tunnel status between CONNECTED and LOSECONN.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml;

import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;
import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.Gather104TcpTunnelInfo;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.logger.TunnelLoggerFactory;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.gathers.DataGatherInterface;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.SingleThreadPoolExecutorUtil;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.iec104tcp.SendDataFrameHelper;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import wei.yigulu.iec104.nettyconfig.Iec104HSMasterBuilder;

public class Iec104TcpDataGather extends BaseProtocolTunnel<Gather104TcpTunnelInfo> implements DataGatherInterface {
    /**
     * Created only in buildTunnel; startTunnel and getDataFromProtocol dereference it and
     * parseGatherDataPoint checks it for null, so buildTunnel must run before the tunnel is
     * started or polled.
     */
    private Iec104HSMasterBuilder masterBuilder;
    /**
     * Counts reconnects caused by silence since the last switchover; getDataFromProtocol sets it
     * back to 0 when it switches to the spare station.
     */
    private int noDataReconTimes = 0;
    /**
     * Gather points keyed by protocol point number; the same map object is placed in the builder's
     * config map under "104DataPoint", so a replacement map has to be put there again.
     */
    private Map<Integer, ProtocolGatherDataPoint> iec104DataPoint = new HashMap<>();

    public Iec104TcpDataGather(Gather104TcpTunnelInfo gather104TcpTunnelInfo) throws DataExchangeException {
        super(gather104TcpTunnelInfo);
        // Runs before buildTunnel, so masterBuilder is still null here and the index is only
        // stored in the field; buildTunnel publishes it to the builder.
        parseGatherDataPoint();
    }

    @Override
    public void parseGatherDataPoint() throws DataExchangeException {
        List<ProtocolGatherDataPoint> protocolGatherDataPoints = getTunnelInfo().getDataPoints();
        iec104DataPoint = new HashMap<>();
        if (protocolGatherDataPoints != null && protocolGatherDataPoints.size() != 0) {
            // Drops points without a point number or whose source is not GATHER, removing them
            // from the list returned by getDataPoints() itself.
            protocolGatherDataPoints.removeIf(o -> o.getProtocolPointNo() == null || o.getDataSource() != DataSourceEnum.GATHER);
            // Orders A-type points by their number and every other point by number plus 16385, so
            // an A point 100 sorts at 100 and a non-A point 3 at 16388, after it.
            protocolGatherDataPoints.sort(Comparator.comparingInt(p -> p.getProtocolPointType().equals(ProtocolDataType.A) ? p.getProtocolPointNo() : p.getProtocolPointNo() + 16385));
            // Both branches store the point under its raw number, so an A point and another point
            // sharing a number collide; the sort puts the non-A one later, so it is the one kept.
            for (int i = 0; i < protocolGatherDataPoints.size(); i++) {
                if (ProtocolDataType.A.equals(protocolGatherDataPoints.get(i).getProtocolPointType())) {
                    iec104DataPoint.put(protocolGatherDataPoints.get(i).getProtocolPointNo(), protocolGatherDataPoints.get(i));
                } else {//其他类型
                    iec104DataPoint.put(protocolGatherDataPoints.get(i).getProtocolPointNo(), protocolGatherDataPoints.get(i));
                }
            }
            // Only non-null after buildTunnel; a later call republishes the new map to the running
            // builder.
            if (masterBuilder != null) {
                masterBuilder.getConfigInfoMap().put("104DataPoint", iec104DataPoint);
            }
        }
    }


    /**
     * 创建通道对象
     *
     * @throws DataExchangeException
     */
    @Override
    public Iec104TcpDataGather buildTunnel() throws DataExchangeException {
        // Primary remote address; the spare and local addresses below are set only when
        // configured, otherwise the builder keeps its own defaults.
        masterBuilder = new MyMasterBuilder(tunnelInfo.getRemoteIp(), tunnelInfo.getRemotePort());
        // Shares the index built in the constructor by reference.
        masterBuilder.getConfigInfoMap().put("104DataPoint", iec104DataPoint);
        masterBuilder.setLog(log);
        if (getTunnelInfo().getRemoteSpareIp() != null) {
            masterBuilder.setSpareIp(getTunnelInfo().getRemoteSpareIp());
        }
        if (getTunnelInfo().getRemoteSparePort() != null) {
            masterBuilder.setSparePort(getTunnelInfo().getRemoteSparePort());
        }
        if (getTunnelInfo().getSelfIp() != null) {
            masterBuilder.setSelfIp(getTunnelInfo().getSelfIp());
        }
        if (getTunnelInfo().getSelfPort() != null) {
            masterBuilder.setSelfPort(getTunnelInfo().getSelfPort());
        }
        // Registration and the BUILT status follow full configuration of the builder; nothing
        // connects until startTunnel.
        getProtocolTunnelContainer().addTunnel(this);
        setTunnelStatus(TunnelStatus.BUILT);
        log.info("成功创建Iec 104Tcp master通道对象：{}", tunnelInfo.getTunnelName());

        return this;
    }


    /**
     * 通道建立连接
     *
     * @throws DataExchangeException
     */
    @Override
    public synchronized Iec104TcpDataGather startTunnel() throws DataExchangeException {
        // create() is handed to the single-thread executor, so this method returns without waiting
        // for the connection, and the catch covers exceptions thrown by the submit call.
        protocolTunnelContainer.addUpdateDateTask(this);//加入更新时间任务
        log.info("IEC104 TCP master {} 通道开始连接", getTunnelInfo().getTunnelName());
        try {
            SingleThreadPoolExecutorUtil.executeBySingleThreadExecutor(() -> {
                masterBuilder.create();
            });
        } catch (Exception e) {
            throw new DataExchangeException(10009, "104master通道创建时发生异常");
        }
        return this;


    }


    /**
     * 停止通道
     *
     * @return 返回当前通道对象
     * @throws DataExchangeException
     */
    @Override
    public synchronized BaseProtocolTunnel tunnelStop() throws DataExchangeException {
        BaseProtocolTunnel stopped;
        try {
            if (masterBuilder != null) {
                masterBuilder.stop();
            }
            log.info("104 master {} 关闭", tunnelInfo.getTunnelName());
        } catch (Exception e) {
            throw new DataExchangeException(40012, "关闭104通道失败");
        } finally {
            // Runs in finally so the base stop happens even when masterBuilder.stop() fails; in
            // that case the 40012 exception still propagates after it.
            stopped = super.tunnelStop();
        }
        return stopped;
    }

    /**
     * 总召唤
     *
     * @throws DataExchangeException
     */
    @Override
    public synchronized void getDataFromProtocol() throws DataExchangeException {
        try {
            log.info("向104 通道:{} 中发送总召唤", this.getTunnelInfo().getTunnelName());
            //若长时间没有接收到消息则重新连接
            DateTime lastTime = DateTime.now();
            // lastReceiveTime is read from the builder's config map; when it is absent the current
            // time is stored, so the first call never counts as silent.
            if (masterBuilder.getConfigInfoMap().containsKey("lastReceiveTime") && masterBuilder.getConfigInfoMap().get("lastReceiveTime") != null) {
                lastTime = (DateTime) masterBuilder.getConfigInfoMap().get("lastReceiveTime");
            } else {
                masterBuilder.getConfigInfoMap().put("lastReceiveTime", lastTime);
            }
            //两分钟没接收到消息重连
            if (lastTime.plusMinutes(2).isBefore(DateTime.now())) {
                log.warn("通道已超过两分钟没有接收到信息，重连");
                // The counter rises after each restart, so five reconnects take it from 0 to 5;
                // the sixth silent check switches to the spare station, resets to 0 and then
                // reconnects, leaving it at 1.
                if (noDataReconTimes > 4) {
                    log.warn("通道已超过十分钟没有接收到信息，切换主备机");
                    //主备切换
                    try {
                        masterBuilder.switchover();
                    } catch (Exception e) {
                        log.error("转换主备机失败", e);
                    }
                    noDataReconTimes = 0;
                }
                // tunnelStop and startTunnel are synchronized on this object too, so these nested
                // calls re-enter the lock this method already holds.
                tunnelStop();
                // The logger field is replaced before restarting, so startTunnel and the summon
                // below log through the new one.
                log = TunnelLoggerFactory.getLogger(tunnelId, tunnelInfo.getTunnelName());
                // Resetting the receive time gives the new connection another two minutes before
                // the silence check can fire again.
                masterBuilder.getConfigInfoMap().put("lastReceiveTime", DateTime.now());
                startTunnel();
                noDataReconTimes++;
            }

            // The summon goes to the configured public address only over a connected channel;
            // without a connection this run sends nothing.
            if (masterBuilder.isConnected()) {//连接上才能总召
                SendDataFrameHelper.sendTotalSummonFrame(masterBuilder.getFuture().channel(), getTunnelInfo().getPublicAddress(), 6, log);
            }
        } catch (Exception e) {
            // Any failure, including one from the reconnect steps above, is logged and rethrown as
            // code 10008.
            log.error("104通道发送数据时发生异常", e);
            throw new DataExchangeException(10008, "104通道发送数据时发生异常");
        }
    }


    /**
     * Non-static inner class, so its callbacks use the outer tunnel's logger and status.
     */
    class MyMasterBuilder extends Iec104HSMasterBuilder {

        public MyMasterBuilder(String ip, Integer port) {
            super(ip, port);
        }

        @Override
        public void connected() {
            log.info("IEC104 Master {}连接成功", getTunnelInfo().getTunnelName());
            setTunnelStatus(TunnelStatus.CONNECTED);
        }

        @Override
        public void disconnected() {
            log.error("IEC104 Master {}断开连接", getTunnelInfo().getTunnelName());
            setTunnelStatus(TunnelStatus.LOSECONN);
        }
    }
}
