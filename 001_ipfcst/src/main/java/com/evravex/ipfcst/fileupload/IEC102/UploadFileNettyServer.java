/*
 * Runs a Netty TCP server on one given local address. start binds it with a one-thread boss group
 * and a ten-thread worker group, and each accepted connection is set up by ServerFor102InitChannel
 * with the configured reader idle time. destroy closes the bound channel, if any, and shuts down
 * both groups.
 */
package com.evravex.ipfcst.fileupload.IEC102;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: netty server
 */
public class UploadFileNettyServer extends NettyParent {
    private static final Logger log = LoggerFactory.getLogger(UploadFileNettyServer.class);

    private int readerIdleTime;

    public ChannelFuture future = null;

    /**
     * Both groups are created with the instance and shut down in destroy, so each server owns its
     * own threads.
     */
    private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
    private final EventLoopGroup workerGroup = new NioEventLoopGroup(10);

    public String localPort = "";

    InetSocketAddress socketAddress = null;

    public UploadFileNettyServer(InetSocketAddress socketAddress,Integer readerIdleTime) {
        this.socketAddress = socketAddress;
        this.readerIdleTime = readerIdleTime;
    }

    @Override
    public void start() {

        ServerBootstrap bootstrap = new ServerBootstrap();
        bootstrap.group(bossGroup, workerGroup)

                .channel(NioServerSocketChannel.class)
                .childHandler(new ServerFor102InitChannel(readerIdleTime))
                .localAddress(socketAddress)

                //这个参数影响的是还没有被accept 取出的连接
                .option(ChannelOption.SO_BACKLOG, 1024)

                .childOption(ChannelOption.SO_REUSEADDR, true)

                //保持长连接
                .childOption(ChannelOption.SO_KEEPALIVE, true);
        try {

            // Recorded before binding, so localPort is set even when the bind fails.
            localPort = String.valueOf(socketAddress.getPort());
            // sync blocks until the bind completes; if it throws, the exception is logged and
            // future keeps its prior value, null on a first start.
            future = bootstrap.bind(socketAddress).sync();
            log.info("102服务器启动开始监听端口: {}", socketAddress.getPort());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("开启102服务端口: {}失败", socketAddress.getPort(), e);
        }
    }


    @Override
    public void destroy() {
        log.info("Shutdown Netty Server...");
        // The null check lets destroy run after a failed or never-called start, while still
        // shutting down both groups.
        if (future != null) {
            future.channel().close();
        }
        workerGroup.shutdownGracefully();
        bossGroup.shutdownGracefully();
        log.info("Shutdown Netty Server Success!");
    }

}
