// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import wei.yigulu.modbus.domain.FunctionCode;
import wei.yigulu.modbus.domain.Obj4RequestCoil;
import wei.yigulu.modbus.domain.Obj4RequestRegister;
import wei.yigulu.modbus.domain.datatype.BooleanModbusDataInRegister;
import wei.yigulu.modbus.domain.datatype.IModbusDataType;
import wei.yigulu.modbus.domain.datatype.ModbusDataTypeEnum;
import wei.yigulu.modbus.domain.datatype.NumericModbusData;
import wei.yigulu.modbus.exceptiom.ModbusException;
import wei.yigulu.netty.MasterInterface;

/**
 * Splits point lists into Modbus read requests, runs them over a master link and decodes the
 * answers; also the RTU frame helpers (CRC-16, frame length) that the RTU links share.
 * <p>
 * A request covers one run of consecutive addresses (at most 2000 coils or 125 registers); a gap
 * between points starts a new request, so addresses that no point names are never read.
 * ModbusException codes: 30001 bad request layout, 30002 no link, 30003 no answer in time,
 * 30004 malformed answer, 20000 + n exception answer n from the slave.
 */
public final class ModbusRequestDataUtils {

    private ModbusRequestDataUtils() {
    }

    public static List<Obj4RequestCoil> splitModbusRequest(List<Integer> addresses, int slaveId, FunctionCode functionCode)
            throws ModbusException {
        checkRequest(slaveId, functionCode, true);
        List<Obj4RequestCoil> list = new ArrayList<>();
        List<Integer> run = new ArrayList<>();
        for (Integer a : new TreeSet<>(addresses)) {
            checkAddress(a);
            if (!run.isEmpty() && (a != run.get(run.size() - 1) + 1 || a - run.get(0) >= 2000)) {
                list.add(new Obj4RequestCoil(slaveId, functionCode, run.get(0), run.size(), run));
                run = new ArrayList<>();
            }
            run.add(a);
        }
        if (!run.isEmpty()) {
            list.add(new Obj4RequestCoil(slaveId, functionCode, run.get(0), run.size(), run));
        }
        return list;
    }

    public static List<Obj4RequestRegister> splitModbusRequest(Map<Integer, ModbusDataTypeEnum> points, int slaveId,
                                                               FunctionCode functionCode) throws ModbusException {
        checkRequest(slaveId, functionCode, false);
        List<Obj4RequestRegister> list = new ArrayList<>();
        Map<Integer, ModbusDataTypeEnum> run = new LinkedHashMap<>();
        int start = 0;
        int end = 0;
        for (Map.Entry<Integer, ModbusDataTypeEnum> e : new TreeMap<>(points).entrySet()) {
            int a = e.getKey();
            checkAddress(a);
            if (e.getValue() == null) {
                throw new ModbusException(30001, "点位 " + a + " 没有数据类型");
            }
            int pointEnd = a + e.getValue().getOccupiedRegister();
            if (pointEnd > 65536) {
                throw new ModbusException(30001, "点位 " + a + " 超出寄存器地址范围");
            }
            if (!run.isEmpty() && (a > end || Math.max(end, pointEnd) - start > 125)) {
                list.add(new Obj4RequestRegister(slaveId, functionCode, start, end - start, run));
                run = new LinkedHashMap<>();
            }
            if (run.isEmpty()) {
                start = a;
                end = a;
            }
            run.put(a, e.getValue());
            end = Math.max(end, pointEnd);
        }
        if (!run.isEmpty()) {
            list.add(new Obj4RequestRegister(slaveId, functionCode, start, end - start, run));
        }
        return list;
    }

    /** Reads every request; the values are keyed by point address. */
    public static Map<Integer, IModbusDataType> getRegisterData(MasterInterface master, List<Obj4RequestRegister> requests)
            throws ModbusException {
        Map<Integer, IModbusDataType> result = new LinkedHashMap<>();
        for (Obj4RequestRegister r : requests) {
            byte[] resp = request(master, r.getSlaveId(), r.getFunctionCode(), r.getStartAddress(), r.getQuantity());
            if ((resp[1] & 0xFF) != r.getQuantity() * 2 || resp.length < 2 + r.getQuantity() * 2) {
                throw new ModbusException(30004, "寄存器应答长度不符");
            }
            for (Map.Entry<Integer, ModbusDataTypeEnum> p : r.getPoints().entrySet()) {
                IModbusDataType v = p.getValue().getObject().decode(resp, 2 + (p.getKey() - r.getStartAddress()) * 2);
                if (!(v instanceof NumericModbusData) || ((NumericModbusData) v).getValue() != null) {
                    result.put(p.getKey(), v);
                }
            }
        }
        return result;
    }

    /** Reads every request; the coil states are keyed by address. */
    public static Map<Integer, Boolean> getCoilData(MasterInterface master, List<Obj4RequestCoil> requests)
            throws ModbusException {
        Map<Integer, Boolean> result = new LinkedHashMap<>();
        for (Obj4RequestCoil r : requests) {
            byte[] resp = request(master, r.getSlaveId(), r.getFunctionCode(), r.getStartAddress(), r.getQuantity());
            int bytes = (r.getQuantity() + 7) / 8;
            if ((resp[1] & 0xFF) != bytes || resp.length < 2 + bytes) {
                throw new ModbusException(30004, "线圈应答长度不符");
            }
            for (Integer a : r.getAddresses()) {
                int i = a - r.getStartAddress();
                result.put(a, (resp[2 + i / 8] >> (i % 8) & 1) == 1);
            }
        }
        return result;
    }

    private static byte[] request(MasterInterface master, int slaveId, FunctionCode fc, int start, int qty)
            throws ModbusException {
        if (master == null) {
            throw new ModbusException(30002, "没有主站连接");
        }
        byte[] pdu = {(byte) fc.getCode(), (byte) (start >> 8), (byte) start, (byte) (qty >> 8), (byte) qty};
        byte[] resp = master.sendAndGetResponse(slaveId, pdu);
        if (resp == null || resp.length < 2) {
            throw new ModbusException(30004, "应答为空");
        }
        if ((resp[0] & 0xFF) == (fc.getCode() | 0x80)) {
            throw new ModbusException(20000 + (resp[1] & 0xFF), "从站返回异常码 " + (resp[1] & 0xFF));
        }
        if ((resp[0] & 0xFF) != fc.getCode()) {
            throw new ModbusException(30004, "应答功能码不符");
        }
        return resp;
    }

    private static void checkRequest(int slaveId, FunctionCode fc, boolean coil) throws ModbusException {
        if (fc == null) {
            throw new ModbusException(30001, "功能码为空");
        }
        if (coil != (fc.getCode() <= 2)) {
            throw new ModbusException(30001, "功能码 " + fc.getCode() + (coil ? " 不是线圈读取" : " 不是寄存器读取"));
        }
        if (slaveId < 0 || slaveId > 255) {
            throw new ModbusException(30001, "从站地址超出范围: " + slaveId);
        }
    }

    private static void checkAddress(Integer a) throws ModbusException {
        if (a == null || a < 0 || a > 65535) {
            throw new ModbusException(30001, "地址超出范围: " + a);
        }
    }

    /**
     * Waits up to timeoutMs for a frame in the queue that match accepts; frames it does not accept
     * (late answers to earlier requests) are dropped.
     */
    public static byte[] awaitResponse(BlockingQueue<byte[]> queue, long timeoutMs, Predicate<byte[]> match)
            throws ModbusException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        try {
            while (true) {
                byte[] f = queue.poll(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
                if (f == null) {
                    throw new ModbusException(30003, "等待应答超时");
                }
                if (match.test(f)) {
                    return f;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ModbusException(30003, "等待应答被中断");
        }
    }

    /** Modbus RTU CRC-16 (polynomial 0xA001 reflected, start 0xFFFF). */
    public static int crc16(byte[] b, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= b[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /** slaveId + pdu + CRC (low byte first). */
    public static byte[] toRtuFrame(int slaveId, byte[] pdu) {
        byte[] f = new byte[pdu.length + 3];
        f[0] = (byte) slaveId;
        System.arraycopy(pdu, 0, f, 1, pdu.length);
        int crc = crc16(f, 0, f.length - 2);
        f[f.length - 2] = (byte) crc;
        f[f.length - 1] = (byte) (crc >> 8);
        return f;
    }

    public static boolean checkRtuCrc(byte[] b, int off, int len) {
        int crc = crc16(b, off, len - 2);
        return (b[off + len - 2] & 0xFF) == (crc & 0xFF) && (b[off + len - 1] & 0xFF) == (crc >> 8);
    }

    /**
     * Length of the RTU frame that starts at off, given avail bytes so far: 0 when more bytes are
     * needed to tell, -1 for a function code whose frames cannot be measured.
     */
    public static int rtuFrameLength(byte[] b, int off, int avail, boolean request) {
        if (avail < 3) {
            return 0;
        }
        int fc = b[off + 1] & 0xFF;
        if (request) {
            if (fc >= 1 && fc <= 6) {
                return 8;
            }
            if (fc == 15 || fc == 16) {
                return avail < 7 ? 0 : 9 + (b[off + 6] & 0xFF);
            }
            return -1;
        }
        if ((fc & 0x80) != 0) {
            return 5;
        }
        if (fc >= 1 && fc <= 4) {
            return 5 + (b[off + 2] & 0xFF);
        }
        return fc == 5 || fc == 6 || fc == 15 || fc == 16 ? 8 : -1;
    }
}
