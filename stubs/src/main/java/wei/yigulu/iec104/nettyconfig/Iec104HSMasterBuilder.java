// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.nettyconfig;

import io.netty.channel.socket.SocketChannel;

import wei.yigulu.netty.AbstractTcpMasterBuilder;
import wei.yigulu.netty.ProtocolChannelInitializer;

/**
 * IEC 104 master (controlling station) over TCP. create() connects and returns; the link is
 * retried after a loss (see AbstractTcpMasterBuilder) and STARTDT is sent on every new connection.
 * Frames are written with getFuture().channel().writeAndFlush(byte[] apdu); see
 * {@link Iec104Handler} for what the stack fills in.
 */
public class Iec104HSMasterBuilder extends AbstractTcpMasterBuilder {

    public Iec104HSMasterBuilder(String ip, Integer port) {
        super(ip, port);
    }

    @Override
    protected ProtocolChannelInitializer getOrCreateChannelInitializer() {
        if (channelInitializer == null) {
            channelInitializer = new ProtocolChannelInitializer<SocketChannel>(this) {
                @Override
                protected void initChannel(SocketChannel ch) {
                    Iec104Handler.setUp(ch.pipeline(), builder, true);
                }
            };
        }
        return channelInitializer;
    }
}
