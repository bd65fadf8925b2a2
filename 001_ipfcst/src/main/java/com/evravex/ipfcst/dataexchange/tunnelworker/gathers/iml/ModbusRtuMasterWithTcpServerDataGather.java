/*
 * Runs a Modbus RTU master behind a TCP server: it listens on the configured local IP and port,
 * and the devices that connect are polled with the inherited Modbus logic. buildTunnel configures
 * the listener, slave id and function code. startTunnel registers the save-send-data and update
 * tasks and runs the listener on a single-thread executor. The status is fed from two sides:
 * listener callbacks report connections, and getDataFromProtocol reports poll success or repeated
 * failure.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml;

import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuWithTcpServerTunnelInfo;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.SingleThreadPoolExecutorUtil;

import java.net.InetSocketAddress;

import wei.yigulu.modbus.domain.FunctionCode;
import wei.yigulu.modbus.netty.ModbusRtuMasterWithTcpServer;

public class ModbusRtuMasterWithTcpServerDataGather extends AbstractModbusDataGather<GatherModbusRtuWithTcpServerTunnelInfo, ModbusRtuMasterWithTcpServerDataGather.MyModbusMaster> {

    public ModbusRtuMasterWithTcpServerDataGather(GatherModbusRtuWithTcpServerTunnelInfo gatherModbusRtuWithTcpServerTunnelInfo) {
        super(gatherModbusRtuWithTcpServerTunnelInfo);
    }

    @Override
    public ModbusRtuMasterWithTcpServerDataGather buildTunnel() throws DataExchangeException {
        // protocolBuilder is assigned directly; the listen port and IP are the local ones from the
        // tunnel info.
        protocolBuilder = new MyModbusMaster(tunnelInfo.getSelfPort());
        protocolBuilder.setIp(tunnelInfo.getSelfIp());
        protocolBuilder.setLog(log);
        setSlaveId(tunnelInfo.getSlaveId());
        setFunctionCode(FunctionCode.valueOf(tunnelInfo.getFunctionCode()));
        parseGatherDataPoint();
        // BUILT is set before registration with the container; no listener runs until startTunnel.
        setTunnelStatus(TunnelStatus.BUILT);
        protocolTunnelContainer.addTunnel(this);
        log.info("成功创建ModbusTcpMaster通道对象：{}", tunnelInfo.getTunnelName());
        return this;
    }

    @Override
    public void getDataFromProtocol() throws DataExchangeException {
        // Success resets consecutiveExceptions and marks the port as connected; exceptions are
        // swallowed, and only the 11th consecutive failure sets the comm-error status.
        try {
            super.getDataFromProtocol();
            this.consecutiveExceptions = 0;
            this.setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDCONN);
        } catch (Exception e) {
            this.consecutiveExceptions++;
            if (this.consecutiveExceptions > 10) {
                this.setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDCONNANDCOMMERROR);
            }
        }

    }

    /**
     * 通道建立连接
     *
     * @throws DataExchangeException
     */
    @Override
    public ModbusRtuMasterWithTcpServerDataGather startTunnel() throws DataExchangeException {
        log.info("modbus TCP Master {} 通道开始连接", getTunnelInfo().getTunnelName());
        // Also registers the save-send-data task, which the serial gather does not.
        protocolTunnelContainer.addSaveSendDataTask(this);
        protocolTunnelContainer.addUpdateDateTask(this);
        try {
            // When create() returns normally the listener has ended and only a log line is
            // written; a thrown exception marks LISTENPORTFAIL.
            SingleThreadPoolExecutorUtil.executeBySingleThreadExecutor(() -> {
                try {
                    protocolBuilder.create();
                    log.error("Modbus TCP Master  通道监听结束");
                } catch (Exception e) {
                    log.error("Modbus TCP Master  创建通道失败", e);
                    setTunnelStatus(TunnelStatus.LISTENPORTFAIL);
                }
            });
        } catch (Exception e) {
            log.error("Modbus TCP Master 创建通道失败", e);
            setTunnelStatus(TunnelStatus.LISTENPORTFAIL);
            throw new DataExchangeException(10007, "Modbus TCP Master创建通道失败");
        }
        // Checked right after the hand-over, so LISTENPORTSUCCESS is set unless a failure was
        // already recorded; a later failure inside the task still replaces it.
        if (TunnelStatus.LISTENPORTFAIL != getTunnelStatus()) {
            setTunnelStatus(TunnelStatus.LISTENPORTSUCCESS);
        }
        return this;
    }

    @Override
    public BaseProtocolTunnel tunnelStop() throws DataExchangeException {
        // Null before buildTunnel, in which case only the base stop runs.
        if (protocolBuilder != null) {
            protocolBuilder.stop();
        }
        log.info("关闭 modbus TCP master 通道 {}", tunnelInfo.getTunnelName());
        return super.tunnelStop();
    }


    /**
     * Inner class, so these callbacks set this tunnel's status.
     */
    class MyModbusMaster extends ModbusRtuMasterWithTcpServer {

        public MyModbusMaster(int port) {
            super(port);
        }

        @Override
        public void connected(InetSocketAddress ipSocket) {
            // Any new client connection marks the port as listening and connected.
            setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDCONN);
        }

        @Override
        public void disconnected(InetSocketAddress ipSocket) {
            // The status drops to no-connection only when the builder reports no remaining
            // channels; other disconnects keep the connected status.
            if (this.getChannels().size() == 0) {
                setTunnelStatus(TunnelStatus.LISTENPORTSUCCESSANDNOCONN);
            }
        }
    }

}
