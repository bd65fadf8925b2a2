// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.netty;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.socket.SocketChannel;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import wei.yigulu.modbus.exceptiom.ModbusException;
import wei.yigulu.modbus.utils.ModbusRequestDataUtils;
import wei.yigulu.netty.AbstractTcpMasterBuilder;
import wei.yigulu.netty.MasterInterface;
import wei.yigulu.netty.ProtocolChannelInitializer;

/**
 * Modbus TCP master. One request is in flight at a time; its answer is matched by transaction id
 * and unit id and must come within responseTimeout milliseconds. The pipeline must end in a
 * {@link ModbusTcpMasterHandler} for this builder (after a {@link ModbusTcpDelimiterHandler}).
 */
public class HSModbusTcpMasterBuilder extends AbstractTcpMasterBuilder implements MasterInterface {

    protected long responseTimeout = 3000;
    private final BlockingQueue<byte[]> responses = new LinkedBlockingQueue<>();
    private int transactionId;

    public HSModbusTcpMasterBuilder(String ip, Integer port) {
        super(ip, port);
    }

    @Override
    protected ProtocolChannelInitializer getOrCreateChannelInitializer() {
        if (channelInitializer == null) {
            channelInitializer = new ProtocolChannelInitializer<SocketChannel>(this) {
                @Override
                protected void initChannel(SocketChannel ch) {
                    ch.pipeline().addLast(new ModbusTcpDelimiterHandler().setLog(getLog()));
                    ch.pipeline().addLast(new ModbusTcpMasterHandler(HSModbusTcpMasterBuilder.this));
                }
            };
        }
        return channelInitializer;
    }

    /** An answer frame (MBAP header + PDU) from the channel. */
    public void receiveFrame(byte[] frame) {
        responses.offer(frame);
    }

    @Override
    public synchronized byte[] sendAndGetResponse(int slaveId, byte[] pdu) throws ModbusException {
        Channel ch = getChannel();
        if (ch == null || !ch.isActive()) {
            throw new ModbusException(30002, "modbus tcp 未连接");
        }
        int tid = transactionId = (transactionId + 1) & 0xFFFF;
        byte[] frame = new byte[7 + pdu.length];
        frame[0] = (byte) (tid >> 8);
        frame[1] = (byte) tid;
        frame[4] = (byte) ((pdu.length + 1) >> 8);
        frame[5] = (byte) (pdu.length + 1);
        frame[6] = (byte) slaveId;
        System.arraycopy(pdu, 0, frame, 7, pdu.length);
        responses.clear();
        ch.writeAndFlush(Unpooled.wrappedBuffer(frame));
        byte[] resp = ModbusRequestDataUtils.awaitResponse(responses, responseTimeout,
                f -> ((f[0] & 0xFF) << 8 | (f[1] & 0xFF)) == tid && (f[6] & 0xFF) == (slaveId & 0xFF));
        return Arrays.copyOfRange(resp, 7, resp.length);
    }
}
