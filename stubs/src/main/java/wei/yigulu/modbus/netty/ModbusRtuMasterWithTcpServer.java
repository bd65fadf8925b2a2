// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.netty;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import wei.yigulu.modbus.exceptiom.ModbusException;
import wei.yigulu.modbus.utils.ModbusRequestDataUtils;
import wei.yigulu.netty.AbstractTcpSlaverBuilder;
import wei.yigulu.netty.MasterInterface;

/**
 * Modbus RTU master whose slaves (e.g. serial-to-TCP converters) connect in: it listens on the
 * port and sends RTU frames (with CRC) over the first connected channel. create() blocks while
 * listening.
 */
public class ModbusRtuMasterWithTcpServer extends AbstractTcpSlaverBuilder implements MasterInterface {

    protected long responseTimeout = 3000;
    private final BlockingQueue<byte[]> responses = new LinkedBlockingQueue<>();

    public ModbusRtuMasterWithTcpServer(int port) {
        super(port);
    }

    @Override
    protected void initChildChannel(SocketChannel ch) {
        ch.pipeline().addLast(new ByteToMessageDecoder() {
            @Override
            protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
                byte[] buf = new byte[in.readableBytes()];
                in.getBytes(in.readerIndex(), buf);
                in.skipBytes(ModbusRtuMasterBuilder.readRtuFrames(buf, buf.length, false, out::add));
            }
        });
        ch.pipeline().addLast(new SimpleChannelInboundHandler<byte[]>() {
            @Override
            protected void channelRead0(ChannelHandlerContext ctx, byte[] frame) {
                responses.offer(frame);
            }
        });
    }

    @Override
    public synchronized byte[] sendAndGetResponse(int slaveId, byte[] pdu) throws ModbusException {
        Channel ch = getChannels().stream().filter(Channel::isActive).findFirst()
                .orElseThrow(() -> new ModbusException(30002, "没有子站连入"));
        responses.clear();
        ch.writeAndFlush(Unpooled.wrappedBuffer(ModbusRequestDataUtils.toRtuFrame(slaveId, pdu)));
        byte[] f = ModbusRequestDataUtils.awaitResponse(responses, responseTimeout,
                r -> (r[0] & 0xFF) == (slaveId & 0xFF) && (r[1] & 0x7F) == pdu[0]);
        return Arrays.copyOfRange(f, 1, f.length - 2);
    }
}
