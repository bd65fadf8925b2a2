/*
 * Runs a TCP server on the given address with one acceptor thread and one I/O thread. Each
 * accepted connection gets the frame decoder, the hex-string encoder and a ShanDongServerHandler.
 * start() binds synchronously and logs a failure instead of throwing, which leaves future null.
 * destroy() closes the bound channel if there is one and shuts down both groups.
 */
package com.evravex.ipfcst.fileupload.IEC102.shandong;

import ch.qos.logback.classic.Logger;

import com.evravex.ipfcst.fileupload.IEC102.NettyParent;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;

/**
 * @Description 山东102服务端
 */
public class ShanDongServer extends NettyParent {
    private Logger log;
    public ChannelFuture future = null;

    /**
     * Each group has a single thread, so every accepted connection shares one I/O thread.
     */
    private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);//负责连接监听的线程
    private final EventLoopGroup workerGroup = new NioEventLoopGroup(1);//负责数据处理的线程

    public String localPort = "";

    InetSocketAddress socketAddress = null;

    public ShanDongServer(InetSocketAddress socketAddress, Logger log) {
        this.socketAddress = socketAddress;
        this.log = log;
    }

    @Override
    public void start() {
        ServerBootstrap bootstrap = new ServerBootstrap().group(bossGroup, workerGroup)
            .channel(NioServerSocketChannel.class)
            .childHandler(new ChannelInitializer<SocketChannel>() {//子管道的初始化器
                protected void initChannel(SocketChannel ch) {
                    //接收时解码器先运行,发送时编码器向后运行
                    ch.pipeline().addLast("decoder", new ShanDongDecoder(log));
                    ch.pipeline().addLast("encoder", new ShanDongEncoder(log));
                    ch.pipeline().addLast(new ShanDongServerHandler(log));
                }
            }).localAddress(socketAddress).option(ChannelOption.SO_BACKLOG, 1024)//option()是为了给父管道(提交给ServerSocketChannel的option)
            .childOption(ChannelOption.SO_KEEPALIVE, true);//开启TCP保活
        try {
            this.localPort = String.valueOf(socketAddress.getPort());
            // sync() blocks until the bind finishes and rethrows a bind failure, which the catch
            // below logs.
            future = bootstrap.bind(socketAddress).sync();//绑定到监听端口
            log.info("山东102服务器启动开始监听端口: {}", socketAddress.getPort());
        } catch (Exception e) {
            e.printStackTrace();
            log.error("山东102服务端口: {}失败", socketAddress.getPort(), e);
        }
    }

    @Override
    public void destroy() {
        // future is null when binding failed; the groups are shut down in either case, and because
        // they are final this instance cannot bind again afterwards.
        if (this.future != null) {
            this.future.channel().close();
        }
        workerGroup.shutdownGracefully();//优雅地关闭事件循环线程组
        bossGroup.shutdownGracefully();//优雅地关闭线程组
        log.info("服务端通道连接销毁成功！");
    }

}
