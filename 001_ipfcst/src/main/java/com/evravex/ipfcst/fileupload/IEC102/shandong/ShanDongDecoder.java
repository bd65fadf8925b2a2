/*
 * Turns the raw TCP byte stream into framed messages. Incoming bytes are appended to a carry-over
 * buffer, which is scanned for a 0x68 header byte. ByteUtil.bytesToIntFromLowToHigh converts the
 * four bytes after the header into a length. A length of 0 gives an 8-byte frame; otherwise the
 * frame is 8 + length bytes. Each complete frame is passed on as an upper-case hex String. Bytes
 * before a header are dropped, incomplete frames are kept for the next read, and leftovers over
 * 2048 bytes are discarded.
 */
package com.evravex.ipfcst.fileupload.IEC102.shandong;

import com.evravex.ipfcst.fileupload.util.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.ReferenceCountUtil;

import javax.xml.bind.DatatypeConverter;

import org.slf4j.Logger;

/**
 * @Description 消息解码器实现
 */
public class ShanDongDecoder extends SimpleChannelInboundHandler {
    /**
     * Bytes left from earlier reads; it is replaced or appended to on each read and released in
     * handlerRemoved.
     */
    ByteBuf tempMessage = Unpooled.buffer();//上一次的残留字节
    private Logger log;

    ShanDongDecoder(Logger log) {
        this.log = log;
    }

    protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        ByteBuf msgCopy = (ByteBuf) msg;
        int inSize = msgCopy.readableBytes();//本次收到的字节数
        log.debug("=========本次收到" + inSize + "字节========内容：" + ByteUtil.ByteBuf2String(msgCopy));
        if (inSize > 0) {
            // When nothing is pending, the old buffer is released and replaced by an independent
            // copy, because msg is released automatically after this method returns.
            if (tempMessage.readableBytes() == 0) {
                //没有残留报文时直接复制本次收到的数据
                ReferenceCountUtil.release(tempMessage);
                tempMessage = msgCopy.copy(0, inSize);
            } else {
                tempMessage.writeBytes(msgCopy);
            }

            if (tempMessage.readableBytes() > 0) {
                byte[] tempByte = new byte[tempMessage.readableBytes()];
                tempMessage.readBytes(tempByte);
            }
            //对先前指针位置进行重置
            tempMessage.resetReaderIndex();
            // Fewer than 8 bytes cannot hold even the shortest frame.
            if (tempMessage.readableBytes() >= 8) {
                int i = 0;
                while (true) {
                    String message = "";
                    // i is where the search starts; it resets to 0 after each extracted frame
                    // because discardReadBytes shifts the remaining bytes to index 0.
                    int s68 = tempMessage.indexOf(i, tempMessage.readableBytes(), (byte) 0x68);//查找报文头
                    if (s68 == -1) {
                        break;
                    }
                    // The header, the 4-byte length and the remaining fixed bytes need 8 bytes
                    // from s68.
                    if (tempMessage.readableBytes() - s68 < 8) {
                        break;//剩余长度小于8跳出循环，说明当前缓冲区的长度不是一个完整报文
                    }
                    ByteBuf dataLengthBuf = tempMessage.copy(s68 + 1, 4);//获取长度段
                    byte[] bf = new byte[dataLengthBuf.readableBytes()];
                    dataLengthBuf.readBytes(bf);
                    int dataLength = ByteUtil.bytesToIntFromLowToHigh(bf);
                    // A zero length marks a fixed 8-byte frame with no data part.
                    if (dataLength == 0) {
                        ByteBuf messageBuf = tempMessage.copy(s68, 8);//截取8个字节
                        byte[] messageByte = new byte[messageBuf.readableBytes()];
                        messageBuf.readBytes(messageByte);
                        message = DatatypeConverter.printHexBinary(messageByte);
                        handlerLoseMessage(s68, tempMessage);
                        // Moving the reader past the frame and discarding also removes any junk
                        // before the header, which handlerLoseMessage has just logged.
                        tempMessage.readerIndex(s68 + 8);//将读指针移到本条报文末尾
                        tempMessage.discardReadBytes();//进行一次缓存处理,重置了writeindex
                        ReferenceCountUtil.release(messageBuf);
                    } else if (dataLength > 0 && dataLength <= tempMessage.readableBytes() - s68 - 8
                        && tempMessage.isReadable(s68 + 1 + 7 + dataLength)) {//判断完整报文是否已全部到达（防止半包）
                        // Example: with s68 = 2 and dataLength = 10, at least 20 bytes must be
                        // readable; bytes 2 to 19 form the frame, and the reader then moves to 20.
                        ByteBuf messageBuf = tempMessage.copy(s68, 1 + 7 + dataLength);//长度可读则截取整条报文
                        byte[] messageByte = new byte[messageBuf.readableBytes()];
                        messageBuf.readBytes(messageByte);
                        message = DatatypeConverter.printHexBinary(messageByte);
                        handlerLoseMessage(s68, tempMessage);
                        tempMessage.readerIndex(s68 + 1 + 7 + dataLength);//将读指针移到本条报文末尾
                        tempMessage.discardReadBytes();//进行一次缓存处理,重置了writeindex
                        ReferenceCountUtil.release(messageBuf);
                    }
                    if (!"".equals(message)) {
                        i = 0;
                        ctx.fireChannelRead(message);
                    } else {
                        //加1,继续循环判断缓冲区中是否还有报文头
                        i = s68 + 1;
                    }
                    ReferenceCountUtil.release(dataLengthBuf);
                }
            }
            // Leftover bytes over 2048 are logged and dropped, and the carry-over starts empty.
            if (tempMessage.readableBytes() > 2048) {
                //如果上条报文结尾到本条报文的字节数超过2k，说明是无效报文,清空
                byte[] clearByte = new byte[tempMessage.readableBytes()];
                tempMessage.readBytes(clearByte);
                String clearInfo = DatatypeConverter.printHexBinary(clearByte);
                log.debug("无效报文超过范围数量舍弃：" + clearInfo);
                ReferenceCountUtil.release(tempMessage);
                tempMessage = Unpooled.buffer();
            }
            if (tempMessage.readableBytes() > 0) {
                byte[] leftOverByte = new byte[tempMessage.readableBytes()];
                tempMessage.readBytes(leftOverByte);
                String leftOverInfo = DatatypeConverter.printHexBinary(leftOverByte);
                log.debug("剩余的报文：" + leftOverInfo);
            }
            //对读情况进行重置，还原读写索引
            tempMessage.resetReaderIndex();
        }
        //此处SimpleChannelInboundHandler会自动调用本次处理过的缓冲区对象的release()方法，释放内存
    }

    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
        ReferenceCountUtil.release(tempMessage);
        super.handlerRemoved(ctx);
    }

    /**
     * 丢弃的报文信息
     */
    private void handlerLoseMessage(int useHeadIndex, ByteBuf inMessage) {
        // Only bytes before the header are logged; removing them is done by the caller's
        // discardReadBytes.
        if (useHeadIndex > 0) {
            //说明前几个字节是不可用的舍弃的报文字节
            ByteBuf loseMessage = inMessage.copy(0, useHeadIndex);
            byte[] loseByte = new byte[loseMessage.readableBytes()];
            loseMessage.readBytes(loseByte);
            String loseInfo = DatatypeConverter.printHexBinary(loseByte);
            log.debug("舍弃的报文：" + loseInfo);
            ReferenceCountUtil.release(loseMessage);
        }
    }
}
