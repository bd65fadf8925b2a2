// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.domain;

import java.util.Map;

import wei.yigulu.modbus.domain.datatype.ModbusDataTypeEnum;

/**
 * One register read: a run of consecutive registers, and the data type found at each point
 * address in it.
 */
public class Obj4RequestRegister {

    private final int slaveId;
    private final FunctionCode functionCode;
    private final int startAddress;
    private final int quantity;
    private final Map<Integer, ModbusDataTypeEnum> points;

    public Obj4RequestRegister(int slaveId, FunctionCode functionCode, int startAddress, int quantity,
                               Map<Integer, ModbusDataTypeEnum> points) {
        this.slaveId = slaveId;
        this.functionCode = functionCode;
        this.startAddress = startAddress;
        this.quantity = quantity;
        this.points = points;
    }

    public int getSlaveId() {
        return slaveId;
    }

    public FunctionCode getFunctionCode() {
        return functionCode;
    }

    public int getStartAddress() {
        return startAddress;
    }

    public int getQuantity() {
        return quantity;
    }

    public Map<Integer, ModbusDataTypeEnum> getPoints() {
        return points;
    }
}
