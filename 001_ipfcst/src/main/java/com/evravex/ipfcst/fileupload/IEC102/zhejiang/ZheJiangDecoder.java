/*
 * Reassembles IEC 102 frames from the raw bytes of one channel and passes each complete frame on
 * to the next inbound handler as an upper-case hex string. Every read is appended to a buffer that
 * is kept between reads. The buffer is then scanned for the next 0x10 or 0x68 start byte.
 * handlerMessage10 handles a fixed 6-byte frame and handlerMessage68 a variable-length one. Each
 * of them cuts out a complete frame and drops the bytes up to its end. handlerRemoved releases the
 * buffer when the handler leaves the pipeline.
 */
package com.evravex.ipfcst.fileupload.IEC102.zhejiang;

import ch.qos.logback.classic.Logger;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.fileupload.config.AppenderFactory;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;
import com.evravex.ipfcst.fileupload.util.ByteUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.ReferenceCountUtil;

import javax.xml.bind.DatatypeConverter;

import org.springframework.beans.factory.annotation.Autowired;

public class ZheJiangDecoder extends SimpleChannelInboundHandler {

  private Logger log;

  ZheJiangDecoder(Logger log) {
    this.log = log;
  }

  /**
   * 初始化
   */
  ByteBuf tempMessage = Unpooled.buffer();

  @Autowired
  AppenderFactory appenderFactory = SpringContextHolder.getApplicationContext()
      .getBean(AppenderFactory.class);

  @Autowired
  UploadObjectService uploadObjectService = SpringContextHolder.getApplicationContext()
      .getBean(UploadObjectService.class);

  @Autowired
  UploadFileChannelService uploadFileChannelService = SpringContextHolder.getApplicationContext()
      .getBean(UploadFileChannelService.class);


  @Override
  protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
    ByteBuf msgCopy = (ByteBuf) msg;
    int inSize = msgCopy.readableBytes();

    if (inSize > 0) {

      // SimpleChannelInboundHandler releases msg after channelRead0 returns, so the bytes are
      // copied into a buffer this handler owns, either as a fresh copy or by appending.
      if (tempMessage.readableBytes() == 0) {
        ReferenceCountUtil.release(tempMessage);
        tempMessage = msgCopy.copy(0, inSize);
      } else {
        tempMessage.writeBytes(msgCopy);
      }

      if (log.isDebugEnabled()) {
        if (tempMessage.readableBytes() > 0) {
          byte[] tempByte = new byte[tempMessage.readableBytes()];
          tempMessage.readBytes(tempByte);
        }
      }


      // Moves the reader index back to its marked position so the scan below sees every buffered
      // byte.
      tempMessage.resetReaderIndex();

      // Six bytes is the size of the shortest frame, the 0x10 frame, so nothing is tried below
      // that.
      if (tempMessage.readableBytes() >= 6) {
        int i = 0;
        // i is the search start. It moves past a start byte whose frame is not complete yet, and
        // the loop ends once no 0x10 or 0x68 is found from i onward.
        while (true) {
          String message = "";
          int s10 = tempMessage.indexOf(i, tempMessage.readableBytes(), (byte) 0x10);
          int s68 = tempMessage.indexOf(i, tempMessage.readableBytes(), (byte) 0x68);
          if (s10 != -1 || s68 != -1) {
            // Whichever start byte comes first decides which frame parser runs. For example, with
            // 0x68 at index 1 and 0x10 at index 4, the 0x68 parser runs.
            if ((s10 > -1 && s68 > -1 && s10 < s68) || (s10 > -1 && s68 == -1)) {
              //10指令
              message = handlerMessage10(s10, tempMessage);

              if ("".equals(message)) {
                i = s10 + 1;
              }

            } else if ((s10 > -1 && s68 > -1 && s68 < s10) || (s68 > -1 && s10 == -1)) {
              //68指令

              message = handlerMessage68(s68, tempMessage);

              if ("".equals(message)) {
                i = s68 + 1;
              }

            }

            // A found frame has been cut from the front of the buffer, so the scan starts again at
            // index 0 and the hex string goes to the next handler.
            if (!"".equals(message)) {
              i = 0;
              ctx.fireChannelRead(message);
            }
          } else {
            break;
          }
        }
      }

      // When more than 1024 unparsed bytes build up, the whole buffer is dropped and replaced by
      // an empty one.
      if(tempMessage.readableBytes()>1024){
        byte [] clearByte =new byte[tempMessage.readableBytes()];
        tempMessage.readBytes(clearByte);
        DatatypeConverter.printHexBinary(clearByte);
        ReferenceCountUtil.release(tempMessage);
        tempMessage = Unpooled.buffer();
      }

      tempMessage.resetReaderIndex();

    }

  }

  @Override
  public void handlerRemoved(ChannelHandlerContext ctx) throws Exception {
    // Releases the reassembly buffer, which this handler owns, when it is removed from the
    // pipeline.
    ReferenceCountUtil.release(tempMessage);
    super.handlerRemoved(ctx);
  }

  /**
   * 控制码为10的报文处理
   *
   * @param s10
   * @param inMessage
   * @return
   */
  private String handlerMessage10(int s10, ByteBuf inMessage) {
    //报文实际长度
    int inMessageLength = inMessage.readableBytes();
    String message = "";
    // A 0x10 frame is six bytes ending in 0x16. For example, with s10 = 2 the buffer needs at
    // least 8 bytes and 0x16 at index 7, and bytes 2 to 7 become the message.
    if (s10 + 5 < inMessageLength) {
      byte e16 = inMessage.getByte(s10 + 5);
      if (e16 == 0x16) {
        ByteBuf gd10 = inMessage.copy(s10, 0 + 6);
        byte[] kdst = new byte[gd10.readableBytes()];
        gd10.readBytes(kdst);
        message = DatatypeConverter.printHexBinary(kdst);
        handlerLoseMessage(s10, inMessage);
        // Drops the leading bytes and the frame itself, compacting the buffer so the next frame
        // starts at index 0.
        inMessage.readerIndex(s10 + 6);
        inMessage.discardReadBytes();
        ReferenceCountUtil.release(gd10);
      }
    }

    return message;
  }

  /**
   * 控制码为68的报文处理
   *
   * @param s68
   * @param inMessage
   * @return
   */
  private String handlerMessage68(int s68, ByteBuf inMessage) {
    //报文实际长度
    int inMessageLength = inMessage.readableBytes();
    String message = "";
    int second68 = inMessage.indexOf(s68 + 3, inMessageLength, (byte) 0x68);
    // The second 0x68 must sit exactly three bytes after the first. In between are two length
    // bytes, which are passed through ByteUtil.bytesFlipping and parsed as hex into L.
    if (second68 == s68 + 3) {
      //报文总长度
      ByteBuf b = inMessage.copy(s68 + 1, 2);
      byte[] dst = new byte[b.readableBytes()];
      b.readBytes(dst);
      String messageLength = DatatypeConverter.printHexBinary(ByteUtil.bytesFlipping(dst));
      int tempLength = ByteUtil.hexToDec(messageLength);
      // Index of the closing 0x16. For example, with s68 = 0 and L = 11, second68 = 3 and end16 =
      // 16, so at least 17 bytes are needed, and the copy takes 4 + 11 + 2 = 17 bytes.
      int end16 = second68 + tempLength + 2;
      if (inMessageLength - 1 >= end16
          && inMessage.indexOf(end16, end16 + 1, (byte) 0x16) > -1) {
        ByteBuf kb = inMessage.copy(s68, 4 + tempLength + 2);
        byte[] kdst = new byte[kb.readableBytes()];
        kb.readBytes(kdst);
        message = DatatypeConverter.printHexBinary(kdst);
        handlerLoseMessage(s68, inMessage);
        inMessage.readerIndex(end16 + 1);
        inMessage.discardReadBytes();
        ReferenceCountUtil.release(kb);
      }
      ReferenceCountUtil.release(b);
    }
    return message;
  }


  /**
   * 处理丢失报文
   */
  private void handlerLoseMessage(int useHeadIndex, ByteBuf inMessage) {
    // Runs only when bytes come before the frame start, that is, when there are bytes that belong
    // to no frame.
    if (useHeadIndex > 0) {
      ByteBuf loseMessage = inMessage.copy(0, useHeadIndex);
      byte[] loseByte = new byte[loseMessage.readableBytes()];
      loseMessage.readBytes(loseByte);
      DatatypeConverter.printHexBinary(loseByte);
      ReferenceCountUtil.release(loseMessage);
    }
  }


}
