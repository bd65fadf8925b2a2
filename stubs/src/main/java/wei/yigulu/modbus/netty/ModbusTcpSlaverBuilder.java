// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.netty;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;

import java.util.Arrays;

import wei.yigulu.modbus.domain.ModbusSlaveDataContainer;
import wei.yigulu.netty.AbstractTcpSlaverBuilder;

/**
 * Modbus TCP slave: listens on the port and answers read requests (function codes 1 to 4) from
 * its {@link ModbusSlaveDataContainer}. A unit id the container has no data for gets exception 11
 * (gateway target failed to respond).
 */
public class ModbusTcpSlaverBuilder extends AbstractTcpSlaverBuilder {

    private final ModbusSlaveDataContainer modbusSlaveDataContainer = new ModbusSlaveDataContainer();

    public ModbusTcpSlaverBuilder(int port) {
        super(port);
    }

    public ModbusSlaveDataContainer getModbusSlaveDataContainer() {
        return modbusSlaveDataContainer;
    }

    @Override
    protected void initChildChannel(SocketChannel ch) {
        ch.pipeline().addLast(new ModbusTcpDelimiterHandler().setLog(getLog()));
        ch.pipeline().addLast(new SimpleChannelInboundHandler<byte[]>() {
            @Override
            protected void channelRead0(ChannelHandlerContext ctx, byte[] req) {
                byte[] pdu = Arrays.copyOfRange(req, 7, req.length);
                byte[] resp = modbusSlaveDataContainer.answer(req[6] & 0xFF, pdu);
                if (resp == null) {
                    resp = new byte[]{(byte) (pdu[0] | 0x80), 11};
                }
                byte[] frame = new byte[7 + resp.length];
                System.arraycopy(req, 0, frame, 0, 4);
                frame[4] = (byte) ((resp.length + 1) >> 8);
                frame[5] = (byte) (resp.length + 1);
                frame[6] = req[6];
                System.arraycopy(resp, 0, frame, 7, resp.length);
                ctx.writeAndFlush(Unpooled.wrappedBuffer(frame));
            }
        });
    }
}
