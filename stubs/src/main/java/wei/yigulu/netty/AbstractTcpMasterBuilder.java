// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.netty;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

/**
 * TCP client link. create() starts connecting and returns; a lost or failed connection is retried
 * every few seconds until stop(). A failed attempt moves to the spare address (when one is set)
 * for the next try; switchover() does the same on demand. Subclasses give the channel pipeline.
 */
public abstract class AbstractTcpMasterBuilder extends BaseProtocolBuilder {

    private static final int RETRY_SECONDS = 5;

    protected String ip;
    protected Integer port;
    protected String spareIp;
    protected Integer sparePort;
    /** Local address and port to bind before connecting; either may be null. */
    protected String selfIp;
    protected Integer selfPort;

    protected ProtocolChannelInitializer channelInitializer;

    private EventLoopGroup group;
    private volatile ChannelFuture future;
    private volatile boolean useSpare;
    private volatile boolean stopped = true;
    private int generation;

    public AbstractTcpMasterBuilder(String ip, Integer port) {
        this.ip = ip;
        this.port = port;
    }

    /** The pipeline set up on each new connection. */
    protected abstract ProtocolChannelInitializer getOrCreateChannelInitializer();

    /** Called when a connection is up. */
    public void connected() {
        log.info("已连接 {}", future == null ? null : future.channel().remoteAddress());
    }

    /** Called when an established connection is lost (not after stop()). */
    public void disconnected() {
        log.info("连接断开");
    }

    @Override
    public synchronized void create() {
        stopped = false;
        generation++;
        if (group == null) {
            group = new NioEventLoopGroup(1);
        }
        connect(generation);
    }

    private synchronized void connect(int gen) {
        if (stopped || gen != generation) {
            return;
        }
        boolean spare = useSpare && spareIp != null && !spareIp.isEmpty();
        String host = spare ? spareIp : ip;
        int p = spare && sparePort != null ? sparePort : port;
        Bootstrap b = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 5000)
                .option(ChannelOption.SO_REUSEADDR, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(getOrCreateChannelInitializer());
        if (selfIp != null || selfPort != null) {
            b.localAddress(new InetSocketAddress(selfIp == null || selfIp.isEmpty() ? "0.0.0.0" : selfIp,
                    selfPort == null ? 0 : selfPort));
        }
        log.info("连接 {}:{}", host, p);
        ChannelFuture f = b.connect(host, p);
        future = f;
        f.addListener((ChannelFuture cf) -> {
            if (cf.isSuccess()) {
                connected();
                cf.channel().closeFuture().addListener(c -> {
                    if (!stopped && gen == generation) {
                        disconnected();
                        retry(gen);
                    }
                });
            } else {
                log.warn("连接 {}:{} 失败: {}", host, p, String.valueOf(cf.cause()));
                useSpare = !useSpare;
                retry(gen);
            }
        });
    }

    private void retry(int gen) {
        EventLoopGroup g = group;
        if (!stopped && g != null && !g.isShuttingDown()) {
            g.schedule(() -> connect(gen), RETRY_SECONDS, TimeUnit.SECONDS);
        }
    }

    /** Moves to the other of primary and spare address and reconnects. */
    public synchronized void switchover() {
        useSpare = !useSpare;
        Channel ch = getChannel();
        if (ch != null && ch.isActive()) {
            ch.close();
        }
    }

    @Override
    public synchronized void stop() {
        stopped = true;
        Channel ch = getChannel();
        if (ch != null) {
            ch.close();
        }
        if (group != null) {
            group.shutdownGracefully(0, 2, TimeUnit.SECONDS);
            group = null;
        }
    }

    public boolean isConnected() {
        Channel ch = getChannel();
        return ch != null && ch.isActive();
    }

    public ChannelFuture getFuture() {
        return future;
    }

    public Channel getChannel() {
        ChannelFuture f = future;
        return f == null ? null : f.channel();
    }

    public AbstractTcpMasterBuilder setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public AbstractTcpMasterBuilder setPort(Integer port) {
        this.port = port;
        return this;
    }

    public AbstractTcpMasterBuilder setSpareIp(String spareIp) {
        this.spareIp = spareIp;
        return this;
    }

    public AbstractTcpMasterBuilder setSparePort(Integer sparePort) {
        this.sparePort = sparePort;
        return this;
    }

    public AbstractTcpMasterBuilder setSelfIp(String selfIp) {
        this.selfIp = selfIp;
        return this;
    }

    public AbstractTcpMasterBuilder setSelfPort(Integer selfPort) {
        this.selfPort = selfPort;
        return this;
    }
}
