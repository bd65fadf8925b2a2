/*
 * Base for protocol tunnels: it holds a tunnel's configuration entity, id, type, peer addresses
 * and a per-tunnel logger built from the id and name, and it tracks the tunnel's connection
 * status. Subclasses supply buildTunnel, startTunnel and parseGatherDataPoint, while the shared
 * code here handles status changes, refreshing the info and stopping. Each status change is
 * mirrored into disconnect records through ChannelDisconLogService, fetched from the Spring
 * context. A disconnect-type status opens a record when the tunnel has none, and a connect-type
 * status stamps the reconnect time and duration on the last record. tunnelStop marks the tunnel
 * ACTIVECLOSE, removes its update task from the shared container and stops the logger.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker;

import ch.qos.logback.classic.Logger;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ChannelDisconLog;
import com.evravex.ipfcst.console.service.ChannelDisconLogService;
import com.evravex.ipfcst.dataexchange.container.ProtocolTunnelContainer;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.logger.TunnelLoggerFactory;

import java.net.InetSocketAddress;
import java.util.List;

import org.joda.time.DateTime;

public abstract class BaseProtocolTunnel<T extends BaseTunnelInfo> {
    /**
     * 通道日志
     */
    protected Logger log;
    /**
     * 通道基本信息
     */
    @JSONField(serialize = false)
    protected T tunnelInfo;
    /**
     * 通道id
     */
    protected String tunnelId;
    /**
     * 通道类型
     */
    protected TunnelType tunnelType;

    /**
     * 通道对方连接器
     */
    @JSONField(serialize = false)
    protected List<InetSocketAddress> connectors;

    /**
     * Taken from the container singleton; tunnelStop uses it to cancel this tunnel's update task.
     */
    protected ProtocolTunnelContainer protocolTunnelContainer = ProtocolTunnelContainer.getInstance();

    /**
     * Only written through setTunnelStatus; stays null until the first status is set, and
     * getJSONObj then reports null.
     */
    private TunnelStatus tunnelStatus;

    /**
     * Type, id and logger are all derived from tunnelInfo here, so it must be non-null and carry
     * an id and name; setTunnelId later does not rebuild the logger.
     */
    public BaseProtocolTunnel(T tunnelInfo) {
        this.tunnelInfo = tunnelInfo;
        this.tunnelType = tunnelInfo.getTunnelType();
        this.tunnelId = tunnelInfo.getId();
        this.log = TunnelLoggerFactory.getLogger(tunnelId, tunnelInfo.getTunnelName());
    }

    /**
     * Synchronized so status changes and their database writes for one tunnel do not interleave.
     * Once the tunnel is ACTIVECLOSE, an incoming LOSECONN is ignored so an explicit close is not
     * reported as a lost connection; any other new status still replaces it.
     */
    public synchronized void setTunnelStatus(TunnelStatus tunnelStatus) {
        if (TunnelStatus.ACTIVECLOSE.equals(this.getTunnelStatus()) && TunnelStatus.LOSECONN.equals(tunnelStatus)) {
            return;
        }
        // The status is stored before the database work, so it changes even if the record update
        // below fails.
        this.tunnelStatus = tunnelStatus;

        try {
            ChannelDisconLogService channelDisconLogService = SpringContextHolder.getBean(ChannelDisconLogService.class);
            // All records for this tunnel id; only the last element of this list is ever updated
            // below.
            List<ChannelDisconLog> channelList = channelDisconLogService.get(this.tunnelId);
            ChannelDisconLog channelDisconLog = null;
            if (TunnelStatus.CONNECTED.equals(this.getTunnelStatus())
                    || TunnelStatus.LISTENPORTSUCCESS.equals((this.getTunnelStatus()))
                    || TunnelStatus.LISTENSERIALSUCCESS.equals(this.getTunnelStatus())) {
                // 通道开启或连接成功时，将重连时间记录到数据库
                if (channelList.size() == 0) {
                    //不记录原始连接成功状态
                } else {
                    // With three records, index 2 gets the current time in milliseconds as its
                    // reconnect time; this is set before countAndSetDuration is called, then
                    // saved.
                    channelDisconLog = channelList.get(channelList.size() - 1);
                    channelDisconLog.setReconnectTime(DateTime.now().getMillis());
                    channelDisconLog.countAndSetDuration();
                    channelDisconLogService.save(channelDisconLog);
                }
            } else if (TunnelStatus.ACTIVECLOSE.equals(this.getTunnelStatus())
                    || TunnelStatus.LOSECONN.equals(this.getTunnelStatus())
                    || TunnelStatus.CONNECTING.equals(this.getTunnelStatus())) {
                //没有该通道的断线记录时记录下来断开连接时间
                if (channelList.size() == 0) {
                    // Only when no record exists yet; once the tunnel has any record, later
                    // disconnect-type statuses add none.
                    channelDisconLog = new ChannelDisconLog();
                    channelDisconLog.setChannelId(this.tunnelId);
                    channelDisconLog.setChannelName(this.tunnelInfo.getTunnelName());
                    channelDisconLog.setDisconnectTime(DateTime.now().getMillis());
                    channelDisconLogService.save(channelDisconLog);
                }
            }
        } catch (Exception e) {
            // Any exception, including a missing bean or a database error, is logged and
            // swallowed; the new status remains set.
            this.log.error("在向数据库置入断线记录是发生异常" + e);
        }
    }

    /**
     * 启动通道
     *
     * @return com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel
     */
    public abstract BaseProtocolTunnel startTunnel() throws DataExchangeException;


    /**
     * 构建通道
     *
     * @return com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel
     */
    public abstract BaseProtocolTunnel buildTunnel() throws DataExchangeException;

    /**
     * 刷新通道信息，同时重建通道日志
     *
     * @return com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel
     */
    public BaseProtocolTunnel refreshTunnelInfo(T tunnelInfo) {
        // Logged through the old logger, before it is stopped below.
        log.info("刷新{}的通道信息及点位", tunnelInfo.getTunnelName());
        this.tunnelInfo = tunnelInfo;
        // The old logger is stopped and a new one is built with the unchanged tunnelId and the new
        // name; tunnelId and tunnelType are not re-read from the new info.
        TunnelLoggerFactory.stop(this.getLog());
        this.setLog(TunnelLoggerFactory.getLogger(this.tunnelId, tunnelInfo.getTunnelName()));
        return this;

    }

    /**
     * 解析点位数据，设置区与点位映射关系
     */
    public abstract void parseGatherDataPoint() throws DataExchangeException;

    /**
     * 通道结束通用模块
     *
     * @return com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel
     */
    public BaseProtocolTunnel tunnelStop() throws DataExchangeException {
        // ACTIVECLOSE is set first so the guard in setTunnelStatus blocks a LOSECONN that may
        // follow; the logger is stopped last, after which this tunnel's log should not be written.
        this.setTunnelStatus(TunnelStatus.ACTIVECLOSE);
        protocolTunnelContainer.stopUpdateTask(this.tunnelId);
        TunnelLoggerFactory.stop(this.log);
        return this;
    }

    /**
     * 得到通道简化信息，包括通道id、名称、类型及状态
     *
     * @return com.alibaba.fastjson.JSONObject
     */
    public JSONObject getJSONObj() {
        // tunnelInfo and connectors are excluded from fastjson serialization, so this builds the
        // short summary view by hand.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("tunnelId", this.tunnelId);
        jsonObject.put("tunnelName", this.tunnelInfo.getTunnelName());
        jsonObject.put("tunnelType", this.tunnelType);
        jsonObject.put("tunnelStatus", this.tunnelStatus);
        return jsonObject;
    }

    public Logger getLog() {
        return log;
    }

    public T getTunnelInfo() {
        return tunnelInfo;
    }

    public String getTunnelId() {
        return tunnelId;
    }

    public TunnelType getTunnelType() {
        return tunnelType;
    }

    public List<InetSocketAddress> getConnectors() {
        return connectors;
    }

    public ProtocolTunnelContainer getProtocolTunnelContainer() {
        return protocolTunnelContainer;
    }

    public TunnelStatus getTunnelStatus() {
        return tunnelStatus;
    }

    public void setLog(Logger log) {
        this.log = log;
    }

    public void setTunnelInfo(T tunnelInfo) {
        this.tunnelInfo = tunnelInfo;
    }

    public void setTunnelId(String tunnelId) {
        this.tunnelId = tunnelId;
    }

    public void setTunnelType(TunnelType tunnelType) {
        this.tunnelType = tunnelType;
    }

    public void setConnectors(List<InetSocketAddress> connectors) {
        this.connectors = connectors;
    }

    public void setProtocolTunnelContainer(ProtocolTunnelContainer protocolTunnelContainer) {
        this.protocolTunnelContainer = protocolTunnelContainer;
    }

}
