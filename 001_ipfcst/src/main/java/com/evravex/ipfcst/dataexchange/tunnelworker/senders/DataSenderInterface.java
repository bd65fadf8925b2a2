/*
 * Contract for sender tunnels: periodically push point values into the protocol, let a point take
 * a manually set value, and report the data being sent as a string.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.senders;

import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;

/**
 * 数据发送业务接口。数据发送处理类：根据对应的协议发送数据
 */
public interface DataSenderInterface {
	/**
	 * 更新数据至通信协议
	 */
	void updateData2Protocol() throws DataExchangeException;
	/**
	 * 手动赋值
	 */
	void setValueByManual(ProtocolSenderDataPoint dataPoint, Double v) throws DataExchangeException;

	String getDataBeingSent();

}
