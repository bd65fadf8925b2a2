// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.modbus.netty;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import wei.yigulu.netty.AbstractTcpMasterBuilder;

/**
 * Hands each whole Modbus TCP answer frame to the master that waits for it.
 */
public class ModbusTcpMasterHandler extends SimpleChannelInboundHandler<byte[]> {

    private final AbstractTcpMasterBuilder builder;

    public ModbusTcpMasterHandler(AbstractTcpMasterBuilder builder) {
        this.builder = builder;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, byte[] frame) {
        if (builder instanceof HSModbusTcpMasterBuilder) {
            ((HSModbusTcpMasterBuilder) builder).receiveFrame(frame);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        builder.getLog().warn("modbus tcp 通讯异常: {}", String.valueOf(cause));
        ctx.close();
    }
}
