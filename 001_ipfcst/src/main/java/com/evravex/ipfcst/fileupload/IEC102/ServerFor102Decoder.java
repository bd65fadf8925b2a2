/*
 * Reassembles frames from raw TCP bytes and passes each complete frame downstream as an uppercase
 * hex string. A read is accepted only when its remote IP, local IP and local port match a
 * configured channel bound to an upload object with protocol E1. Accepted bytes are appended as
 * hex tokens to a buffer kept across reads, and fixed and variable-length frames are cut from it
 * in a loop. Incomplete tails stay buffered for the next read.
 */
package com.evravex.ipfcst.fileupload.IEC102;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.fileupload.config.AppenderFactory;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;
import com.evravex.ipfcst.fileupload.util.ByteUtil;
import com.evravex.ipfcst.fileupload.util.IEC102Uitl;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 解码  转化成string 交给下个处理器处理
 */
public class ServerFor102Decoder extends SimpleChannelInboundHandler {
	private static final Logger log = LoggerFactory.getLogger(ServerFor102Decoder.class);

	/**
	 * Holds tokens from IEC102Uitl.stingToList across reads on this handler instance.
	 */
	List<String> messageList = new ArrayList<>();

	// 这里这样防止被初始化两次
	@Autowired
	AppenderFactory appenderFactory = SpringContextHolder.getApplicationContext().getBean(AppenderFactory.class);

	/**
	 * These services are taken from the Spring context when the handler object is created.
	 */
	@Autowired
	UploadObjectService uploadObjectService = SpringContextHolder.getApplicationContext().getBean(UploadObjectService.class);

	@Autowired
	UploadFileChannelService uploadFileChannelService = SpringContextHolder.getApplicationContext().getBean(UploadFileChannelService.class);

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
		InetSocketAddress insocket = (InetSocketAddress) ctx.channel().remoteAddress();
		String remoteIP = insocket.getAddress().getHostAddress();// 远程IP

		InetSocketAddress localAddress = (InetSocketAddress) ctx.channel().localAddress();
		String localIp = localAddress.getAddress().getHostAddress();
		String localPort = String.valueOf(localAddress.getPort());

		// All channels are loaded on every read; if no channel has this remote IP, the bytes are
		// dropped unlogged.
		List<UploadFileChannel> uploadFileChannelList= uploadFileChannelService.get();
		List<UploadFileChannel> uploadFileChannels=uploadFileChannelList.stream().filter(s->s.getRemoteIp().equals(remoteIP)).collect(Collectors.toList());
		if(uploadFileChannels.isEmpty()){
			log.error("远端IP:"+remoteIP+ "在通道中不存在,不接收对方内容！");
			return;
		}
		List<UploadObject> tempList=uploadObjectService.get();
		List<UploadObject> uploadObjectList=tempList.stream().filter(s->s.getUploadProtocolEnum().toString().equals("E1")).collect(Collectors.toList());
		UploadObject uploadObject= null;
		// The inner break ends only the object search, so when several channels match, the last
		// one with an E1 object wins.
		for(UploadFileChannel u : uploadFileChannelList){
			if(u.getLocalIp() != null && u.getLocalPort() != null && u.getLocalIp().equals(localIp)
					&& u.getLocalPort().equals(localPort) && u.getRemoteIp().equals(remoteIP)) {
				for(UploadObject ub : uploadObjectList){
					if(ub.getId().equals(u.getUploadObjectId())) {

						uploadObject=ub;
						break;
					}
				}
			}
		}


		if(uploadObject == null){
			log.error("远端IP:"+remoteIP+ "未找到对应的E1上传对象,不接收对方内容！");
			return;
		}
		ch.qos.logback.classic.Logger uploadLogger = appenderFactory.getLogger(uploadObject.getUploadObjectName(), uploadObject.getUploadProtocolEnum().getMessage() ,uploadObject.getObjectNo());
		try {
			ByteBuf buf = (ByteBuf) msg;
			String receiveStr = ByteBufUtil.hexDump(buf).toUpperCase();
			uploadLogger.info("本次接收报文:" + receiveStr);

			List<String> receivesList = IEC102Uitl.stingToList(receiveStr);
			// 收到的报文可能粘包，先追加到缓存中
			messageList.addAll(receivesList);
			// 判断剩余报文是否可用，可用的话，就切分消息发送
			if (messageList.size() >= 6) {
				// At least six tokens are needed before any scan; above 300 the whole buffer,
				// including any partial frame, is discarded.
				if (messageList.size() > 300) {
					uploadLogger.info("没用字符串报文超过300个舍弃掉：" + messageList.toString());
					messageList.clear();
					return;
				}
				int zb = 0;
				while (true) {
					String nextMessage = "";
					int k = 0;
					for (; k < messageList.size(); k++) {
						// 10开头、16结尾的6字节固定长度帧
						if ("10".equals(messageList.get(k)) && (k + 5 < messageList.size())
								&& messageList.get(k + 5).equals("16")) {
							// Cutting at (k+6)*2 characters assumes two-character tokens, and also
							// discards any tokens before k.
							List<String> newList = messageList.subList(k, k + 6);
							nextMessage = String.join("", newList);
							String tempStr = String.join("", messageList)
									.substring((k + 6) * 2);
							messageList.clear();
							messageList = IEC102Uitl.stingToList(tempStr);
							break;
						// 68 L L 68 开头、16结尾的可变长度帧
						} else if ("68".equals(messageList.get(k)) && (k + 3 < messageList.size())
								&& messageList.get(k + 3).equals("68")) {
							// The byte at k+2 is placed first, so 68 05 00 68 passes 0005 to
							// hexToDec.
							int tempLength = ByteUtil
									.hexToDec(messageList.get(k + 2) + messageList.get(k + 1));
							// With k = 0 and length 5, end16 is 10: header at 0 to 3, payload at 4
							// to 8, one byte at 9, marker at 10.
							int end16 = k + 3 + tempLength + 2;
							// This break leaves nextMessage empty, which also ends the while loop
							// and keeps the buffer as it is.
							if (end16 >= messageList.size()) {
								// The frame is not complete yet, so scanning stops until more
								// bytes arrive.
								break;
							}
							if (messageList.get(end16).equals("16")) {
								List<String> newList = messageList.subList(k, end16 + 1);
								nextMessage = String.join("", newList);
								String tempStr = String.join("", messageList)
										.substring((end16 + 1) * 2);
								messageList.clear();
								messageList = IEC102Uitl.stingToList(tempStr);
								break;
							}
						}
					}
					if (!"".equals(nextMessage)) {
						// zb is 1 only for the second frame of one read, so only that frame gets
						// this log line.
						if(zb==1) {
							uploadLogger.info("获取到粘包帧：" + nextMessage);
						}
						zb+=1;
						// The ByteBuf is released by SimpleChannelInboundHandler after this method
						// returns.
						ctx.fireChannelRead(nextMessage);
					}
					else {
						break;
					}

				}
			}
		}catch (Exception e) {
			uploadLogger.error("解码失败",e);
		}

	}

}
