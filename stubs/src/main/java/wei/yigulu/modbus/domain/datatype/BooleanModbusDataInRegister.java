// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.domain.datatype;

/**
 * One register read as 16 switch values; bit 0 is the lowest bit of the register value.
 */
public class BooleanModbusDataInRegister implements IModbusDataType {

    private int register;

    public Boolean getValue(int bit) {
        return (register >> bit & 1) == 1;
    }

    public BooleanModbusDataInRegister setValue(int bit, Boolean value) {
        if (Boolean.TRUE.equals(value)) {
            register |= 1 << bit;
        } else {
            register &= ~(1 << bit);
        }
        return this;
    }

    @Override
    public BooleanModbusDataInRegister decode(byte[] bytes, int offset) {
        register = (bytes[offset] & 0xFF) << 8 | (bytes[offset + 1] & 0xFF);
        return this;
    }

    @Override
    public byte[] encode() {
        return new byte[]{(byte) (register >> 8), (byte) register};
    }

    @Override
    public String toString() {
        return Integer.toBinaryString(register);
    }
}
