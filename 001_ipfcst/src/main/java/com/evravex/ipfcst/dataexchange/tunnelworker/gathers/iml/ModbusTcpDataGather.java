/*
 * Reads data from a remote Modbus TCP slave as the master side of one gather tunnel, and keeps the
 * tunnel status in step with the link. buildTunnel configures the inner ModbusMaster from the
 * tunnel info, parses the points, marks the tunnel BUILT and registers it in the shared container.
 * startTunnel then registers the periodic update task and connects on a single background thread.
 * Each poll passes through getDataFromProtocol, which counts consecutive failures, while the
 * ModbusMaster connect and disconnect callbacks set the status directly.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml;

import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusTcpTunnelInfo;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.SingleThreadPoolExecutorUtil;

import io.netty.channel.socket.SocketChannel;

import wei.yigulu.modbus.domain.FunctionCode;
import wei.yigulu.modbus.netty.HSModbusTcpMasterBuilder;
import wei.yigulu.modbus.netty.ModbusTcpDelimiterHandler;
import wei.yigulu.modbus.netty.ModbusTcpMasterHandler;
import wei.yigulu.netty.AbstractTcpMasterBuilder;
import wei.yigulu.netty.ProtocolChannelInitializer;

/**
 * Modbus Tcp Master 数据采集逻辑处理类 管理Modbus Tcp Master通道的创建、关闭、更新等
 */
public class ModbusTcpDataGather extends AbstractModbusDataGather<GatherModbusTcpTunnelInfo, ModbusTcpDataGather.ModbusMaster> {
	public ModbusTcpDataGather(GatherModbusTcpTunnelInfo gatherModbusTcpTunnelInfo) {
		super(gatherModbusTcpTunnelInfo);
	}

	/**
	 * 通道对象构建
	 * @return	ModbusTcpDataGather
	 * @throws DataExchangeException
	 */
	@Override
	public ModbusTcpDataGather buildTunnel() throws DataExchangeException {
		protocolBuilder = new ModbusMaster(tunnelInfo.getRemoteIp(), tunnelInfo.getRemotePort());
		protocolBuilder.setSpareIp(tunnelInfo.getRemoteSpareIp());
		protocolBuilder.setSparePort(tunnelInfo.getRemoteSparePort());
		protocolBuilder.setSelfIp(tunnelInfo.getSelfIp());
		protocolBuilder.setSelfPort(tunnelInfo.getSelfPort());
		protocolBuilder.setLog(log);
		setSlaveId(tunnelInfo.getSlaveId());
		setFunctionCode(FunctionCode.valueOf(tunnelInfo.getFunctionCode()));
		parseGatherDataPoint();
		// BUILT is set only after the points are parsed, and the tunnel is then added to the
		// shared container, so it is listed there only once it is fully configured.
		setTunnelStatus(TunnelStatus.BUILT);
		protocolTunnelContainer.addTunnel(this);
		log.info("成功创建ModbusTcpMaster通道对象：{}", tunnelInfo.getTunnelName());
		return this;
	}

	/**
	 * 启动通道：登记定时更新数据任务，并在单线程中创建连接
	 * @throws DataExchangeException
	 */
	@Override
	public ModbusTcpDataGather startTunnel() throws DataExchangeException {
		log.info("modbus TCP master {} 通道开始连接", getTunnelInfo().getTunnelName());
		// The update task is registered before the connection attempt, so polls can run while
		// still connecting; those failures are absorbed and counted by getDataFromProtocol.
		protocolTunnelContainer.addUpdateDateTask(this);
		try {
			// create() runs on the single-thread executor, so this method returns without waiting
			// for the connect; only an exception raised while submitting reaches the catch and
			// becomes code 10009.
			SingleThreadPoolExecutorUtil.executeBySingleThreadExecutor(() -> protocolBuilder.create());
		} catch (Exception e) {
			throw new DataExchangeException(10009, "modbus TCP master 通道创建时发生异常");
		}
		return this;
	}

	/**
	 * 关闭通道：连接停止
	 * @return	BaseProtocolTunnel
	 * @throws DataExchangeException
	 */
	@Override
	public BaseProtocolTunnel tunnelStop() throws DataExchangeException {
		// The builder exists only after buildTunnel, so stopping an unbuilt tunnel skips this and
		// still runs the base stop.
		if (protocolBuilder != null) {
			protocolBuilder.stop();
		}
		log.info("关闭 modbus TCP master 通道 {}", tunnelInfo.getTunnelName());
		return super.tunnelStop();
	}

	@Override
	public void getDataFromProtocol() throws DataExchangeException {
		try {
			super.getDataFromProtocol();
			// Any successful read clears the failure streak, so scattered errors never reach the
			// threshold.
			consecutiveExceptions = 0;
			setTunnelStatus(TunnelStatus.CONNECTED);
		} catch (Exception e) {
			//连续10次发生异常，才将通道置为通信异常状态
			consecutiveExceptions++;
			// The test is strictly greater than 10: reads 1 to 10 that fail leave the status
			// alone, and the 11th consecutive failure sets CONNECTEDANDCOMMERROR. Failures are
			// swallowed here and never propagate to the caller.
			if (consecutiveExceptions > 10){
				setTunnelStatus(TunnelStatus.CONNECTEDANDCOMMERROR);
			}
		}
	}

	class ModbusMaster extends HSModbusTcpMasterBuilder {
		public ModbusMaster(String ip, Integer port) {
			super(ip, port);
		}

		/**
		 * 重写ProtocolChannelInitializer，封装协议报文帧校验、例如TCP协议的最大空间为1000ms
		 * @return ProtocolChannelInitializer
		 */
		@Override
		protected ProtocolChannelInitializer getOrCreateChannelInitializer() {
			// The initializer is created once and reused for every later connection of this
			// master.
			if (channelInitializer == null) {
				channelInitializer = new ProtocolChannelInitializer<SocketChannel>(ModbusTcpDataGather.this.getProtocolBuilder()) {
					@Override
					protected void initChannel(SocketChannel ch) throws Exception {
						// The delimiter handler is added first so the master handler receives
						// whole frames; a gap of 1000 ms is passed as the maximum time space
						// between parts.
						ch.pipeline()
								.addLast(new ModbusTcpDelimiterHandler().setLog(ModbusMaster.this.getLog()).setMaxTimeSpace(1 * 1000));
						ch.pipeline().addLast(new ModbusTcpMasterHandler((AbstractTcpMasterBuilder) builder));
					}
				};
			}
			return channelInitializer;
		}

		/**
		 * 连接建立时将通道置为已连接状态
		 */
		@Override
		public void connected() {
			// A freshly opened link is reported as CONNECTED before any poll has succeeded.
			ModbusTcpDataGather.this.setTunnelStatus(TunnelStatus.CONNECTED);
		}

		@Override
		public void disconnected() {
			ModbusTcpDataGather.this.setTunnelStatus(TunnelStatus.LOSECONN);
		}
	}
}
