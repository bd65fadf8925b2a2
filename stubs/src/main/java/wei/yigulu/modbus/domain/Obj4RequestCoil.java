// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.domain;

import java.util.List;

/**
 * One coil (or discrete input) read: a run of consecutive addresses, and the addresses in it that
 * points ask for.
 */
public class Obj4RequestCoil {

    private final int slaveId;
    private final FunctionCode functionCode;
    private final int startAddress;
    private final int quantity;
    private final List<Integer> addresses;

    public Obj4RequestCoil(int slaveId, FunctionCode functionCode, int startAddress, int quantity, List<Integer> addresses) {
        this.slaveId = slaveId;
        this.functionCode = functionCode;
        this.startAddress = startAddress;
        this.quantity = quantity;
        this.addresses = addresses;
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

    public List<Integer> getAddresses() {
        return addresses;
    }
}
