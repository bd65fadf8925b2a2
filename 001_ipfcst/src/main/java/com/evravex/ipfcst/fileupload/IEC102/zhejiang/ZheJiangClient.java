/*
 * Connects out over TCP for one upload channel. The constructor stores the target and the channel
 * config, then builds a Bootstrap whose pipeline decodes with ZheJiangDecoder, encodes with
 * ZheJiangEncoder and hands traffic to ZheJiangClientHandler. start() connects asynchronously and
 * may be called again for reconnects, and destroy() closes the channel and shuts down the worker
 * group. A failed connect destroys and unregisters the instance that FileConstant.nettyInstanceMap
 * holds under this channel's id.
 */
package com.evravex.ipfcst.fileupload.IEC102.zhejiang;

import ch.qos.logback.classic.Logger;

import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.fileupload.IEC102.NettyParent;
import com.evravex.ipfcst.fileupload.util.FileConstant;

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

/**
 * 客户端类
 */
@SuppressWarnings("ALL")
public class ZheJiangClient extends NettyParent {

    /**
     * 远端服务地址
     */
    private String host;

    /**
     * 远端服务端口
     */
    private int port;

    /**
     * 启动器
     */
    private Bootstrap bootstrap = new Bootstrap();

    /**
     * 工作线程组
     */
    EventLoopGroup workerGroup  = new NioEventLoopGroup();

    private Channel                channel;

    private Logger log;

    private ChannelFuture channelFuture;

    /**
     * 通道实例
     */
    private UploadFileChannel uploadFileChannel;

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public ZheJiangClient(String host, int port, Logger log, UploadFileChannel uploadFileChannel) {
        this.host = host;
        this.port = port;
        this.log = log;
        this.uploadFileChannel = uploadFileChannel;
        init();
    }


    private void init() {
        final ZheJiangClient client = this;
        //初始化BootStrap
        bootstrap.group(workerGroup);
        //指定channel
        bootstrap.channel(NioSocketChannel.class);
        bootstrap.option(ChannelOption.SO_BACKLOG, 1024);
        //设置handler
        bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            //初始化每一个channel
            @Override
            protected void initChannel(SocketChannel ch) {
                // initChannel runs for each new connection, so every connection gets new codec and
                // handler instances. Inbound data passes the decoder before the handler, and the
                // handler's writes pass out through the encoder.
                ch.pipeline().addLast("decoder", new ZheJiangDecoder(log));
                ch.pipeline().addLast("encoder", new ZheJiangEncoder(log));
                // The handler gets this client so it can compare it with the registered instance
                // and call start() again.
                ch.pipeline().addLast(new ZheJiangClientHandler(client, log));
            }
        });
        log.info("客户端初始化完成");
    }

    /**
     * 连接方法
     */
    @Override
    public void start() {
        try {
            // connect() returns at once and the outcome is delivered to the listener. This try
            // block only catches errors raised while starting the connect.
            channelFuture = bootstrap.connect(host, port);
            channel = channelFuture.channel();
            channelFuture.addListener(new ChannelFutureListener() {
                @Override
                public void operationComplete(ChannelFuture future) throws Exception {
                    if (future.isSuccess()) {
                        log.info("客户端连接成功");
                    } else {
                        // destroy() shuts down the registered instance's worker group, so that
                        // instance cannot connect again. Removing it from the map leaves room for
                        // a new instance to be registered.
                        FileConstant.nettyInstanceMap.get(uploadFileChannel.getId()+"").destroy();
                        FileConstant.nettyInstanceMap.remove(uploadFileChannel.getId()+"");
                        log.info("客户端连接失败");
                    }
                }
            });
        } catch (Exception e) {
            log.error("启动连接失败",e);
        }
    }

    @Override
    public void destroy() {
        // channelFuture is null until start() has run.
        if(channelFuture!= null){
            channelFuture.channel().close();
        }
        // After shutdownGracefully the bootstrap has no running loop, so a destroyed client has to
        // be replaced, not restarted.
        workerGroup.shutdownGracefully();
        log.info("客户端通道连接销毁成功！");
    }
}
