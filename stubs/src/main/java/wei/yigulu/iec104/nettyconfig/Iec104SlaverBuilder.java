// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.nettyconfig;

import io.netty.channel.socket.SocketChannel;

import wei.yigulu.netty.AbstractTcpSlaverBuilder;

/**
 * IEC 104 slave (controlled station) over TCP: listens on the port (create() blocks while
 * listening) and runs the 104 link on every accepted connection. Frames to a master are written
 * with channel.writeAndFlush(byte[] apdu) on a channel from getChannels(); the stack fills in the
 * I-frame sequence numbers, see {@link Iec104Handler}.
 */
public class Iec104SlaverBuilder extends AbstractTcpSlaverBuilder {

    public Iec104SlaverBuilder(int port) {
        super(port);
    }

    @Override
    protected void initChildChannel(SocketChannel ch) {
        Iec104Handler.setUp(ch.pipeline(), this, false);
    }
}
