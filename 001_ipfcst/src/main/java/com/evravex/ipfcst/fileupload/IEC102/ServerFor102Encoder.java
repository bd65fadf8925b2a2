/*
 * Turns each outgoing hex string into bytes by parsing it as one BigInteger and writing its
 * two's-complement byte array.
 */
package com.evravex.ipfcst.fileupload.IEC102;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.math.BigInteger;

public class ServerFor102Encoder extends MessageToByteEncoder<String> {

	@Override
	protected void encode(ChannelHandlerContext ctx, String msg, ByteBuf out) throws Exception {  
		BigInteger bigint = new BigInteger(msg,16);
		out.writeBytes(bigint.toByteArray());
	}  

}
