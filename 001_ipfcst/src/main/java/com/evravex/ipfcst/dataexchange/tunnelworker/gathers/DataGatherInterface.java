/*
 * Callback contract for tunnels that fetch point values from their protocol.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.gathers;

import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;

public interface DataGatherInterface {
    /**
     * 从协议中获取点位数据
     */
    void getDataFromProtocol() throws DataExchangeException;
}
