/*
 * CDT master over a serial port. buildTunnel splits the gathered points into two maps by point
 * type, with type A going to cdtYxDataPoints and every other type to cdtYcDataPoints. It then
 * creates a CDTMaster with the serial name, baud rate and parity from the tunnel info and a
 * MyCDTDataHandler, marks the tunnel BUILT and registers it in the container. startTunnel
 * registers the update task and runs cdtMaster.create on a single-thread executor; when create
 * returns, the port is treated as failed and LISTENSERIALFAIL is set. getDataFromProtocol has an
 * empty body, and the point maps are handed to the handler.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml;

import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;
import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherCdtRtuTunnelInfo;
import com.evravex.ipfcst.dataexchange.container.ProtocolTunnelContainer;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.gathers.DataGatherInterface;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.SingleThreadPoolExecutorUtil;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.cdt.MyCDTDataHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wei.yigulu.cdt.netty.CDTMaster;
import wei.yigulu.purejavacomm.PureJavaCommChannelConfig;

public class CdtRtuDataGather extends BaseProtocolTunnel<GatherCdtRtuTunnelInfo> implements DataGatherInterface {
    /**
     * Null until buildTunnel; parseGatherDataPoint and tunnelStop check for null before using it.
     */
    CDTMaster cdtMaster;
    /**
     * cdt遥测点位
     */
    private Map<Integer, ProtocolGatherDataPoint> cdtYcDataPoints = new HashMap<>();
    /**
     * cdt遥信点位
     */
    private Map<Integer, ProtocolGatherDataPoint> cdtYxDataPoints = new HashMap<>();

    public CdtRtuDataGather(GatherCdtRtuTunnelInfo gatherCdtRtuTunnelInfo) {
        super(gatherCdtRtuTunnelInfo);
    }

    /**
     * 创建CDT RTU通道
     *
     * @return com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml.CdtRtuDataGather
     */
    @Override
    public CdtRtuDataGather buildTunnel() throws DataExchangeException {
        // Parsing runs before cdtMaster exists, so its null check skips pushing maps to the
        // handler; the handler is given this gather object instead.
        parseGatherDataPoint();
        this.cdtMaster = new CDTMaster(
                this.getTunnelInfo().getSerialName(),
                new MyCDTDataHandler(this).setLog(log));
        this.cdtMaster.setLog(log);
        // The parity string must equal a Paritybit constant name exactly, otherwise Enum.valueOf
        // throws.
        this.cdtMaster.setBaudRate(this.getTunnelInfo().getBaudRate())
                .setParity(PureJavaCommChannelConfig.Paritybit.valueOf(this.getTunnelInfo().getParity()));
        // BUILT is neither a connect nor a disconnect status, so no disconnect record is touched.
        this.setTunnelStatus(TunnelStatus.BUILT);
        ProtocolTunnelContainer.getInstance().addTunnel(this);
        log.info("成功创建CDT  rtu Master通道对象：{}", this.tunnelInfo.getTunnelName());
        return this;
    }

    /**
     * 解析点位,对点位进行分类，分为遥测点遥信点
     */
    @Override
    public void parseGatherDataPoint() throws DataExchangeException {
        // 获取通道下所有的点位
        List<ProtocolGatherDataPoint> protocolGatherDataPoints = this.getTunnelInfo().getDataPoints();
        // The maps are replaced before the empty check, so an empty point list clears both. In
        // that case the handler is given the new empty maps.
        this.cdtYxDataPoints = new HashMap<>();
        // The handler setters below receive these new map objects, so after a later parse it works
        // from the rebuilt maps.
        this.cdtYcDataPoints = new HashMap<>();
        if (protocolGatherDataPoints == null || protocolGatherDataPoints.size() == 0) {
            if (this.cdtMaster != null) {
                ((MyCDTDataHandler) this.cdtMaster.getDataHandler()).setCdtYcDataPoints(this.getCdtYcDataPoints()).setCdtYxDataPoints(this.getCdtYxDataPoints());
            }
            return;
        }

        //数据过滤，剔除点位号为空或者数据来源不是采集的点位
        protocolGatherDataPoints.removeIf(o -> (o.getProtocolPointNo() == null || o.getDataSource() != DataSourceEnum.GATHER));
        //遍历点位进行遥测遥信点位分类
        for (ProtocolGatherDataPoint p : protocolGatherDataPoints) {
            // Only type A goes to the yx map; any other type, including a null type, goes to yc. A
            // duplicate point number keeps the last point.
            if (ProtocolDataType.A.equals(p.getProtocolPointType())) {
                this.cdtYxDataPoints.put(p.getProtocolPointNo(), p);
            } else {
                this.cdtYcDataPoints.put(p.getProtocolPointNo(), p);
            }
        }
        if (this.cdtMaster != null) {
            ((MyCDTDataHandler) this.cdtMaster.getDataHandler()).setCdtYcDataPoints(this.getCdtYcDataPoints()).setCdtYxDataPoints(this.getCdtYxDataPoints());
        }
    }

    /**
     * 通道关闭方法
     *
     * @return com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel
     */
    @Override
    public BaseProtocolTunnel tunnelStop() throws DataExchangeException {
        // The serial master is stopped before the base close sets ACTIVECLOSE and cancels the
        // update task.
        if (this.cdtMaster != null) {
            this.cdtMaster.stop();
        }
        log.info("关闭 cdt Master 通道 {}", this.tunnelInfo.getTunnelName());
        return super.tunnelStop();
    }

    /**
     * 启动RTU通道
     *
     * @return com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml.CdtRtuDataGather
     */
    @Override
    public CdtRtuDataGather startTunnel() throws DataExchangeException {
        log.info("CDT RTU master {} 通道开始连接", this.getTunnelInfo().getTunnelName());
        // The update task is registered before the port is opened and stays registered even if
        // opening fails.
        protocolTunnelContainer.addUpdateDateTask(this);

        //无论成功还是失败都提交更新任务

        //cdt rtu master 开启串口，create返回即表示通道已失效
        try {
            // create blocks on the worker thread while the port runs; the lines after it run only
            // when it returns. The synchronized blocks here and below keep the failure mark and
            // the success check from interleaving.
            SingleThreadPoolExecutorUtil.executeBySingleThreadExecutor(() -> {
                this.cdtMaster.create();
                log.error("cdt rtu master 创建通道失败");
                synchronized (this) {
                    this.setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
                }
            });
        } catch (Exception e) {
            // This catch sees only failures to submit the task; errors inside create happen on the
            // worker thread.
            log.error("cdt rtu master 创建通道失败", e);
            this.setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
            throw new DataExchangeException(10007, "cdt rtu master创建通道失败");
        }

        // Unless the worker has already marked failure, the tunnel is reported as
        // LISTENSERIALSUCCESS, which also stamps a reconnect time on the last disconnect record; a
        // later return from create replaces it with LISTENSERIALFAIL.
        synchronized (this) {
            if (!TunnelStatus.LISTENSERIALFAIL.equals(this.getTunnelStatus())) {
                this.setTunnelStatus(TunnelStatus.LISTENSERIALSUCCESS);
            }
        }
        return this;
    }

    /**
     * Empty body: this tunnel makes no on-demand requests here.
     */
    @Override
    public void getDataFromProtocol() throws DataExchangeException {

    }

    public Map<Integer, ProtocolGatherDataPoint> getCdtYcDataPoints() {
        return cdtYcDataPoints;
    }

    public Map<Integer, ProtocolGatherDataPoint> getCdtYxDataPoints() {
        return cdtYxDataPoints;
    }
}
