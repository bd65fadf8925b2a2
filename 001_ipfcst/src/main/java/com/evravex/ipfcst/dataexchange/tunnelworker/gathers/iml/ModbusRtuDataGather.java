/*
 * Polls a Modbus RTU slave over a serial port as the master, using the polling logic inherited
 * from AbstractModbusDataGather. buildTunnel turns the tunnel info into serial settings, slave id
 * and function code, and startTunnel opens the port on a single-thread executor.
 * getDataFromProtocol counts consecutive poll failures to choose the serial status.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml;

import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuTunnelInfo;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.SingleThreadPoolExecutorUtil;

import wei.yigulu.modbus.domain.FunctionCode;
import wei.yigulu.modbus.netty.ModbusRtuMasterBuilder;
import wei.yigulu.purejavacomm.PureJavaCommChannelConfig;

public class ModbusRtuDataGather extends AbstractModbusDataGather<GatherModbusRtuTunnelInfo, ModbusRtuDataGather.ModbusMaster> {

    public ModbusRtuDataGather(GatherModbusRtuTunnelInfo gatherModbusRtuTunnelInfo) {
        super(gatherModbusRtuTunnelInfo);
    }

    @Override
    public ModbusRtuDataGather buildTunnel() throws DataExchangeException {
        // The builder is made from the serial port name; baud rate and data, stop and parity bits
        // come from the tunnel info as named enum values.
        ModbusMaster builder = new ModbusMaster(tunnelInfo.getSerialName());
        builder.setBaudRate(tunnelInfo.getBaudRate());// 串口波特率
        builder.setDataBits(PureJavaCommChannelConfig.Databits.valueOf(tunnelInfo.getDataBits()));// 数据位
        builder.setStopBits(PureJavaCommChannelConfig.Stopbits.valueOf(tunnelInfo.getStopBits()));// 停止位
        builder.setParity(PureJavaCommChannelConfig.Paritybit.valueOf(tunnelInfo.getParity()));// 校验位
        builder.setLog(log);
        // Stored as protocolBuilder, which startTunnel and tunnelStop use.
        setProtocolBuilder(builder);
        this.setSlaveId(tunnelInfo.getSlaveId());
        this.setFunctionCode(FunctionCode.valueOf(tunnelInfo.getFunctionCode()));
        // Points are parsed here rather than in the constructor, after slave id and function code
        // are set.
        parseGatherDataPoint();
        protocolTunnelContainer.addTunnel(this);
        setTunnelStatus(TunnelStatus.BUILT);
        log.info("成功创建ModbusRTUMaster通道对象：{}", tunnelInfo.getTunnelName());
        return this;
    }


    /**
     * 通道建立连接
     *
     * @throws DataExchangeException
     */
    @Override
    public ModbusRtuDataGather startTunnel() throws DataExchangeException {
        //连接到串口
        log.info("modbus RTU master {} 通道开始连接", getTunnelInfo().getTunnelName());
        // Registers the update task before the port is opened.
        protocolTunnelContainer.addUpdateDateTask(this);
        try {
            // create() runs on the single-thread executor; whether it returns normally or throws,
            // the task then marks LISTENSERIALFAIL.
            SingleThreadPoolExecutorUtil.executeBySingleThreadExecutor(() -> {
                try {
                    protocolBuilder.create();
                    log.error("Modbus Rtu Master  创建通道失败");
                    setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
                } catch (Exception e) {
                    log.error("Modbus Rtu Master  创建通道失败", e);
                    setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
                }
            });
        } catch (Exception e) {
            log.error("Modbus Rtu Master 创建通道失败", e);
            setTunnelStatus(TunnelStatus.LISTENSERIALFAIL);
            throw new DataExchangeException(10007, "Modbus Rtu Master创建通道失败");
        }
        // The status is read right after the task is handed over, not after create() finishes, so
        // SUCCESS is set unless a failure was already recorded.
        if(!TunnelStatus.LISTENSERIALFAIL.equals(getTunnelStatus())){
            setTunnelStatus(TunnelStatus.LISTENSERIALSUCCESS);
        }
        return this;
    }


    @Override
    public void getDataFromProtocol() throws DataExchangeException {
        // Exceptions from the inherited poll are not rethrown: a success resets the counter and
        // restores LISTENSERIALSUCCESS, while a failure is only counted.
        try {
            super.getDataFromProtocol();
            this.consecutiveExceptions = 0;
            this.setTunnelStatus(TunnelStatus.LISTENSERIALSUCCESS);
        } catch (Exception e) {
            this.consecutiveExceptions++;
            // Failures 1 to 10 in a row leave the status unchanged; the 11th sets the comm-error
            // status, which stays until a poll succeeds.
            if (this.consecutiveExceptions > 10) {
                this.setTunnelStatus(TunnelStatus.LISTENSERIALSUCCESSANDCOMMERROR);
            }
        }
    }

    @Override
    public BaseProtocolTunnel tunnelStop() throws DataExchangeException {
        // The builder exists only after buildTunnel; for an unbuilt tunnel only the base stop
        // runs.
        if (protocolBuilder != null) {
            protocolBuilder.stop();
        }
        log.info("关闭 Modbus Rtu Master 通道 {}", tunnelInfo.getTunnelName());
        return super.tunnelStop();
    }

    private int exceptionNum = 0;

    private void setExceptionNum(int action) {
        if (action == 0) {
            exceptionNum = 0;
        }
        if (action == 1) {
            exceptionNum++;
        }
        if (exceptionNum >= 10) {
        }
    }


    /**
     * Both callbacks are empty, so the serial status comes only from startTunnel and
     * getDataFromProtocol.
     */
    class ModbusMaster extends ModbusRtuMasterBuilder {

        public ModbusMaster(String commPortId) {
            super(commPortId);
        }

        @Override
        public void connected() {
            //暂不处理
        }

        @Override
        public void disconnected() {
            //暂不处理
        }
    }
}
