/*
 * Base for Modbus sender tunnels that act as a slave and expose point values to a remote master.
 * parseGatherDataPoint orders the points and gives each a register or coil address, and it builds
 * one data gainer per point. updateData2Protocol later reads every gainer and writes the value
 * under slaveId into the shared ModbusSlaveDataContainer. functionFlag picks between registers
 * (value 1) and coils. The subclass must supply the container, slaveId and functionFlag before the
 * first update.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.senders.iml;

import com.alibaba.fastjson.JSON;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.DataGainerBuilder;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.senders.DataSenderInterface;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wei.yigulu.modbus.domain.ModbusSlaveDataContainer;
import wei.yigulu.modbus.domain.datatype.BooleanModbusDataInRegister;
import wei.yigulu.modbus.domain.datatype.ModbusDataTypeEnum;
import wei.yigulu.modbus.domain.datatype.NumericModbusData;
import wei.yigulu.netty.BaseProtocolBuilder;

public abstract class AbstractModbusDataSender<T extends BaseTunnelInfo, E extends BaseProtocolBuilder> extends BaseProtocolTunnel<T> implements DataSenderInterface {

    // 使用谁的builder
    protected E protocolBuilder;
    //key即为modbus报文交互时候的 register或者coil 的address地址
    Map<Integer, ProtocolSenderDataPoint> dataPointMap;

    /**
     * Keyed by point id, not by address; updateData2Protocol looks gainers up through the id of
     * each address's point.
     */
    Map<Integer, BaseDataGainer<Number>> ycDataPoints = new HashMap<>();
    Map<Integer, BaseDataGainer<Boolean>> yxDataPoints = new HashMap<>();
    /**
     * The updated values are written into this container, where the Modbus slave side reads them.
     */
    ModbusSlaveDataContainer modbusSlaveDataContainer;

    Integer slaveId;
    //1 表示寄存器，其他的表示线圈
    private int functionFlag;

    public AbstractModbusDataSender(T tunnelInfo) {
        super(tunnelInfo);
    }

    /**
     * 更新数据至通信协议
     * @throws DataExchangeException
     */
    @Override
    public void updateData2Protocol() throws DataExchangeException {
        // dataMap holds the address-to-value text only for the log line at the end of each update.
        HashMap<Integer, String> dataMap = new HashMap<>();
        if (functionFlag == 1){
            dataPointMap.forEach((k, v) -> {
                // yx和寄存器比较特殊，一个地址的registerData可以存储多个数据（通过数据类型决定）
                if (ModbusDataTypeEnum.A16 == v.getProtocolPointType().getModbusDataType() && yxDataPoints.containsKey(v.getId())) {
                    BooleanModbusDataInRegister booleanModbusDataInRegister = new BooleanModbusDataInRegister();
                    try {
                        Boolean bValue = yxDataPoints.get(v.getId()).getData();
                        dataMap.put(k,bValue.toString());
                        booleanModbusDataInRegister.setValue(0, bValue);
                    } catch (DataExchangeException e) {
                        e.printStackTrace();
                    }
                    modbusSlaveDataContainer.setRegister(slaveId, k, booleanModbusDataInRegister);
                } else if (ModbusDataTypeEnum.A16 != v.getProtocolPointType().getModbusDataType() && ycDataPoints.containsKey(v.getId())) {
                    try {
                        // The type's getObject() supplies a NumericModbusData whose setValue
                        // encodes the number across the registers the type occupies.
                        Number nValue = BigDecimal.valueOf(ycDataPoints.get(v.getId()).getData().doubleValue()) ;
                        dataMap.put(k,nValue.toString());
                        modbusSlaveDataContainer.setRegister(slaveId, k, ((NumericModbusData) v.getProtocolPointType().getModbusDataType().getObject()).setValue(BigDecimal.valueOf(nValue.doubleValue())));
                    } catch (DataExchangeException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else {
            dataPointMap.forEach((k, v) -> {
                if (yxDataPoints.containsKey(v.getId())) {
                    // A read failure leaves false, so the coil is still written, as false.
                    Boolean bValue = false;
                    try {
                        bValue = yxDataPoints.get(v.getId()).getData();
                    } catch (DataExchangeException e) {
                        e.printStackTrace();
                    }
                    dataMap.put(k,bValue.toString());
                    //k为线圈的地址
                    modbusSlaveDataContainer.setCoil(slaveId, k, bValue);
                }
            });
        }
        log.info(JSON.toJSONString(dataMap));
    }


    @Override
    public void parseGatherDataPoint() throws DataExchangeException {
        log.info("解析该通道下所管理的点位");
        List<ProtocolSenderDataPoint> dataPoints = tunnelInfo.getDataPoints();
        Map<Integer, ProtocolSenderDataPoint> dataPointMap = new HashMap<>();
        // With no points the address map becomes empty, so later updates write nothing.
        if (dataPoints == null || dataPoints.size() == 0) {
            this.dataPointMap = dataPointMap;
            return;
        }
        // The sort reorders the tunnel info's own list by point number, and that order fixes the
        // addresses.
        Collections.sort(dataPoints, Comparator.comparingInt(ProtocolSenderDataPoint::getProtocolPointNo));
        int i = 0;
        for (ProtocolSenderDataPoint d : dataPoints) {
            // Addresses are cumulative: for three points occupying 1, 2 and 2 registers, they get
            // addresses 0, 1 and 3.
            dataPointMap.put(i, d);
            //遥信数据与遥测数据分别登记
            if (d.getProtocolPointType() == ProtocolDataType.A) {
                // Type A points go to the boolean gainers and all other types to the numeric ones,
                // both keyed by point id.
                yxDataPoints.put(d.getId(), DataGainerBuilder.build(d));
            } else {
                ycDataPoints.put(d.getId(), DataGainerBuilder.build(d));
            }
            // 按数据类型所占寄存器数推进地址
            i += d.getProtocolPointType().getModbusDataType().getOccupiedRegister();
        }
        this.dataPointMap = dataPointMap;
        log.info("解析该通道下所管理的点位完成");
    }

    public void setProtocolBuilder(E protocolBuilder) {
        this.protocolBuilder = protocolBuilder;
    }

    public void setDataPointMap(Map<Integer, ProtocolSenderDataPoint> dataPointMap) {
        this.dataPointMap = dataPointMap;
    }

    public void setYcDataPoints(Map<Integer, BaseDataGainer<Number>> ycDataPoints) {
        this.ycDataPoints = ycDataPoints;
    }

    public void setYxDataPoints(Map<Integer, BaseDataGainer<Boolean>> yxDataPoints) {
        this.yxDataPoints = yxDataPoints;
    }

    public void setModbusSlaveDataContainer(ModbusSlaveDataContainer modbusSlaveDataContainer) {
        this.modbusSlaveDataContainer = modbusSlaveDataContainer;
    }

    public void setSlaveId(Integer slaveId) {
        this.slaveId = slaveId;
    }


    public void setFunctionFlag(int functionFlag) {
        this.functionFlag = functionFlag;
    }

    public E getProtocolBuilder() {
        return protocolBuilder;
    }

    public Map<Integer, ProtocolSenderDataPoint> getDataPointMap() {
        return dataPointMap;
    }

    public Map<Integer, BaseDataGainer<Number>> getYcDataPoints() {
        return ycDataPoints;
    }

    public Map<Integer, BaseDataGainer<Boolean>> getYxDataPoints() {
        return yxDataPoints;
    }

    public ModbusSlaveDataContainer getModbusSlaveDataContainer() {
        return modbusSlaveDataContainer;
    }

    public Integer getSlaveId() {
        return slaveId;
    }

    public int getFunctionFlag() {
        return functionFlag;
    }
}
