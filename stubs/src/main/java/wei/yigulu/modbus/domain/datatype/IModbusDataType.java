// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.domain.datatype;

/**
 * A value kept in one or more Modbus registers.
 */
public interface IModbusDataType {

    /** Reads the value from register bytes (two per register, high byte first) starting at offset. */
    IModbusDataType decode(byte[] bytes, int offset);

    /** The value as register bytes, two per register. */
    byte[] encode();
}
