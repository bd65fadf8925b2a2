/*
 * Sets up each accepted socket's pipeline: unpooled buffers, an idle check that fires after
 * readerIdleTime seconds without reads, the 102 frame decoder and encoder, then the transit
 * handler, which gets the same idle time. Inbound bytes pass idle detection and decoding before
 * reaching the handler, and its outbound writes pass back through the encoder.
 */
package com.evravex.ipfcst.fileupload.IEC102;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

public class ServerFor102InitChannel extends ChannelInitializer<SocketChannel> {

    private int readerIdleTime;

    /**
     * Unboxes the Integer, so a null argument throws NullPointerException.
     */
    ServerFor102InitChannel(Integer readerIdleTime) {
        this.readerIdleTime = readerIdleTime;
    }

    /**
     * 初始化连接：空闲检测、102报文编解码及业务处理
     */
    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        socketChannel.config().setAllocator(UnpooledByteBufAllocator.DEFAULT);

        // 周期检测 readerIdleTime-秒 没有数据触发一次IdleStateEvent事件
        socketChannel.pipeline().addLast(new IdleStateHandler(readerIdleTime, 0, 0, TimeUnit.SECONDS));
        socketChannel.pipeline().addLast("decoder", new ServerFor102Decoder());
        socketChannel.pipeline().addLast("encoder", new ServerFor102Encoder());
        // 实体数据处理
        socketChannel.pipeline().addLast(new ServerFor102TransitHandler(readerIdleTime));
    }

}
