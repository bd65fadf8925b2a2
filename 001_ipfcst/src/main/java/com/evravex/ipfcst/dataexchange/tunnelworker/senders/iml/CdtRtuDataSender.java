/*
 * Serves point values over a serial line as a CDT slave. buildTunnel parses the points into
 * boolean (yx) and numeric (yc) gainers keyed by protocol point number, and it configures the
 * CDTSlaver with this sender's transmitter. startTunnel registers the periodic update and save
 * tasks and starts listening on a background thread. Each updateData2Protocol reads every gainer
 * into the yxVal and ycVal maps and hands those maps to the transmitter. setValueByManual replaces
 * a point's gainer with one returning a fixed value.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.senders.iml;

import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderCdtRtuTunnelInfo;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.DataGainerBuilder;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.senders.DataSenderInterface;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.SingleThreadPoolExecutorUtil;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.TunnelBuilder;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.cdt.MyCDTDataTransmitter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wei.yigulu.cdt.netty.CDTSlaver;
import wei.yigulu.purejavacomm.PureJavaCommChannelConfig;

public class CdtRtuDataSender extends BaseProtocolTunnel<SenderCdtRtuTunnelInfo> implements DataSenderInterface{

    CDTSlaver cdtSlaver;

    Map<Integer, BaseDataGainer<Number>> ycDataPoints = new HashMap<>();

    Map<Integer, BaseDataGainer<Boolean>> yxDataPoints = new HashMap<>();

    /**
     * The transmitter holds the yx and important yc values that the slaver sends.
     */
    MyCDTDataTransmitter myCDTDataTransmitter = new MyCDTDataTransmitter(this);
    /**
     * These maps persist across updates, keyed by point number, so a read that fails keeps that
     * point's previous value.
     */
    Map<Integer, Boolean> yxVal = new HashMap<>();
    Map<Integer, Integer> ycVal = new HashMap<>();

    public CdtRtuDataSender(SenderCdtRtuTunnelInfo tunnelInfo) {
        super(tunnelInfo);
    }

    /**
     * cdt rtu slave通道的启动：启动客户端 create
     * @throws DataExchangeException
     */
    @Override
    public BaseProtocolTunnel startTunnel() throws DataExchangeException {
        log.info("Cdt Rtu slaver {}  开始监听", getTunnelInfo().getTunnelName());
        protocolTunnelContainer.addUpdateDateTask(this);   //登记定时更新数据任务
        protocolTunnelContainer.addSaveSendDataTask(this);  //登记保存发送数据任务
        // On a restart, when the status is no longer BUILT, the old slaver is stopped and the
        // tunnel is rebuilt, which also reparses the points.
        if (cdtSlaver != null && !TunnelStatus.BUILT.equals(getTunnelStatus())) {
            //关闭客户端，把创建客户端重新构造一遍
            cdtSlaver.stop();
            buildTunnel();
        }
        try {
            SingleThreadPoolExecutorUtil.executeBySingleThreadExecutor(() -> {
                // Once create() returns on the executor thread, the tunnel is marked
                // LISTENSERIALFAIL while holding this sender's lock.
                cdtSlaver.create();
                log.warn("cdt slaver {} 串口监听失败", getTunnelInfo().getTunnelName());
                synchronized (this) {
                    setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
                }
            });
        } catch (Exception e) {
            log.warn("cdt slaver {} 串口监听异常", getTunnelInfo().getTunnelName());
            setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
            throw new DataExchangeException(10013, "cdt rtu slave通道创建时发生异常");
        }

        // Under the same lock, SUCCESS is set only if the background task has not already recorded
        // failure at this point.
        synchronized (this) {
            if (!TunnelStatus.LISTENSERIALFAIL.equals(getTunnelStatus())) {
                setTunnelStatus(TunnelStatus.LISTENSERIALSUCCESS);
            }
        }
        return this;
    }

    @Override
    public BaseProtocolTunnel buildTunnel() throws DataExchangeException {
        parseGatherDataPoint();
        cdtSlaver = new CDTSlaver(getTunnelInfo().getSerialName(), myCDTDataTransmitter.setLog(log));
        cdtSlaver.setLog(log);
        // Data bits are always 8; baud rate and parity come from the tunnel info, with parity
        // resolved by name.
        cdtSlaver.setBaudRate(getTunnelInfo().getBaudRate())
                .setDataBits(PureJavaCommChannelConfig.Databits.valueOf(8))
                .setParity(PureJavaCommChannelConfig.Paritybit.valueOf(getTunnelInfo().getParity()));
        setTunnelStatus(TunnelStatus.BUILT);
        getProtocolTunnelContainer().addTunnel(this);
        log.info("成功创建CdtRtuSlaver通道对象：{}", tunnelInfo.getTunnelName());
        return this;
    }

    /**
     * 关闭cdt rtu slave通道
     * @throws DataExchangeException
     */
    @Override
    public BaseProtocolTunnel tunnelStop() throws DataExchangeException {
        if (cdtSlaver != null) {
            cdtSlaver.stop();
        }
        log.info("关闭CdtRtuSlaver通道：{}", tunnelInfo.getTunnelName());
        return super.tunnelStop();
    }

    /**
     * 解析cdt slave通道下所包含点位
     * @throws DataExchangeException
     */
    @Override
    public void parseGatherDataPoint() throws DataExchangeException {
        List<ProtocolSenderDataPoint> protocolSenderDataPoints = getTunnelInfo().getDataPoints();
        // Fresh maps are created here, so a rebuild discards any manual overrides.
        yxDataPoints = new HashMap<>();
        ycDataPoints = new HashMap<>();
        if (protocolSenderDataPoints == null || protocolSenderDataPoints.size() == 0) {
            return;
        }
        // This removes points from the tunnel info's own list, because a point without a number
        // cannot be keyed.
        protocolSenderDataPoints.removeIf(o1 -> o1.getProtocolPointNo() == null);
        protocolSenderDataPoints.forEach(protocolSenderDataPoint -> {
            if (ProtocolDataType.A.equals(protocolSenderDataPoint.getProtocolPointType())) {
                // Points sharing a number overwrite each other, so only the last one stays.
                yxDataPoints.put(protocolSenderDataPoint.getProtocolPointNo(), DataGainerBuilder.build(protocolSenderDataPoint));
            } else {
                ycDataPoints.put(protocolSenderDataPoint.getProtocolPointNo(), DataGainerBuilder.build(protocolSenderDataPoint));
            }
        });
    }

    @Override
    public void updateData2Protocol() throws DataExchangeException {
        yxDataPoints.forEach((k, v) -> {
            try {
                yxVal.put(k, v.getData());
            } catch (DataExchangeException e) {
                e.printStackTrace();
            }
        });
        ycDataPoints.forEach((k, v) -> {
            try {
                // intValue truncates, so a yc of 12.7 is sent as 12.
                ycVal.put(k, v.getData().intValue());
            } catch (DataExchangeException e) {
                e.printStackTrace();
            }
        });
        // Numeric points are always sent as important yc.
        myCDTDataTransmitter.setImportantYc(ycVal);
        myCDTDataTransmitter.setYx(yxVal);
    }

    @Override
    public void setValueByManual(ProtocolSenderDataPoint dataPoint, Double v) throws DataExchangeException {
        if (dataPoint.getProtocolPointType() == ProtocolDataType.A) {
            // Any value above 0 means true; 0 and negative values mean false.
            yxDataPoints.put(dataPoint.getProtocolPointNo(), new BaseDataGainer<Boolean>(NumOrBool.BOOL, 1D) {
                @Override
                public Boolean getData() throws DataExchangeException {
                    return v > 0;
                }
            });
        } else {
            ycDataPoints.put(dataPoint.getProtocolPointNo(), new BaseDataGainer<Number>(NumOrBool.NUM, dataPoint.getMagnification()) {
                @Override
                public Number getData() throws DataExchangeException {
                    // The fixed value is scaled by the point's magnification; for example 1.5 with
                    // magnification 10 gives 15.
                    return BigDecimal.valueOf(v).multiply(BigDecimal.valueOf(dataPoint.getMagnification()));
                }
            });
        }
    }


    @Override
    public String getDataBeingSent() {
        // The raw Map casts let both typed gainer maps go to the shared string builder.
        return TunnelBuilder.buildSenderDataStr((Map) yxDataPoints, (Map) ycDataPoints);
    }


}
