/*
 * Runs the server side of one upload channel and handles its connect, read, error and disconnect
 * events. On connect it finds the channel config whose local IP and port match the accepted
 * socket, resolves the channel's upload object, marks the channel up and clears that object's
 * download buffers. It then closes out the latest open disconnect log and starts a thread that
 * sends a fixed request about once a minute. Each received message goes to ShanDongHandlerService,
 * and its reply is written back. On disconnect it stops the thread, marks the channel down and
 * saves a new disconnect log, which the next connect completes.
 */
package com.evravex.ipfcst.fileupload.IEC102.shandong;

import cn.hutool.core.util.RuntimeUtil;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.entity.ChannelDisconLog;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.console.service.ChannelDisconLogService;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;
import com.evravex.ipfcst.fileupload.util.FileConstant;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@SuppressWarnings("ALL")
public class ShanDongServerHandler extends ChannelInboundHandlerAdapter {

    /**
     * The initializer fetches the bean from the Spring application context while the handler is
     * being constructed. The other service fields are filled the same way.
     */
    @Autowired
    UploadFileChannelService uploadFileChannelService = SpringContextHolder.getApplicationContext().getBean(UploadFileChannelService.class);

    @Autowired
    ElectricFieldService electricFieldService = SpringContextHolder.getApplicationContext().getBean(ElectricFieldService.class);

    @Autowired
    UploadObjectService uploadObjectService = SpringContextHolder.getApplicationContext().getBean(UploadObjectService.class);

    @Autowired
    ShanDongHandlerService shanDongHandlerService = SpringContextHolder.getApplicationContext().getBean(ShanDongHandlerService.class);

    @Autowired
    ChannelDisconLogService channelDisconLogService = SpringContextHolder.getApplicationContext().getBean(ChannelDisconLogService.class);

    /**
     * This logger is set by the constructor and is also used by the inner task thread.
     */
    private Logger log;

    ShanDongServerHandler(Logger log){
        this.log=log;
    }
    /**
     * 当前通道实例
     */
    private UploadFileChannel uploadFileChannel = null;

    /**
     * 对象实例（通道的隶属者）
     */
    private UploadObject uploadObject = null;


    /**
     * It is created and started in channelActive and stopped in channelInactive. It stays null if
     * activation fails before the task is created.
     */
    ShanDongServerTask task = null;

    /**
     *  给中继发送发电计划下载发电报文（每分钟一次）
     */
    class ShanDongServerTask extends Thread {
        /**
         * The event-loop thread writes this flag through closed() and the task thread reads it;
         * volatile makes that write visible to the task.
         */
        private volatile boolean closed = false;

        ChannelHandlerContext ctx;

        ShanDongServerTask(ChannelHandlerContext ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            // Each pass reads the clock first and then sleeps 60 s. If the minute it read is a
            // multiple of 5, it sleeps another 60 s before sending. For example, a pass that
            // starts at 10:05 sends two minutes later, and one that starts at 10:07 sends one
            // minute later.
            while (!closed && !isInterrupted()) {
                Calendar ca = Calendar.getInstance();
                try {
                    // Catching InterruptedException clears the thread's interrupt status, so
                    // isInterrupted() is false afterwards. The closed flag is what stops the send
                    // and the loop.
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    log.info("通道中断,服务端不发送下载发电计划的请求报文！");
                }
                //整五分钟时额外等待一分钟
                if (ca.get(Calendar.MINUTE) % 5== 0){
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                    }
                }
                // An interrupt during either sleep comes from closed(), which has already set the
                // flag, so this check skips the final write.
                if (!closed && !isInterrupted()) {
                    // The request is a constant sent unchanged on every pass. Writing a String
                    // needs an encoder in this channel's pipeline that accepts String.
                    String planMessage = "6891000000B4010015000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
                    log.info("发送报文{}",planMessage);
                    // The write is called from the task thread; Netty hands it to the channel's
                    // event loop to run.
                    ctx.writeAndFlush(planMessage);
                }
            }
        }

        /**
         * The flag is set before the interrupt, so a thread woken from sleep already sees closed
         * as true.
         */
        public void closed() {
            closed = true;
            interrupt();
        }
    }

    /**
     * 第一次激活Socket通道时触发本函数（连接）
     */
    @Override
    public void channelActive(final ChannelHandlerContext ctx) throws Exception{
        log.info(ctx.channel().remoteAddress()+"接入通道");
        // The config is matched by the local listening address and port, so each configured
        // channel needs its own local IP and port pair.
        InetSocketAddress localsocket = (InetSocketAddress) ctx.channel().localAddress();
        String localIp = localsocket.getAddress().getHostAddress();
        String localPort = String.valueOf(localsocket.getPort());

        InetSocketAddress insocket = (InetSocketAddress) ctx.channel().remoteAddress();

        //得到上传通道配置
        List<UploadFileChannel> uploadFileChannelList = uploadFileChannelService.get();
        List<UploadFileChannel> filterUploadFileChannelList = uploadFileChannelList.stream().filter(s -> localIp.equals(s.getLocalIp()) && localPort.equals(s.getLocalPort())).collect(Collectors.toList());
        // The first match is used. If no config matches, get(0) throws IndexOutOfBoundsException
        // and the rest of activation, including starting the task, does not run.
        uploadFileChannel = filterUploadFileChannelList.get(0);

        //得到对象配置
        List<UploadObject> uploadObjectList = uploadObjectService.get();
        // The merge function keeps the first object when two share an id. Without it, toMap would
        // throw IllegalStateException on the duplicate key.
        Map<Integer, UploadObject> uploadObjectMap = uploadObjectList.stream().collect(Collectors.toMap(UploadObject::getId, uploadObject -> uploadObject, (k1, k2) -> k1));
        uploadObject = uploadObjectMap.get(uploadFileChannel.getUploadObjectId());

        // The status key is "<objectId>-<channelId>", for example "3-7" for object 3 and channel
        // 7. "1" means connected and channelInactive writes "0".
        FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "1");

        // These maps are static and shared by all channels, so only this object's buffers (keys
        // "<objectNo>@...") are cleared.
        FileConstant.downLoadFileContentMap.keySet().removeIf(key -> key.startsWith(uploadObject.getObjectNo() + "@"));
        FileConstant.fileContentByIdxMap.keySet().removeIf(key -> key.startsWith(uploadObject.getObjectNo() + "@"));

        // Logs are looked up by the channel id as a string, in the same form channelInactive
        // stores.
        List<ChannelDisconLog> channelDisconLogList =  channelDisconLogService.get(String.valueOf(uploadFileChannel.getId()));
        if(channelDisconLogList.size()>0){
            //设置重连时间
            channelDisconLogList.sort(Comparator.comparing(AbstractBaseEntity::getCreateTime).reversed());
        }
        // The reconnect time is filled only when the newest log has none, so a log already closed
        // out is never overwritten.
        if(channelDisconLogList.size()>0 && channelDisconLogList.get(0).getReconnectTime()==null){
            Long reconnectTime = new Date().getTime();
            ChannelDisconLog channelDisconLog = channelDisconLogList.get(0);
            channelDisconLog.setReconnectTime(reconnectTime);

            //设置重连持续时间
            Long durationL  = reconnectTime - channelDisconLog.getDisconnectTime();
            // Times are in epoch milliseconds. A gap of 60 s or more is stored in whole minutes
            // and a shorter gap in seconds. For example, 150000 ms is 150 s, which becomes "2分"
            // because the leftover 30 s is truncated, and 45000 ms becomes "45秒".
            if((durationL/(1000))>=60){
                channelDisconLog.setDuration(String.valueOf(durationL/(1000*60))+"分");
            }else {
                channelDisconLog.setDuration(String.valueOf(durationL/1000)+"秒");
            }
            channelDisconLogService.save(channelDisconLog);
        }

        /*每分钟下发发电计划查询*/
        task = new ShanDongServerTask(ctx);
        // Each active connection gets its own sender thread.
        task.start();
    }

    /**
     *客户端主动发来数据时,自动触发本函数
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

        // The status is set to "1" again on every message, so it reads as connected while data
        // flows.
        FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "1");

        // The message arrives as its toString() text together with the config resolved in
        // channelActive. The reply is written back as returned.
        String receiveMessage = shanDongHandlerService.handlerMessage(msg.toString(), uploadObject, uploadFileChannel,log,ctx);

        ctx.channel().writeAndFlush(receiveMessage);
    }

    /**
     *异常触发以下函数
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause)throws Exception {
        // The error is only logged and the channel stays open.
        log.error("102上报异常",cause);
    }

    /**
     *断线触发以下函数
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        log.info("服务端断开了" + ctx.channel().remoteAddress());

        //linux检测网络是否畅通
        final String remoteIp = uploadFileChannel.getRemoteIp();
        // "ping <ip> -c 4" is Linux syntax and blocks until the four requests finish. Running it
        // in its own thread keeps it off the event loop.
        new Thread(() -> {
            String pingResult = RuntimeUtil.execForStr("ping " + remoteIp + " -c 4");
            log.info("ping远程IP结果:" + pingResult);
        }).start();

        if (task != null) {
            // The null check covers an activation that failed before the task was created.
            task.closed();
        }

        FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "0");

        //创建操作记录（开始中断时间）
        ChannelDisconLog channelDisconLog = new ChannelDisconLog();
        channelDisconLog.setChannelId(String.valueOf(uploadFileChannel.getId()));
        channelDisconLog.setChannelName(uploadFileChannel.getChannelName());
        // The reconnect time is left null, which is the condition channelActive checks to complete
        // this log.
        channelDisconLog.setDisconnectTime(new Date().getTime());
        //落库
        channelDisconLogService.save(channelDisconLog);

        // The event is passed on to the next handler in the pipeline.
        super.channelInactive(ctx);

    }


}
