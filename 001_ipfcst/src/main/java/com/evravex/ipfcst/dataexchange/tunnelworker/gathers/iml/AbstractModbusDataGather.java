/*
 * Modbus polling on top of the base tunnel. parseGatherDataPoint keeps only points with a point
 * number and a GATHER data source, chooses coil mode for function codes 1 and 2 and register mode
 * for any other code, indexes the points by number, and splits the addresses into request batches
 * with ModbusRequestDataUtils. getDataFromProtocol sends the batches for the chosen mode through
 * protocolBuilder and writes each returned value, keyed by the point's id, into the shared
 * ProtocolDataContainer. slaveId, functionCode and protocolBuilder have to be set before parsing,
 * and parsing has to run before polling. consecutiveExceptions is only stored and returned here.
 */
package com.evravex.ipfcst.dataexchange.tunnelworker.gathers.iml;

import com.alibaba.fastjson.JSON;
import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.gathers.DataGatherInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wei.yigulu.modbus.domain.FunctionCode;
import wei.yigulu.modbus.domain.Obj4RequestCoil;
import wei.yigulu.modbus.domain.Obj4RequestRegister;
import wei.yigulu.modbus.domain.datatype.BooleanModbusDataInRegister;
import wei.yigulu.modbus.domain.datatype.IModbusDataType;
import wei.yigulu.modbus.domain.datatype.ModbusDataTypeEnum;
import wei.yigulu.modbus.domain.datatype.NumericModbusData;
import wei.yigulu.modbus.exceptiom.ModbusException;
import wei.yigulu.modbus.utils.ModbusRequestDataUtils;
import wei.yigulu.netty.BaseProtocolBuilder;
import wei.yigulu.netty.MasterInterface;

/**
 * E is the connection builder; polling casts it to MasterInterface, so a builder that does not
 * implement it fails with a ClassCastException.
 */
public abstract class AbstractModbusDataGather<T extends BaseTunnelInfo, E extends BaseProtocolBuilder>
        extends BaseProtocolTunnel<T> implements DataGatherInterface {

    /**
     * 当前主站从机地址
     */
    int slaveId;

    /**
     * modbus功能码
     */
    FunctionCode functionCode;

    /**
     * 对应所有点位，map<点位号--->点位信息>
     */
    Map<Integer, ProtocolGatherDataPoint> dataPointMap;

    /**
     * 表明当前的是对寄存器的请求还是线圈的请求
     * 寄存器请求：1
     * 线圈请求：0
     */
    private int functionFlag;

    /**
     * 请求寄存器列表
     * 请求指令分包之后形成的请求列表
     */
    private List<Obj4RequestRegister> requestRegisterList;

    /**
     * 请求线圈列表
     * 请求指令分包之后形成的请求列表
     */
    private List<Obj4RequestCoil> requestCoilList;

    /**
     * Used as the Modbus master when polling; it needs to be set before getDataFromProtocol runs.
     */
    protected E protocolBuilder;

    /**
     * 异常连续次数
     */
    protected int consecutiveExceptions;

    public AbstractModbusDataGather(T tunnelInfo) {
        super(tunnelInfo);

    }

    /**
     * 解析所有的点位
     */
    @Override
    public void parseGatherDataPoint() throws DataExchangeException {
        log.info("解析该通道下所管理的点位");
        //获取区下所有点位
        List<ProtocolGatherDataPoint> dataPoints = this.tunnelInfo.getDataPoints();

        // With no points this returns early. dataPointMap and the request lists from any earlier
        // parse are cleared; functionFlag keeps its value.
        if (dataPoints == null || dataPoints.size() == 0) {
            this.setDataPointMap(new HashMap<>());
            this.setRequestRegisterList(null);
            this.setRequestCoilList(null);
            return;
        }
        //剔除点位号为空或者数据来源不是采集的点位
        dataPoints.removeIf(o -> (o.getProtocolPointNo() == null || o.getDataSource() != DataSourceEnum.GATHER));
        //对其点位进行分包处理
        //分包规则：
        //1.对所有点位进行一次遍历，区分出对于寄存器还是线圈进行读取
        //2.对所有的点位作为key，以读取的寄存器类型为值放入对应的Map集合中
        //3.执行分包处理逻辑

        //判断功能码
        if (this.getFunctionCode().getCode() == 1 || this.getFunctionCode().getCode() == 2) {
            //读取线圈
            this.setFunctionFlag(0);

        } else {
            //读取寄存器
            this.setFunctionFlag(1);
        }


        // 遍历出所有的点位
        //key为地址，value为寄存器类型
        Map<Integer, ModbusDataTypeEnum> points = new HashMap<>();
        //线圈地址列表
        List<Integer> coilPoints = new ArrayList<>();
        //提取所有点位放入到指定的Map中
        this.setDataPointMap(new HashMap<>());

        // Coil mode needs only addresses. If two points share a number, the later one replaces the
        // earlier in dataPointMap, while coilPoints keeps the address twice.
        if (this.getFunctionFlag() == 0) {
            //线圈处理
            for (ProtocolGatherDataPoint d : dataPoints) {
                this.getDataPointMap().put(d.getProtocolPointNo(), d);
                coilPoints.add(d.getProtocolPointNo());
            }
            //执行分包处理方法
            try {
                // Only the list for the current mode is rebuilt; the other list keeps whatever an
                // earlier parse left, and polling ignores it because it selects by functionFlag. A
                // ModbusException becomes a DataExchangeException with the same code and message.
                this.setRequestCoilList(ModbusRequestDataUtils.splitModbusRequest(coilPoints, this.getSlaveId(), this.getFunctionCode()));
            } catch (ModbusException e) {
                throw new DataExchangeException(e.getCode(), e.getMsg());
            }

        } else {
            //寄存器处理
            for (ProtocolGatherDataPoint d : dataPoints) {
                this.getDataPointMap().put(d.getProtocolPointNo(), d);
                // Each address is paired with its point type's Modbus data type for the splitter;
                // a duplicate number keeps only the last point and type.
                points.put(d.getProtocolPointNo(), d.getProtocolPointType().getModbusDataType());
            }

            //执行分包处理方法
            try {
                // Uses the slave id and function code current at parse time, so changing either
                // later needs a new parse.
                this.setRequestRegisterList(ModbusRequestDataUtils.splitModbusRequest(points, this.getSlaveId(), this.getFunctionCode()));
            } catch (ModbusException e) {
                throw new DataExchangeException(e.getCode(), e.getMsg());
            }
            log.info("解析该通道下所管理的点位完成");
        }
    }

    /**
     * 从协议中获取点位信息
     */
    @Override
    public void getDataFromProtocol() throws DataExchangeException {
        // If the list for the current mode is null, because nothing was parsed yet or the point
        // list was empty, the call polls nothing and returns without error.
        log.info("获取到从通道中获取的点位");
        try {

            //判断当前是请求寄存器还是线圈
            if (this.getFunctionFlag() == 1 && this.getRequestRegisterList() != null) {
                //获取寄存器数据
                Map<Integer, IModbusDataType> map = ModbusRequestDataUtils.getRegisterData(
                        (MasterInterface) protocolBuilder, this.getRequestRegisterList());
                log.info(JSON.toJSONString(map));
                // A null or empty result map is reported as frame parse error 10003.
                if (map == null || map.size() == 0) {
                    throw new DataExchangeException(10003, "通讯数据帧解析异常");
                }
                //数据放置
                for (Integer i : map.keySet()) {
                    // Result keys are looked up as point numbers in dataPointMap. Numeric values
                    // are scaled by the point's magnification: a raw 123 with magnification 0.1
                    // stores 123 × 0.1 = 12.3. Any other value is read as
                    // BooleanModbusDataInRegister, and bit 0 is stored.
                    if (map.get(i) instanceof NumericModbusData) {
                        ProtocolDataContainer.getInstance()
                                .putNumber(
                                    this.dataPointMap.get(i).getId(),
                                    ((NumericModbusData) map.get(i)).getValue().multiply(BigDecimal.valueOf(this.dataPointMap.get(i).getMagnification().doubleValue())));
                    } else {
                        ProtocolDataContainer.getInstance()
                                .putBoolean(this.dataPointMap.get(i).getId(),
                                        ((BooleanModbusDataInRegister) map.get(i)).getValue(0));

                    }
                }

            } else if (this.getFunctionFlag() == 0 && this.getRequestCoilList() != null) {
                //获取线圈数据
                Map<Integer, Boolean> map = ModbusRequestDataUtils.getCoilData((MasterInterface) protocolBuilder, this.getRequestCoilList());
                log.info(JSON.toJSONString(map));
                if (map == null || map.size() == 0) {
                    throw new DataExchangeException(10003, "通讯数据帧解析异常");
                }

                // Coil values are stored as booleans under the matching point's id, with no
                // scaling.
                for (Integer i : map.keySet()) {
                    ProtocolDataContainer.getInstance()
                            .putBoolean(this.dataPointMap.get(i).getId(), map.get(i));

                }

            }
        } catch (ModbusException e) {
            // Only ModbusException is converted here; a DataExchangeException thrown above passes
            // through unchanged.
            throw new DataExchangeException(e.getCode(), e.getMsg());
        }

    }

    public void setSlaveId(int slaveId) {
        this.slaveId = slaveId;
    }

    public void setFunctionCode(FunctionCode functionCode) {
        this.functionCode = functionCode;
    }

    public void setDataPointMap(Map<Integer, ProtocolGatherDataPoint> dataPointMap) {
        this.dataPointMap = dataPointMap;
    }

    public void setFunctionFlag(int functionFlag) {
        this.functionFlag = functionFlag;
    }

    public void setRequestRegisterList(List<Obj4RequestRegister> requestRegisterList) {
        this.requestRegisterList = requestRegisterList;
    }

    public void setRequestCoilList(List<Obj4RequestCoil> requestCoilList) {
        this.requestCoilList = requestCoilList;
    }

    public void setProtocolBuilder(E protocolBuilder) {
        this.protocolBuilder = protocolBuilder;
    }

    public void setConsecutiveExceptions(int consecutiveExceptions) {
        this.consecutiveExceptions = consecutiveExceptions;
    }

    public int getSlaveId() {
        return slaveId;
    }

    public FunctionCode getFunctionCode() {
        return functionCode;
    }

    public Map<Integer, ProtocolGatherDataPoint> getDataPointMap() {
        return dataPointMap;
    }

    public int getFunctionFlag() {
        return functionFlag;
    }

    public List<Obj4RequestRegister> getRequestRegisterList() {
        return requestRegisterList;
    }

    public List<Obj4RequestCoil> getRequestCoilList() {
        return requestCoilList;
    }

    public E getProtocolBuilder() {
        return protocolBuilder;
    }

    public int getConsecutiveExceptions() {
        return consecutiveExceptions;
    }
}
