// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.domain;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import wei.yigulu.modbus.domain.datatype.IModbusDataType;

/**
 * The memory of a Modbus slave, per slave id: coils (also served as discrete inputs) and registers
 * (served as holding and input registers). Addresses never set read as 0. A slave id answers only
 * once something was set for it.
 */
public class ModbusSlaveDataContainer {

    private final Map<Integer, Map<Integer, Boolean>> coils = new ConcurrentHashMap<>();
    private final Map<Integer, Map<Integer, Integer>> registers = new ConcurrentHashMap<>();

    public void setCoil(Integer slaveId, Integer address, Boolean value) {
        coils.computeIfAbsent(slaveId, k -> new ConcurrentHashMap<>()).put(address, Boolean.TRUE.equals(value));
    }

    /** Writes the value's registers from address on. */
    public void setRegister(Integer slaveId, Integer address, IModbusDataType data) {
        byte[] b = data.encode();
        Map<Integer, Integer> regs = registers.computeIfAbsent(slaveId, k -> new ConcurrentHashMap<>());
        for (int i = 0; i + 1 < b.length; i += 2) {
            regs.put(address + i / 2, (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF));
        }
    }

    public boolean hasSlave(int slaveId) {
        return coils.containsKey(slaveId) || registers.containsKey(slaveId);
    }

    /**
     * The answer PDU to a request PDU for function codes 1 to 4; an exception PDU for other
     * functions (1), bad quantities (3) or addresses past 65535 (2). Null when slaveId is unknown.
     */
    public byte[] answer(int slaveId, byte[] pdu) {
        if (!hasSlave(slaveId) || pdu.length == 0) {
            return null;
        }
        int fc = pdu[0] & 0xFF;
        if (fc < 1 || fc > 4) {
            return new byte[]{(byte) (fc | 0x80), 1};
        }
        if (pdu.length < 5) {
            return new byte[]{(byte) (fc | 0x80), 3};
        }
        int start = (pdu[1] & 0xFF) << 8 | (pdu[2] & 0xFF);
        int qty = (pdu[3] & 0xFF) << 8 | (pdu[4] & 0xFF);
        boolean bits = fc <= 2;
        if (qty < 1 || qty > (bits ? 2000 : 125)) {
            return new byte[]{(byte) (fc | 0x80), 3};
        }
        if (start + qty > 65536) {
            return new byte[]{(byte) (fc | 0x80), 2};
        }
        if (bits) {
            Map<Integer, Boolean> c = coils.getOrDefault(slaveId, Map.of());
            byte[] r = new byte[2 + (qty + 7) / 8];
            r[0] = (byte) fc;
            r[1] = (byte) (r.length - 2);
            for (int i = 0; i < qty; i++) {
                if (Boolean.TRUE.equals(c.get(start + i))) {
                    r[2 + i / 8] |= 1 << (i % 8);
                }
            }
            return r;
        }
        Map<Integer, Integer> regs = registers.getOrDefault(slaveId, Map.of());
        byte[] r = new byte[2 + qty * 2];
        r[0] = (byte) fc;
        r[1] = (byte) (qty * 2);
        for (int i = 0; i < qty; i++) {
            int v = regs.getOrDefault(start + i, 0);
            r[2 + i * 2] = (byte) (v >> 8);
            r[3 + i * 2] = (byte) v;
        }
        return r;
    }
}
