/*
 * Serves one accepted TCP connection for a file upload channel. When the connection becomes
 * active, it matches the socket's local IP, local port and remote IP against stored channels whose
 * upload object uses protocol E1. It closes the connection if there is no match, or if the same
 * object and remote IP already have a live connection recorded in FileConstant.channelIpPortMap.
 * After a match, the instance keeps the channel, the object and a per-object logger, and each read
 * is passed to the NM service for province E15 or to the standard service otherwise, with the
 * reply written back. Disconnect, exception and idle events clear the shared upload-count,
 * file-content and validate-message entries for that object; exception and idle also destroy the
 * server on the channel's local address and call startAllChannel.
 */
package com.evravex.ipfcst.fileupload.IEC102;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.entity.ChannelDisconLog;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.console.service.ChannelDisconLogService;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.fileupload.config.AppenderFactory;
import com.evravex.ipfcst.fileupload.service.E63.E63UploadFileService;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;
import com.evravex.ipfcst.fileupload.util.FileConstant;
import com.evravex.ipfcst.fileupload.util.FileMutableInteger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.net.InetSocketAddress;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ServerFor102TransitHandler extends ChannelInboundHandlerAdapter {
    private static final Logger log = LoggerFactory.getLogger(ServerFor102TransitHandler.class);

    /**
     * Every service below is fetched from the Spring application context when the handler is
     * constructed, so that context must already be set in SpringContextHolder at that moment.
     */
    @Autowired
    UploadFileChannelService uploadFileChannelService = SpringContextHolder.getApplicationContext().getBean(UploadFileChannelService.class);

    @Autowired
    ElectricFieldService electricFieldService = SpringContextHolder.getApplicationContext().getBean(ElectricFieldService.class);

    @Autowired
    UploadObjectService uploadObjectService = SpringContextHolder.getApplicationContext().getBean(UploadObjectService.class);

    @Autowired
    ServerFor102StandardService serverFor102StandardService = SpringContextHolder.getApplicationContext().getBean(ServerFor102StandardService.class);

    @Autowired
    ServerFor102NMService serverFor102NMService = SpringContextHolder.getApplicationContext().getBean(ServerFor102NMService.class);

    @Autowired
    ChannelDisconLogService channelDisconLogService = SpringContextHolder.getApplicationContext().getBean(ChannelDisconLogService.class);

    @Autowired
    AppenderFactory appenderFactory = SpringContextHolder.getApplicationContext().getBean(AppenderFactory.class);

    @Autowired
    E63UploadFileService e63UploadFileService = SpringContextHolder.getApplicationContext().getBean(E63UploadFileService.class);


    /**
     * Seconds value, used here only to fill the {} placeholder in the idle-timeout log lines.
     */
    private int readerIdleTime;
    ServerFor102TransitHandler(Integer readerIdleTime) {
        this.readerIdleTime = readerIdleTime;
    }


    /**
     * Per-connection state set only in channelActive; null means the connection was never matched,
     * which exceptionCaught and channelInactive check before touching shared maps.
     */
    private UploadFileChannel uploadFileChannel = null;

    private UploadObject uploadObject = null;

    /**
     * Logger obtained from AppenderFactory for the matched object's name, protocol message and
     * object number, so each upload object's traffic goes to its own log.
     */
    private ch.qos.logback.classic.Logger uploadLogger = null;

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        InetSocketAddress insocket = (InetSocketAddress) ctx.channel().remoteAddress();
        //客户端ip
        String remoteIP = insocket.getAddress().getHostAddress();
        //服务器ip
        InetSocketAddress localAddress = (InetSocketAddress) ctx.channel().localAddress();
        String localIp = localAddress.getAddress().getHostAddress();
        String localPort = String.valueOf(localAddress.getPort());

        //筛选E1协议的上报对象
        List<UploadObject> tempList = uploadObjectService.get();
        // Compares the protocol enum's toString with "E1", so only objects of that protocol can be
        // matched below.
        List<UploadObject> uploadObjectList = tempList.stream().filter(s ->
                s.getUploadProtocolEnum().toString().equals("E1")).collect(Collectors.toList());
        //查询通道

        List<UploadFileChannel> uploadFileChannelList = uploadFileChannelService.get();

        // The break leaves only the inner loop, so the outer loop keeps scanning and the last
        // matching channel in the list ends up held.
        for (UploadFileChannel u : uploadFileChannelList) {
            if (u.getLocalIp() != null && u.getLocalPort() != null && u.getLocalIp().equals(localIp) &&
                    u.getLocalPort().equals(localPort) &&
                    u.getRemoteIp().equals(remoteIP)) {
                for (UploadObject ub : uploadObjectList) {
                    if (ub.getId().equals(u.getUploadObjectId())) {
                        uploadFileChannel = u;
                        uploadObject = ub;
                        break;
                    }
                }
            }
        }
        // No channel or no E1 object matched: the connection is refused before any shared map is
        // touched.
        if (uploadObject == null) {
            log.info("远程" + remoteIP + "接入本机" + localIp + ":" + localPort + "未匹配到通道，关闭连接");
            ctx.close();
            return;
        }
        uploadLogger = appenderFactory.getLogger(uploadObject.getUploadObjectName(),uploadObject.getUploadProtocolEnum().getMessage(),uploadObject.getObjectNo());
        //写日志

        uploadLogger.info("远程" + remoteIP + "准备接入通道至本机的" + localIp + ":" + localPort);

        //验证ip和端口，保证只有一个连接
        if (FileConstant.channelIpPortMap.get(uploadObject.getId() + remoteIP) != null) {
            // Keys are object id concatenated with remote IP and values are the remote port of the
            // connection already being served, so a second socket from the same host to the same
            // object is closed here.
            uploadLogger.info(remoteIP + ":" + FileConstant.channelIpPortMap.get(uploadObject.getId() + remoteIP) + "已在交互，新连接" + remoteIP + ":" + insocket.getPort() + "不能再次连接");
            ctx.close();
        } else {
            uploadLogger.info(ctx.channel().remoteAddress() + "接入通道");
            // Status key is objectId + "-" + channelId; "1" marks connected and the close and idle
            // paths write "0".
            FileConstant.channelStatusMap.put(uploadObject.getId()+"-"+uploadFileChannel.getId(), "1");
            //加入存ip和端口的map
            FileConstant.channelIpPortMap.put(uploadObject.getId() + remoteIP, insocket.getPort());

            // Disconnect records are looked up by the channel id as a string, the same form
            // channelInactive stores.
            List<ChannelDisconLog> channelDisconLogList = channelDisconLogService.get(String.valueOf(uploadFileChannel.getId()));

            if (channelDisconLogList.size() > 0) {

                // Newest record first, so index 0 is the most recent disconnect.
                channelDisconLogList.sort(Comparator.comparing(AbstractBaseEntity::getCreateTime).reversed());
            }
            // Only an open record, one saved by channelInactive with no reconnect time yet, is
            // closed off; a record already reconnected is left as is.
            if (channelDisconLogList.size() > 0 && channelDisconLogList.get(0).getReconnectTime() == null) {
                //此次连接时间
                Long reconnectTime = new Date().getTime();
                ChannelDisconLog channelDisconLog = channelDisconLogList.get(0);
                //重连时间
                channelDisconLog.setReconnectTime(reconnectTime);
                //计算断开时间
                Long durationL = reconnectTime - channelDisconLog.getDisconnectTime();
                // For example, 150000 ms gives 150 s, which is at least 60, so the duration is
                // 150000 / 60000 = 2 分 (truncated); 45000 ms gives 45 秒.
                if (durationL / 1000 >= 60) {
                    channelDisconLog.setDuration(String.valueOf(durationL / 60000)+"分");
                } else {
                    channelDisconLog.setDuration(String.valueOf(durationL / 1000)+"秒");
                }
                channelDisconLogService.save(channelDisconLog);
            }
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        //channel有消息交互，将channel状态改为true
        InetSocketAddress localAddress = (InetSocketAddress) ctx.channel().localAddress();
        // Refreshes the status to "1" on every message so the channel counts as active while data
        // flows.
        FileConstant.channelStatusMap.put(uploadObject.getId()+"-"+uploadFileChannel.getId(),"1");
        ElectricField electricField = electricFieldService.get();
        // The field's province enum name selects the handler: "E15" goes to the NM service and
        // every other province to the standard service.
        String province = electricField.getProvinceEnum().name().toString();
        String receiveMessage = "";
        if ("E15".equals(province)) {
            receiveMessage = serverFor102NMService.handlerMessage(msg.toString(), uploadObject, uploadFileChannel, electricField, uploadLogger,ctx);
        } else {
            receiveMessage = serverFor102StandardService.handlerMessage(msg.toString(), uploadObject, uploadFileChannel, electricField, uploadLogger,ctx);
        }
        // Whatever string the chosen service returns is written and flushed back on the same
        // channel.
        ctx.channel().writeAndFlush(receiveMessage);
    }

    /**
     * 当抛出异常时
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // An exception on an unmatched connection only closes it, since there is no
        // object-specific state to clear.
        if (uploadObject == null) {
            log.error(ctx.channel().remoteAddress() + "发生异常", cause);
            ctx.close();
            return;
        }
        //删除upload计数
        Iterator<Map.Entry<String, FileMutableInteger>> countMap = FileConstant.uploadCountMap.entrySet().iterator();
        // Iterator.remove deletes entries during the walk without a
        // ConcurrentModificationException.
        while (countMap.hasNext()) {
            Map.Entry<String, FileMutableInteger> entry = countMap.next();
            String key = entry.getKey();
            // Keys are matched by the prefix objectNo + "@", so every entry for this upload
            // object is dropped, whichever connection created it.
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                countMap.remove();
            }
        }
        //删除file接收内容
        Iterator<Map.Entry<String, String>> contentMap = FileConstant.fileContentMap.entrySet().iterator();
        while (contentMap.hasNext()) {
            Map.Entry<String, String> entry = contentMap.next();
            String key = entry.getKey();
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                contentMap.remove();
            }
        }
        //删除设备消息结构
        FileConstant.validateMessage.remove(uploadFileChannel.getId() + "");

        // Logged to the object's own logger with the channel name, after the shared state is
        // cleared.
        uploadLogger.error(uploadFileChannel.getChannelName() + " " + ctx.channel().remoteAddress() + "发生异常", cause);

        //关闭并重新初始化
        FileConstant.nettyInstanceMap.get(uploadFileChannel.getLocalIp() + ":" + uploadFileChannel.getLocalPort()).destroy();
        // The server instance is keyed by the channel's local IP and port; it is destroyed and its
        // entry removed before startAllChannel runs.
        FileConstant.nettyInstanceMap.remove(uploadFileChannel.getLocalIp() + ":" + uploadFileChannel.getLocalPort());
        // Waits 2000 ms between destroying the server and restarting channels; the idle path in
        // userEventTriggered restarts with no pause.
        Thread.sleep(2000);
        uploadFileChannelService.startAllChannel();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        InetSocketAddress insocket = (InetSocketAddress) ctx.channel().remoteAddress();
        //客户端ip
        String remoteIP = insocket.getAddress().getHostAddress();
        Integer remotePort = insocket.getPort();

        // Cleanup runs only when the recorded port equals this socket's port, so a duplicate
        // refused in channelActive does not log a disconnect or clear state for the connection
        // that is still live.
        if (uploadObject != null && FileConstant.channelIpPortMap.get(uploadObject.getId() + remoteIP) != null && FileConstant.channelIpPortMap.get(uploadObject.getId() + remoteIP).intValue() == remotePort.intValue()) {
            uploadLogger.info(ctx.channel().remoteAddress() + "通道断开");
            //更新channel状态
            FileConstant.channelStatusMap.put(uploadObject.getId()+"-"+uploadFileChannel.getId(), "0");
            //添加断连记录
            ChannelDisconLog channelDisconLog = new ChannelDisconLog();
            channelDisconLog.setChannelId(String.valueOf(uploadFileChannel.getId()));
            channelDisconLog.setChannelName(uploadFileChannel.getChannelName());
            //断开时间
            channelDisconLog.setDisconnectTime(new Date().getTime());
            // Saved without a reconnect time; channelActive fills that in and computes the
            // duration on the next successful connection.
            channelDisconLogService.save(channelDisconLog);

            //删除upload计数
            Iterator<Map.Entry<String, FileMutableInteger>> countMap = FileConstant.uploadCountMap.entrySet().iterator();
            while (countMap.hasNext()) {
                Map.Entry<String, FileMutableInteger> entry = countMap.next();
                String key = entry.getKey();
                if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                    countMap.remove();
                }
            }
            //删除file接收内容
            Iterator<Map.Entry<String, String>> contentMap = FileConstant.fileContentMap.entrySet().iterator();
            while (contentMap.hasNext()) {
                Map.Entry<String, String> entry = contentMap.next();
                String key = entry.getKey();
                if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                    contentMap.remove();
                }
            }
            //删除设备消息结构
            FileConstant.validateMessage.remove(uploadFileChannel.getId() + "");


            //删除存ip和端口的map
            FileConstant.channelIpPortMap.remove(uploadObject.getId() + remoteIP);
        }
        // Passes the event on to the next handler in the pipeline after cleanup.
        super.channelInactive(ctx);
    }

    /**
     * Every user event reaching this handler is treated as the reader-idle timeout, because evt is
     * not inspected.
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        //更新channel状态
        FileConstant.channelStatusMap.put(uploadObject.getId()+"-"+uploadFileChannel.getId(), "0");

        //写日志
        uploadLogger.info(ctx.channel().remoteAddress() + " {}秒没有报文交互,关闭通道", readerIdleTime);

        //删除upload计数
        Iterator<Map.Entry<String, FileMutableInteger>> countMap = FileConstant.uploadCountMap.entrySet().iterator();
        while (countMap.hasNext()) {
            Map.Entry<String, FileMutableInteger> entry = countMap.next();
            String key = entry.getKey();
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                countMap.remove();
            }
        }
        //删除file接收内容
        Iterator<Map.Entry<String, String>> contentMap = FileConstant.fileContentMap.entrySet().iterator();
        while (contentMap.hasNext()) {
            Map.Entry<String, String> entry = contentMap.next();
            String key = entry.getKey();
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                contentMap.remove();
            }
        }
        //删除设备消息结构
        FileConstant.validateMessage.remove(uploadFileChannel.getId() + "");

        // Written to both the application log and the object's logger, with readerIdleTime filling
        // the placeholder.
        log.info(uploadFileChannel.getChannelName() + " " + ctx.channel().remoteAddress() + " {}秒没有报文交互,自动重启102服务端", readerIdleTime);
        uploadLogger.info(uploadFileChannel.getChannelName() + " " + ctx.channel().remoteAddress() + " {}秒没有报文交互,自动重启102服务端", readerIdleTime);



        //关闭并重新初始化
        FileConstant.nettyInstanceMap.get(uploadFileChannel.getLocalIp() + ":" + uploadFileChannel.getLocalPort()).destroy();
        // Unlike exceptionCaught, channels are restarted right after the old server is removed,
        // with no sleep.
        FileConstant.nettyInstanceMap.remove(uploadFileChannel.getLocalIp() + ":" + uploadFileChannel.getLocalPort());
        uploadFileChannelService.startAllChannel();
    }
}
