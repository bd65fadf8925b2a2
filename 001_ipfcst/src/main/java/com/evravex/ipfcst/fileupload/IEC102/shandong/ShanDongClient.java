/*
 * Netty TCP client for the Shandong IEC 102 link. The constructor builds a bootstrap whose
 * pipeline runs a 3-second reader-idle check, the Shandong decoder and encoder, and a handler that
 * receives this client. start connects and, on failure, schedules itself again 60 seconds later on
 * the channel's event loop, retrying until a connection succeeds. destroy closes the latest
 * channel and shuts down the worker group.
 */
package com.evravex.ipfcst.fileupload.IEC102.shandong;

import ch.qos.logback.classic.Logger;

import com.evravex.ipfcst.fileupload.IEC102.NettyParent;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class ShanDongClient extends NettyParent {

    private String host;
    private int port;
    private Logger log ;

    /**
     * One bootstrap and one worker group serve every connect and reconnect of this client.
     */
    private Bootstrap bootstrap = new Bootstrap();
    EventLoopGroup workerGroup = new NioEventLoopGroup();
    private Channel channel;
    private ChannelFuture future;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public ShanDongClient(String host, int port,Logger log) {
        this.host = host;
        this.port = port;
        this.log = log;
        init();
    }

    private void init(){
        ShanDongClient client = this;
        bootstrap.group(workerGroup);
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.SO_BACKLOG, 1024);
        bootstrap.handler(new ChannelInitializer <SocketChannel >(){
            @Override
            protected void initChannel(SocketChannel ch) {
                // Raises a reader-idle event after 3 seconds with no inbound data, for handlers
                // later in the pipeline; the write and all-idle checks are off (0).
                ch.pipeline().addLast(new IdleStateHandler(3, 0 , 0 , TimeUnit.SECONDS));
                ch.pipeline().addLast("decoder" ,  new ShanDongDecoder(log));
                ch.pipeline().addLast("encoder" , new ShanDongEncoder(log));
                // The handler gets this client through the captured variable, since this inside
                // the anonymous initializer refers to the initializer.
                ch.pipeline().addLast(new ShanDongClientHandler(client,log));
            }
        });

        log.info("客户端初始化完成");
    }

    @Override
    public void start(){
        // A new connect is issued on each call; if a channel is already active, the method returns
        // before adding the listener, so that attempt gets no success or retry handling.
        future = bootstrap.connect(host, port);
        if(channel != null && channel.isActive()){
            return ;
        }
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture futureListener){
                if(futureListener.isSuccess()){
                    channel = futureListener.channel();
                    log.info("客户端连接服务端成功[{}:{}]", host, port);
                }else {
                    log.info("客户端连接服务端失败[{}:{}],将在1分钟后尝试重新建立连接", host,port);
                    // 连接失败时60秒后重连
                    futureListener.channel().eventLoop().schedule(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                start();
                            }catch (Exception e){
                                log.error("客户端重接服务端["+host+":"+port+"]失败：e=",e);
                            }
                        }
                    }, 60 , TimeUnit.SECONDS);
                }
            }
        });
        // channel is set at once to the still-connecting channel; the listener overwrites it on
        // success.
        channel = future.channel();

    }

    @Override
    public void destroy(){
        // Only the channel of the most recent connect attempt is closed.
        if(future != null){
            future.channel().close();
        }
        workerGroup.shutdownGracefully();
        log.info("客户端通道连接销毁成功！");
    }

}
