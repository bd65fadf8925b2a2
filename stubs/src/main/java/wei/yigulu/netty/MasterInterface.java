// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.netty;

import wei.yigulu.modbus.exceptiom.ModbusException;

/**
 * A Modbus master link: sends one request PDU (function code and data) to a slave and waits for
 * the answer PDU. Implementations add and strip their own framing (MBAP header or RTU CRC).
 */
public interface MasterInterface {

    byte[] sendAndGetResponse(int slaveId, byte[] pdu) throws ModbusException;
}
