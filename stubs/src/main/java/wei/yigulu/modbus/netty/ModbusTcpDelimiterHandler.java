// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cuts the Modbus TCP byte stream into whole frames (MBAP header + PDU) and passes each on as a
 * byte[]. Bytes that do not start a valid header are skipped; the start of a frame whose rest has
 * not come within maxTimeSpace milliseconds is dropped.
 */
public class ModbusTcpDelimiterHandler extends ByteToMessageDecoder {

    private Logger log = LoggerFactory.getLogger(ModbusTcpDelimiterHandler.class);
    private int maxTimeSpace = 1000;
    private int pending;
    private long pendingSince;

    public ModbusTcpDelimiterHandler setLog(Logger log) {
        this.log = log;
        return this;
    }

    public ModbusTcpDelimiterHandler setMaxTimeSpace(int maxTimeSpace) {
        this.maxTimeSpace = maxTimeSpace;
        return this;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        long now = System.currentTimeMillis();
        if (pending > 0 && now - pendingSince > maxTimeSpace) {
            log.warn("丢弃超时未完整的报文 {} 字节", pending);
            in.skipBytes(Math.min(pending, in.readableBytes()));
        }
        boolean consumed = false;
        while (in.readableBytes() >= 7) {
            int i = in.readerIndex();
            int len = in.getUnsignedShort(i + 4);
            if (in.getUnsignedShort(i + 2) != 0 || len < 2 || len > 254) {
                in.skipBytes(1);
                consumed = true;
                continue;
            }
            if (in.readableBytes() < 6 + len) {
                break;
            }
            byte[] frame = new byte[6 + len];
            in.readBytes(frame);
            out.add(frame);
            consumed = true;
        }
        if (in.readableBytes() == 0) {
            pending = 0;
        } else if (consumed || pending == 0) {
            pendingSince = now;
        }
        pending = in.readableBytes();
    }
}
