// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.netty;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * TCP server link. create() binds ip:port (all interfaces when ip is unset) and blocks until the
 * server closes; a bind failure is thrown from create(). Each accepted connection passes the
 * connect filters, joins getChannels() and is reported to connected(); when it closes it leaves
 * the group before disconnected() is called.
 */
public abstract class AbstractTcpSlaverBuilder extends BaseProtocolBuilder {

    protected String ip;
    protected int port;

    private final ChannelGroup channels = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final ConnectFilterManager connectFilterManager = new ConnectFilterManager();
    private volatile Channel serverChannel;
    private volatile boolean stopped;

    public AbstractTcpSlaverBuilder(int port) {
        this.port = port;
    }

    /** Adds the protocol handlers of one accepted connection. */
    protected abstract void initChildChannel(SocketChannel ch);

    public void connected(InetSocketAddress ipSocket) {
        log.info("{} 已连入", ipSocket);
    }

    public void disconnected(InetSocketAddress ipSocket) {
        log.info("{} 已断开", ipSocket);
    }

    @Override
    public void create() {
        stopped = false;
        EventLoopGroup boss = new NioEventLoopGroup(1);
        EventLoopGroup worker = new NioEventLoopGroup(2);
        try {
            ServerBootstrap b = new ServerBootstrap().group(boss, worker).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            ch.pipeline().addLast(new ConnectionTracker());
                            initChildChannel(ch);
                            ch.pipeline().addLast(new ChannelInboundHandlerAdapter() {
                                @Override
                                public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                                    log.warn("{} 通讯异常: {}", ctx.channel().remoteAddress(), String.valueOf(cause));
                                    ctx.close();
                                }
                            });
                        }
                    });
            String host = ip == null || ip.isEmpty() ? "0.0.0.0" : ip;
            serverChannel = b.bind(host, port).sync().channel();
            log.info("开始监听 {}:{}", host, port);
            if (stopped) {
                serverChannel.close();
            }
            serverChannel.closeFuture().sync();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            channels.close();
            boss.shutdownGracefully(0, 2, TimeUnit.SECONDS);
            worker.shutdownGracefully(0, 2, TimeUnit.SECONDS);
        }
    }

    @Override
    public void stop() {
        stopped = true;
        Channel s = serverChannel;
        if (s != null) {
            s.close();
        }
        channels.close();
    }

    public ChannelGroup getChannels() {
        return channels;
    }

    public ConnectFilterManager getConnectFilterManager() {
        return connectFilterManager;
    }

    public AbstractTcpSlaverBuilder setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public AbstractTcpSlaverBuilder setPort(int port) {
        this.port = port;
        return this;
    }

    /** First handler of every accepted channel: filtering, the channel group and the callbacks. */
    private class ConnectionTracker extends ChannelInboundHandlerAdapter {
        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            Channel ch = ctx.channel();
            if (!connectFilterManager.accept(ch)) {
                ch.close();
                return;
            }
            channels.add(ch);
            connected((InetSocketAddress) ch.remoteAddress());
            super.channelActive(ctx);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            if (channels.remove(ctx.channel())) {
                disconnected((InetSocketAddress) ctx.channel().remoteAddress());
            }
            super.channelInactive(ctx);
        }
    }
}
