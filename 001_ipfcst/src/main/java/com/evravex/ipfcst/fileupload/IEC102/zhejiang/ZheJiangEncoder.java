/*
 * Writes each outgoing hex string to the channel as the bytes it spells.
 */
package com.evravex.ipfcst.fileupload.IEC102.zhejiang;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.math.BigInteger;

import org.slf4j.Logger;

public class ZheJiangEncoder extends MessageToByteEncoder<String> {
  private Logger log;

  ZheJiangEncoder(Logger log) {
    this.log = log;
  }

  @Override
  protected void encode(ChannelHandlerContext ctx, String msg, ByteBuf out)
      throws Exception {
    // The string is parsed as one hex number whose minimal two's-complement bytes are written. For
    // example, "1040FFFF3E16" gives 10 40 FF FF 3E 16.
    BigInteger bigint = new BigInteger(msg, 16);
    out.writeBytes(bigint.toByteArray());
  }

}
