// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.nettyconfig;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.ReferenceCountUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import wei.yigulu.iec104.apdumodel.Apdu;
import wei.yigulu.iec104.apdumodel.Asdu;
import wei.yigulu.iec104.asdudataframe.AbstractDataFrameType;
import wei.yigulu.netty.BaseProtocolBuilder;

/**
 * The IEC 60870-5-104 link layer of one connection, for master and slave alike.
 * <ul>
 * <li>Frames: 0x68, length, four control bytes, ASDU.</li>
 * <li>U-frames: STARTDT, STOPDT and TESTFR activations are confirmed; a master sends STARTDT act
 * when the connection opens; TESTFR act is sent after {@value #T3_SECONDS} s without traffic.</li>
 * <li>Received I-frames advance the receive number V(R) and are acknowledged by the next sent I-
 * or S-frame: an S-frame goes out after {@value #W} unacknowledged I-frames or {@value #T2_SECONDS} s.</li>
 * <li>Every I-frame written to the channel (byte[] or ByteBuf, one whole APDU each) gets its
 * send number V(S) and receive number V(R) written into control bytes 2..5 here, so writers may
 * leave them zero; S-frames get V(R).</li>
 * <li>The ASDU of a received I-frame is decoded by a new instance of the handler class registered
 * for its type id (see {@link AsduHandlerRegistry}); the arrays returned by its handleAndAnswer
 * are written back to the channel. Types with no handler are logged and dropped.</li>
 * </ul>
 */
public class Iec104Handler extends ChannelDuplexHandler {

    static final int T2_SECONDS = 5;
    static final int T3_SECONDS = 20;
    static final int W = 8;

    private final BaseProtocolBuilder builder;
    private final boolean master;
    private final Map<Integer, Class<? extends AbstractDataFrameType>> handlers;
    private int vs;
    private int vr;
    private int unacked;
    private ScheduledFuture<?> ackTimer;

    public Iec104Handler(BaseProtocolBuilder builder, boolean master) {
        this.builder = builder;
        this.master = master;
        this.handlers = AsduHandlerRegistry.handlersFor(builder.getClass());
    }

    /** Adds the frame decoder, the idle timer and a link handler to a new channel's pipeline. */
    public static void setUp(ChannelPipeline p, BaseProtocolBuilder builder, boolean master) {
        p.addLast(new FrameDecoder());
        p.addLast(new IdleStateHandler(0, 0, T3_SECONDS));
        p.addLast(new Iec104Handler(builder, master));
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        if (master) {
            ctx.writeAndFlush(uFrame(0x07));
        }
        super.channelActive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        ByteBuf f = (ByteBuf) msg;
        try {
            int c1 = f.getUnsignedByte(f.readerIndex() + 2);
            if ((c1 & 1) == 0) {
                receiveI(ctx, f);
            } else if ((c1 & 3) == 3) {
                if ((c1 & 0x04) != 0) {
                    ctx.writeAndFlush(uFrame(0x0B));
                } else if ((c1 & 0x10) != 0) {
                    ctx.writeAndFlush(uFrame(0x23));
                } else if ((c1 & 0x40) != 0) {
                    ctx.writeAndFlush(uFrame(0x83));
                }
            }
        } finally {
            ReferenceCountUtil.release(f);
        }
    }

    private void receiveI(ChannelHandlerContext ctx, ByteBuf f) {
        int i = f.readerIndex();
        int ns = f.getUnsignedShortLE(i + 2) >> 1;
        if (ns != vr) {
            builder.getLog().warn("104 接收序号不连续: 期望 {} 收到 {}", vr, ns);
        }
        vr = (ns + 1) & 0x7FFF;
        if (++unacked >= W) {
            sendS(ctx);
        } else if (ackTimer == null) {
            ackTimer = ctx.executor().schedule(() -> {
                ackTimer = null;
                if (unacked > 0) {
                    sendS(ctx);
                }
            }, T2_SECONDS, TimeUnit.SECONDS);
        }
        if (f.readableBytes() < 12) {
            return;
        }
        Asdu asdu = new Asdu(f.getUnsignedByte(i + 6), new Asdu.Vsq(f.getUnsignedByte(i + 7)),
                new Asdu.Cot(f.getUnsignedByte(i + 8), f.getUnsignedByte(i + 9)), f.getUnsignedShortLE(i + 10));
        Class<? extends AbstractDataFrameType> type = handlers.get(asdu.getTypeId());
        if (type == null) {
            builder.getLog().debug("104 未处理的类型标识 {}", asdu.getTypeId());
            return;
        }
        try {
            AbstractDataFrameType frame = type.getDeclaredConstructor().newInstance();
            frame.loadByteBuf(f.slice(i + 12, f.readableBytes() - 12), asdu.getVsq());
            asdu.setDataFrame(frame);
            byte[][] answers = frame.handleAndAnswer(new Apdu(ctx.channel(), builder, asdu));
            if (answers != null) {
                for (byte[] a : answers) {
                    if (a != null && a.length > 0) {
                        ctx.channel().writeAndFlush(a);
                    }
                }
            }
        } catch (Exception e) {
            builder.getLog().error("104 处理类型标识 " + asdu.getTypeId() + " 的报文失败", e);
        }
    }

    private void sendS(ChannelHandlerContext ctx) {
        unacked = 0;
        ctx.writeAndFlush(Unpooled.wrappedBuffer(new byte[]{0x68, 4, 1, 0, (byte) (vr << 1), (byte) (vr >> 7)}));
    }

    private static ByteBuf uFrame(int c1) {
        return Unpooled.wrappedBuffer(new byte[]{0x68, 4, (byte) c1, 0, 0, 0});
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof byte[]) {
            msg = Unpooled.copiedBuffer((byte[]) msg);
        } else if (msg instanceof ByteBuf && ((ByteBuf) msg).readableBytes() >= 6) {
            ByteBuf in = (ByteBuf) msg;
            msg = Unpooled.copiedBuffer(in);
            in.release();
        }
        if (msg instanceof ByteBuf) {
            ByteBuf b = (ByteBuf) msg;
            int i = b.readerIndex();
            if (b.readableBytes() >= 6 && b.getUnsignedByte(i) == 0x68) {
                int c1 = b.getUnsignedByte(i + 2);
                if ((c1 & 1) == 0) {
                    b.setShortLE(i + 2, vs << 1);
                    vs = (vs + 1) & 0x7FFF;
                }
                if ((c1 & 1) == 0 || (c1 & 3) == 1) {
                    b.setShortLE(i + 4, vr << 1);
                    unacked = 0;
                }
            }
        }
        super.write(ctx, msg, promise);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            ctx.writeAndFlush(uFrame(0x43));
        } else {
            super.userEventTriggered(ctx, evt);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (ackTimer != null) {
            ackTimer.cancel(false);
        }
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        builder.getLog().warn("104 通讯异常: {}", String.valueOf(cause));
        ctx.close();
    }

    /** Cuts the byte stream into APDUs; bytes before a 0x68 start byte are skipped. */
    static class FrameDecoder extends ByteToMessageDecoder {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
            while (in.readableBytes() >= 2) {
                int i = in.readerIndex();
                int len = in.getUnsignedByte(i + 1);
                if (in.getUnsignedByte(i) != 0x68 || len < 4) {
                    in.skipBytes(1);
                    continue;
                }
                if (in.readableBytes() < 2 + len) {
                    return;
                }
                out.add(in.readRetainedSlice(2 + len));
            }
        }
    }
}
