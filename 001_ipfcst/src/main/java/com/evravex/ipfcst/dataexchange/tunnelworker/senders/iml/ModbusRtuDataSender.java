/*
 * Publishes configured sender data points as a Modbus RTU slave on a serial port. buildTunnel
 * parses the points and configures ModbusRtuSlaverBuilder from the tunnel's serial settings. It
 * then hands the slave id, the builder's data container and a function flag to
 * AbstractModbusDataSender, which holds the point maps used here. startTunnel registers the
 * periodic tasks and runs the serial listener on a single-thread executor. tunnelStop stops the
 * builder and drops it, so buildTunnel must run again before the next start.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.senders.iml;

import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusRtuTunnelInfo;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.SingleThreadPoolExecutorUtil;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.TunnelBuilder;

import java.math.BigDecimal;

import wei.yigulu.modbus.netty.ModbusRtuSlaverBuilder;
import wei.yigulu.purejavacomm.PureJavaCommChannelConfig;

/**
 * modbus rtu 从站
 *
 */
public class ModbusRtuDataSender extends AbstractModbusDataSender<SenderModbusRtuTunnelInfo, ModbusRtuSlaverBuilder> {

    public ModbusRtuDataSender(SenderModbusRtuTunnelInfo tunnelInfo) {
        super(tunnelInfo);
    }


    @Override
    public BaseProtocolTunnel startTunnel() throws DataExchangeException {
        log.info("modbus RTU slaver {} 通道开始连接", getTunnelInfo().getTunnelName());
        protocolTunnelContainer.addSaveSendDataTask(this);
        protocolTunnelContainer.addUpdateDateTask(this);
        try {
            // The task runs on a single-thread executor, so startTunnel returns without waiting
            // for the port to open.
            SingleThreadPoolExecutorUtil.executeBySingleThreadExecutor(() -> {
                try {
                    // create() is expected to block while serving. Any return from it, normal or
                    // by exception, is recorded as LISTENSERIALFAIL.
                    protocolBuilder.create();
                    log.error("Modbus Rtu slaver  创建通道失败");
                    setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
                } catch (Exception e1) {
                    log.error("Modbus Rtu slaver  创建通道失败", e1);
                    setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
                }
            });
        } catch (Exception e) {
            log.error("Modbus Rtu slaver 创建通道失败", e);
            setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
            throw new DataExchangeException(10007, "Modbus Rtu slaver创建通道失败");
        }
        // LISTENSERIALFAIL is seen here only if the background task has already failed; a later
        // failure overwrites the success status.
        if (!TunnelStatus.LISTENSERIALFAIL.equals(getTunnelStatus())) {
            setTunnelStatus(TunnelStatus.LISTENSERIALSUCCESS);
        }
        return this;
    }

    @Override
    public ModbusRtuDataSender buildTunnel() throws DataExchangeException {
        // 1.初始化采集点位
        parseGatherDataPoint();
        // 2.创建protocolBuilder
        protocolBuilder = new ModbusRtuSlaverBuilder(tunnelInfo.getSerialName());
        protocolBuilder.setBaudRate(tunnelInfo.getBaudRate());
        protocolBuilder.setDataBits(PureJavaCommChannelConfig.Databits.valueOf(tunnelInfo.getDataBits()));
        protocolBuilder.setStopBits(PureJavaCommChannelConfig.Stopbits.valueOf(tunnelInfo.getStopBits()));
        protocolBuilder.setParity(PureJavaCommChannelConfig.Paritybit.valueOf(tunnelInfo.getParity()));
        // 3.设置从站id
        setSlaveId(tunnelInfo.getSlaveId());
        // 4.设置从站数据容器（相当于Modbus从站的内存）
        setModbusSlaveDataContainer(protocolBuilder.getModbusSlaveDataContainer());
        // 5. 根据调用的功能码设置功能标志
        if (tunnelInfo.getFunctionCode() == 1 || tunnelInfo.getFunctionCode() == 2) {
            setFunctionFlag(0);
        } else {
            setFunctionFlag(1);
        }
        protocolBuilder.setLog(log);
        log.info("成功创建ModbusRTUSlaver通道对象：{}", tunnelInfo.getTunnelName());
        setTunnelStatus(TunnelStatus.BUILT);
        protocolTunnelContainer.addTunnel(this);
        return this;
    }

    @Override
    public String getDataBeingSent() {
        // Unlike the IEC 104 sender, this also passes dataPointMap into the rendered summary.
        return TunnelBuilder.buildSenderDataStr(yxDataPoints, ycDataPoints, dataPointMap);
    }

    @Override
    public BaseProtocolTunnel tunnelStop() throws DataExchangeException {
        if (protocolBuilder != null) {
            protocolBuilder.stop();
        }
        // Clearing the reference means startTunnel cannot run again until buildTunnel creates a
        // new builder.
        protocolBuilder = null;
        log.info("关闭Modbus RTU Slave {}", tunnelInfo.getTunnelName());
        return super.tunnelStop();
    }

    @Override
    public void setValueByManual(ProtocolSenderDataPoint dataPoint, Double value) throws DataExchangeException {
        if (dataPoint.getProtocolPointType() == ProtocolDataType.A) {
            // Manual values are keyed by the point's id rather than its protocol point number. Any
            // value above 0 reads as true.
            yxDataPoints.put(dataPoint.getId(), new BaseDataGainer<Boolean>(NumOrBool.BOOL, 1.0) {
                @Override
                public Boolean getData() throws DataExchangeException {
                    return value > 0;
                }
            });
        } else {
            // The value is scaled by the point's magnification; for example, 3.0 with
            // magnification 0.1 gives 0.3.
            ycDataPoints.put(dataPoint.getId(), new BaseDataGainer<Number>(NumOrBool.NUM, dataPoint.getMagnification()) {
                @Override
                public Number getData() throws DataExchangeException {
                    return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(dataPoint.getMagnification()));
                }
            });
        }
    }
}
