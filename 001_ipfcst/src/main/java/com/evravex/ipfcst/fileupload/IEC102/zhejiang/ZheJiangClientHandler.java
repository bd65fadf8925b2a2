/*
 * Handles the events of the client side of one upload channel. On connect it finds the config
 * whose remote IP and port match the socket and resolves its upload object. It then marks the
 * channel up and sends the login message that ZheJiangHandlerService builds, if that message is
 * not empty. Each received message goes to the same service along with the current ElectricField,
 * and the reply is written back. On error the channel is closed, and on disconnect a reconnect is
 * scheduled. Both paths drop the object's upload counters and file content.
 */
package com.evravex.ipfcst.fileupload.IEC102.zhejiang;

import ch.qos.logback.classic.Logger;

import cn.hutool.core.util.RuntimeUtil;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.console.service.ChannelDisconLogService;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;
import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.evravex.ipfcst.fileupload.util.FileMutableInteger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

public class ZheJiangClientHandler extends ChannelInboundHandlerAdapter {

    /**
     * The bean is fetched from the Spring application context when the handler is constructed,
     * like the other service fields.
     */
    @Autowired
    UploadFileChannelService uploadFileChannelService = SpringContextHolder.getApplicationContext().getBean(UploadFileChannelService.class);

    @Autowired
    ElectricFieldService electricFieldService = SpringContextHolder.getApplicationContext().getBean(ElectricFieldService.class);

    @Autowired
    UploadObjectService uploadObjectService = SpringContextHolder.getApplicationContext().getBean(UploadObjectService.class);

    @Autowired
    ZheJiangHandlerService zheJiangHandlerService = SpringContextHolder.getApplicationContext().getBean(ZheJiangHandlerService.class);

    @Autowired
    ChannelDisconLogService channelDisconLogService = SpringContextHolder.getApplicationContext().getBean(ChannelDisconLogService.class);

    /**
     * These fields are set in channelActive and read by every other callback, so those callbacks
     * depend on activation having succeeded.
     */
    private UploadFileChannel uploadFileChannel = null;

    private UploadObject uploadObject = null;

    /**
     * channelInactive compares this client with the registered instance by reference and uses it
     * to reconnect.
     */
    private ZheJiangClient client;

    private Logger log;

    public ZheJiangClientHandler(ZheJiangClient client, Logger log) {
        this.client = client;
        this.log = log;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg){
        // The ElectricField is fetched again on every message and passed to the service with the
        // message text.
        ElectricField electricField = electricFieldService.get();
        String returnMessage = zheJiangHandlerService.handlerMessage(msg.toString(), uploadObject, uploadFileChannel,electricField,log,ctx);
        ctx.channel().writeAndFlush(returnMessage);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx){
        InetSocketAddress insocket = (InetSocketAddress) ctx.channel().remoteAddress();
        String remoteIP = insocket.getAddress().getHostAddress();
        String remotePort = String.valueOf(insocket.getPort());

        //得到上传通道配置
        List<UploadFileChannel> uploadFileChannelList = uploadFileChannelService.get();
        // Because this side opens the connection, the config is matched on the remote end.
        // getHostAddress gives a numeric IP, so the configured remote IP has to be numeric to
        // match. If nothing matches, get(0) throws IndexOutOfBoundsException.
        List<UploadFileChannel> filterUploadFileChannelList = uploadFileChannelList.stream().filter(s -> remoteIP.equals(s.getRemoteIp()) && remotePort.equals(s.getRemotePort())).collect(Collectors.toList());
        uploadFileChannel = filterUploadFileChannelList.get(0);

        //得到对象配置
        List<UploadObject> uploadObjectList = uploadObjectService.get();
        // Keeping the first object on duplicate ids stops toMap from throwing
        // IllegalStateException.
        Map<Integer, UploadObject> uploadObjectMap = uploadObjectList.stream().collect(Collectors.toMap(UploadObject::getId, uploadObject -> uploadObject, (k1, k2) -> k1));
        uploadObject = uploadObjectMap.get(uploadFileChannel.getUploadObjectId());
        // The key is "<objectId>-<channelId>", and "1" marks the channel up.
        FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "1");

        ElectricField electricField = electricFieldService.get();
        // The text "connect" is passed in place of a received message to ask the service for the
        // login message.
        String returnMessage = zheJiangHandlerService.handlerMessage("connect", uploadObject, uploadFileChannel,electricField,log,ctx);

        // An empty reply means nothing is sent at connect time.
        if(!"".equals(returnMessage)) {
            // 向服务端发送登陆报文
            ctx.channel().writeAndFlush(returnMessage);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause){
        log.error("客户端发生异常：",cause);

        // Closing leads to channelInactive, which shows the channel down and schedules the
        // reconnect.
        ctx.close();

        // This drops the upload counters and file content of this object. A key matches if it
        // begins with the object number followed by "@".
        Iterator<Map.Entry<String, FileMutableInteger>> countMap = FileConstant.uploadCountMap.entrySet().iterator();
        // Entries are deleted through Iterator.remove while iterating. Removing them through the
        // map inside the loop would throw ConcurrentModificationException on a non-concurrent map.
        // The "@" stops prefixes from overlapping: for object number "A1", "A1@x" is removed and
        // "A10@x" is kept.
        while (countMap.hasNext()) {
            Map.Entry<String, FileMutableInteger> entry = countMap.next();
            String key = entry.getKey();
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                countMap.remove();
            }
        }

        // The same prefix rule is applied to the buffered file content.
        Iterator<Map.Entry<String, String>> contentMap = FileConstant.fileContentMap.entrySet().iterator();
        while (contentMap.hasNext()) {
            Map.Entry<String, String> entry = contentMap.next();
            String key = entry.getKey();
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                contentMap.remove();
            }
        }

    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        log.info("服务端断开：" + ctx.channel().remoteAddress());

        // Unless a channel save has replaced this client, the channel shows down and the client
        // connects again 60 s later on this channel's event loop, as the ShanDong client does; a
        // failed connect destroys the client.
        if (FileConstant.nettyInstanceMap.get(uploadFileChannel.getId() + "") == client) {
            FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "0");
            // The reconnect runs on this channel's event loop, which belongs to the client's
            // worker group, so it runs only while that group is still up.
            ctx.channel().eventLoop().schedule(client::start, 60, TimeUnit.SECONDS);
        }

        //linux检测网络是否畅通
        String pingResult = RuntimeUtil.execForStr("ping " + uploadFileChannel.getRemoteIp() + " -c 4");
        log.info("ping远程IP结果:" + pingResult);

        // After an exception, exceptionCaught has already run this cleanup, so this pass finds
        // nothing left to remove.
        Iterator<Map.Entry<String, FileMutableInteger>> countMap = FileConstant.uploadCountMap.entrySet().iterator();
        while (countMap.hasNext()) {
            Map.Entry<String, FileMutableInteger> entry = countMap.next();
            String key = entry.getKey();
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                countMap.remove();
            }
        }

        Iterator<Map.Entry<String, String>> contentMap = FileConstant.fileContentMap.entrySet().iterator();
        while (contentMap.hasNext()) {
            Map.Entry<String, String> entry = contentMap.next();
            String key = entry.getKey();
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                contentMap.remove();
            }
        }

    }
}
