// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.domain.datatype;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A number in one or two registers, laid out as its {@link ModbusDataTypeEnum} says. A float that
 * is NaN or infinite decodes to a null value. Integer types round the value to a whole number and
 * keep its low 16 or 32 bits when encoding.
 */
public class NumericModbusData implements IModbusDataType {

    private final ModbusDataTypeEnum type;
    private BigDecimal value;

    public NumericModbusData(ModbusDataTypeEnum type) {
        this.type = type;
    }

    public BigDecimal getValue() {
        return value;
    }

    public NumericModbusData setValue(BigDecimal value) {
        this.value = value;
        return this;
    }

    public ModbusDataTypeEnum getType() {
        return type;
    }

    @Override
    public NumericModbusData decode(byte[] bytes, int offset) {
        byte[] be = type.toBigEndian(bytes, offset);
        long u = 0;
        for (byte b : be) {
            u = (u << 8) | (b & 0xFF);
        }
        switch (type.getKind()) {
            case SIGNED:
                value = BigDecimal.valueOf(be.length == 2 ? (short) u : (int) u);
                break;
            case FLOAT:
                float f = Float.intBitsToFloat((int) u);
                value = Float.isNaN(f) || Float.isInfinite(f) ? null : new BigDecimal(Float.toString(f));
                break;
            default:
                value = BigDecimal.valueOf(u);
        }
        return this;
    }

    @Override
    public byte[] encode() {
        int n = type.getOccupiedRegister() * 2;
        long bits;
        if (value == null) {
            bits = 0;
        } else if (type.getKind() == ModbusDataTypeEnum.Kind.FLOAT) {
            bits = Float.floatToIntBits(value.floatValue());
        } else {
            bits = value.setScale(0, RoundingMode.HALF_UP).longValue();
        }
        byte[] be = new byte[n];
        for (int i = n - 1; i >= 0; i--) {
            be[i] = (byte) bits;
            bits >>= 8;
        }
        return type.toWire(be);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
