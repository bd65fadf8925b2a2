// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.domain.datatype;

/**
 * How a point's value sits in registers. The letters give the order in which the bytes of the
 * value (A = most significant) arrive on the wire: AB/ABCD are big-endian, BA swaps the two bytes
 * of a register, CDAB sends the low register first, DCBA is fully reversed and BADC swaps the
 * bytes inside each register. P_ types are unsigned, PM_ types signed, and the plain four-letter
 * types are IEEE 754 floats. A16 is one register read as 16 switch bits.
 */
public enum ModbusDataTypeEnum {
    A16(1, "AB", Kind.BITS),
    P_AB(1, "AB", Kind.UNSIGNED),
    PM_AB(1, "AB", Kind.SIGNED),
    P_BA(1, "BA", Kind.UNSIGNED),
    PM_BA(1, "BA", Kind.SIGNED),
    P_ABCD(2, "ABCD", Kind.UNSIGNED),
    PM_ABCD(2, "ABCD", Kind.SIGNED),
    P_CDAB(2, "CDAB", Kind.UNSIGNED),
    PM_CDAB(2, "CDAB", Kind.SIGNED),
    ABCD(2, "ABCD", Kind.FLOAT),
    CDAB(2, "CDAB", Kind.FLOAT),
    DCBA(2, "DCBA", Kind.FLOAT),
    BADC(2, "BADC", Kind.FLOAT);

    enum Kind { BITS, UNSIGNED, SIGNED, FLOAT }

    private final int occupiedRegister;
    private final String byteOrder;
    private final Kind kind;

    ModbusDataTypeEnum(int occupiedRegister, String byteOrder, Kind kind) {
        this.occupiedRegister = occupiedRegister;
        this.byteOrder = byteOrder;
        this.kind = kind;
    }

    public int getOccupiedRegister() {
        return occupiedRegister;
    }

    Kind getKind() {
        return kind;
    }

    /** A new, empty value holder of this type. */
    public IModbusDataType getObject() {
        return kind == Kind.BITS ? new BooleanModbusDataInRegister() : new NumericModbusData(this);
    }

    /** Wire bytes at offset to big-endian (ABCD) order. */
    byte[] toBigEndian(byte[] wire, int offset) {
        byte[] be = new byte[byteOrder.length()];
        for (int i = 0; i < be.length; i++) {
            be[byteOrder.charAt(i) - 'A'] = wire[offset + i];
        }
        return be;
    }

    /** Big-endian bytes to wire order. */
    byte[] toWire(byte[] be) {
        byte[] wire = new byte[byteOrder.length()];
        for (int i = 0; i < wire.length; i++) {
            wire[i] = be[byteOrder.charAt(i) - 'A'];
        }
        return wire;
    }
}
