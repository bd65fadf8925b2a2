/*
 * Encodes each outbound hex string by parsing it as a base-16 BigInteger and writing
 * toByteArray(); a string that is not valid hex makes the constructor throw NumberFormatException.
 */
package com.evravex.ipfcst.fileupload.IEC102.shandong;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.math.BigInteger;

import org.slf4j.Logger;

/**
 * @Description 消息编码器实现
 */
public class ShanDongEncoder extends MessageToByteEncoder<String> {
    private Logger log;

    ShanDongEncoder(Logger log) {
        this.log = log;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, String msg, ByteBuf out) throws Exception {
        BigInteger bigint = new BigInteger(msg, 16); // 16进制字符串转BigInteger
        out.writeBytes(bigint.toByteArray());
    }
}
