// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.netty;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import wei.yigulu.modbus.exceptiom.ModbusException;
import wei.yigulu.modbus.utils.ModbusRequestDataUtils;
import wei.yigulu.netty.MasterInterface;
import wei.yigulu.purejavacomm.PureJavaCommBuilder;

/**
 * Modbus RTU master on a serial port. create() holds the port open until it fails or stop() is
 * called. One request at a time; the answer (CRC checked, same slave id and function) must come
 * within responseTimeout milliseconds.
 */
public class ModbusRtuMasterBuilder extends PureJavaCommBuilder<ModbusRtuMasterBuilder> implements MasterInterface {

    protected long responseTimeout = 3000;
    private final BlockingQueue<byte[]> responses = new LinkedBlockingQueue<>();

    public ModbusRtuMasterBuilder(String commPortId) {
        super(commPortId);
    }

    @Override
    protected int onBytes(byte[] buf, int len) {
        return readRtuFrames(buf, len, false, responses::offer);
    }

    @Override
    public synchronized byte[] sendAndGetResponse(int slaveId, byte[] pdu) throws ModbusException {
        if (!isOpen()) {
            throw new ModbusException(30002, "串口 " + commPortId + " 未打开");
        }
        responses.clear();
        try {
            write(ModbusRequestDataUtils.toRtuFrame(slaveId, pdu));
        } catch (IOException e) {
            throw new ModbusException(30002, "串口写入失败: " + e.getMessage());
        }
        byte[] f = ModbusRequestDataUtils.awaitResponse(responses, responseTimeout,
                r -> (r[0] & 0xFF) == (slaveId & 0xFF) && (r[1] & 0x7F) == pdu[0]);
        return Arrays.copyOfRange(f, 1, f.length - 2);
    }

    /**
     * Takes the whole RTU frames with a good CRC from buf[0..len) and hands them on; a byte that
     * cannot start a good frame is skipped. Returns the bytes used.
     */
    static int readRtuFrames(byte[] buf, int len, boolean requests, java.util.function.Consumer<byte[]> sink) {
        int off = 0;
        while (off < len) {
            int l = ModbusRequestDataUtils.rtuFrameLength(buf, off, len - off, requests);
            if (l == 0 || (l > 0 && len - off < l)) {
                break;
            }
            if (l > 0 && ModbusRequestDataUtils.checkRtuCrc(buf, off, l)) {
                sink.accept(Arrays.copyOfRange(buf, off, off + l));
                off += l;
            } else {
                off++;
            }
        }
        return off;
    }
}
