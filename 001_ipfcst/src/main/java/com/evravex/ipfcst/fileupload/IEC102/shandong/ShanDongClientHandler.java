/*
 * Handles one client-side connection: when the channel becomes active it picks the first channel
 * configuration whose remote IP matches the peer and whose upload user name is non-empty, resolves
 * the linked upload object, marks the pair as connected, clears that object's download containers,
 * closes the latest open disconnect record and starts a background thread that sends a fixed
 * request string every few minutes. Each inbound message is converted with toString, passed to
 * ShanDongHandlerService, and its returned string is written back. When the channel goes inactive
 * it records a disconnect, stops the thread, marks the pair as "0" and schedules client.start() 60
 * seconds later. channelRead and exceptionCaught read uploadObject and uploadFileChannel, which
 * only channelActive assigns.
 */
package com.evravex.ipfcst.fileupload.IEC102.shandong;

import ch.qos.logback.classic.Logger;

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
import com.evravex.ipfcst.fileupload.util.FileMutableInteger;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.EventLoop;

import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * @Description 客户端处理类的实现
 */
public class ShanDongClientHandler extends ChannelInboundHandlerAdapter {
    /**
     * Each service is fetched from the Spring application context in a field initializer, so the
     * context must already be available when this handler is constructed with new.
     */
    @Autowired
    UploadFileChannelService uploadFileChannelService = SpringContextHolder.getApplicationContext().getBean(UploadFileChannelService.class);//通道配置
    @Autowired
    ElectricFieldService electricFieldService = SpringContextHolder.getApplicationContext().getBean(ElectricFieldService.class);//电厂参数
    @Autowired
    UploadObjectService uploadObjectService = SpringContextHolder.getApplicationContext().getBean(UploadObjectService.class);//上传对象
    @Autowired
    ShanDongHandlerService shanDongHandlerService = SpringContextHolder.getApplicationContext().getBean(ShanDongHandlerService.class);
    @Autowired
    ChannelDisconLogService channelDisconLogService = SpringContextHolder.getApplicationContext().getBean(ChannelDisconLogService.class);

    /**
     * Both remain null if channelActive finds no matching configuration or upload object.
     */
    private UploadFileChannel uploadFileChannel = null;
    private UploadObject uploadObject = null;

    private ShanDongClient client;
    private Logger log;

    /**
     * Non-null only after channelActive fully resolves the configuration and upload object;
     * channelInactive uses this to decide whether to write a disconnect record.
     */
    ShanDongClientTask task = null;

    public ShanDongClientHandler(ShanDongClient client, Logger log) {
        this.client = client;
        this.log = log;
    }

    //从服务端收到新的数据时，这个方法会在收到消息时被调用
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // The status key is "<uploadObjectId>-<channelId>"; "1" is written here and in
        // channelActive, and "0" is written in channelInactive.
        FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "1");
        String receiveMessage = shanDongHandlerService.handlerMessage(msg.toString(), uploadObject, uploadFileChannel, log, ctx);
        //返回客户端消息
        ctx.channel().writeAndFlush(receiveMessage);
    }

    //通道连接就绪时会调用这个方法
    public void channelActive(ChannelHandlerContext ctx) {
        InetSocketAddress insocket = (InetSocketAddress) ctx.channel().remoteAddress();
        String remoteIP = insocket.getAddress().getHostAddress();
        String remotePort = String.valueOf(insocket.getPort());
        // The first matching configuration wins, so when several share an IP the list order
        // returned by the service decides which one is used.
        List<UploadFileChannel> uploadFileChannelList = uploadFileChannelService.get();
        for (UploadFileChannel u : uploadFileChannelList) {
            if (u.getRemoteIp().equals(remoteIP) && u.getUploadUserName() != null && !"".equals(u.getUploadUserName())) {
                uploadFileChannel = u;
                break;
            }
        }
        if (uploadFileChannel == null) {
            log.error("未找到与地址匹配的通道配置：" + remoteIP);
            return;
        }
        //通过uploadFileChannel对象的uploadObjectId与uploadObjectId字段比对，获取对应的uploadObject对象
        List<UploadObject> uploadObjectList = uploadObjectService.get();
        // If ids are duplicated, the merge function keeps the first object and drops the later
        // ones.
        Map<Integer, UploadObject> uploadObjectMap = uploadObjectList.stream().collect(Collectors.toMap(UploadObject::getId, a -> a, (k1, k2) -> k1));
        uploadObject = uploadObjectMap.get(uploadFileChannel.getUploadObjectId());
        if (uploadObject == null) {
            log.error("未找到通道对应的上传对象：" + uploadFileChannel.getUploadObjectId());
            return;
        }

        FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "1");
        //连接就绪后清空本对象的日志下载容器
        FileConstant.downLoadFileContentMap.keySet().removeIf(key -> key.startsWith(uploadObject.getObjectNo() + "@"));
        FileConstant.fileContentByIdxMap.keySet().removeIf(key -> key.startsWith(uploadObject.getObjectNo() + "@"));
        //断连记录
        List<ChannelDisconLog> channelDisconLogList = channelDisconLogService.get(String.valueOf(uploadFileChannel.getId()));
        if (channelDisconLogList.size() > 0) {
            // Sorting newest-first by create time lets the next check look only at the most recent
            // record for this channel.
            channelDisconLogList.sort(Comparator.comparing(AbstractBaseEntity::getCreateTime).reversed());
        }
        // Only a latest record with no reconnect time is treated as an open outage; older records
        // are never changed.
        if (channelDisconLogList.size() > 0 && channelDisconLogList.get(0).getReconnectTime() == null) {
            Long reconnectTime = new Date().getTime();
            ChannelDisconLog channelDisconLog = channelDisconLogList.get(0);
            channelDisconLog.setReconnectTime(reconnectTime);
            Long durationL = reconnectTime - channelDisconLog.getDisconnectTime();
            // Integer division truncates the result: 125000 ms gives 125 s, which is at least 60,
            // so the stored value is "2分"; 45000 ms gives "45秒".
            if (durationL / 1000 >= 60) {
                channelDisconLog.setDuration(String.valueOf(durationL / (60 * 1000)) + "分");
            } else {
                channelDisconLog.setDuration(String.valueOf(durationL / 1000) + "秒");
            }
            channelDisconLogService.save(channelDisconLog);
        }
        //客户端检查发电计划
        task = new ShanDongClientTask(ctx);
        // A new thread is created on every activation; channelInactive stops the previous one
        // through task.closed().
        task.start();
    }

    //触发用户事件（如读空闲）时主动发送心跳报文给服务端
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        log.info("3秒没有收到调度报文,主动发起心跳");
        // This fires for any user event, not only idle events, and writes a fixed string each
        // time.
        ctx.channel().writeAndFlush("6800000000FF0000");
    }

    //连接发生异常
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        log.error("客户端发生异常：", cause);
        //异常断开时清空计数器
        Iterator<Map.Entry<String, FileMutableInteger>> countMap = FileConstant.sdUploadCountMap.entrySet().iterator();
        while (countMap.hasNext()) {
            Map.Entry<String, FileMutableInteger> entry = countMap.next();
            String key = entry.getKey();
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                countMap.remove();
            }
        }
        //异常断开时清空日志下载容器
        Iterator<Map.Entry<String, String>> downLoadFileContentMap = FileConstant.downLoadFileContentMap.entrySet().iterator();
        while (downLoadFileContentMap.hasNext()) {
            Map.Entry<String, String> entry = downLoadFileContentMap.next();
            String key = entry.getKey();
            if (key.startsWith(uploadObject.getObjectNo() + "@")) {
                downLoadFileContentMap.remove();
            }
        }
        // Closing the channel leads to channelInactive, which schedules the reconnect.
        ctx.close();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        this.log.info("服务端断开了" + ctx.channel().remoteAddress());
        //断连记录
        if (task != null) {
            ChannelDisconLog channelDisconLog = new ChannelDisconLog();
            channelDisconLog.setChannelId(String.valueOf(uploadFileChannel.getId()));
            channelDisconLog.setChannelName(uploadFileChannel.getChannelName());
            channelDisconLog.setDisconnectTime(new Date().getTime());
            channelDisconLogService.save(channelDisconLog);
            //断开连接时关闭子线程
            task.closed();
        }
        if (uploadObject != null && uploadFileChannel != null) {
            FileConstant.channelStatusMap.put(uploadObject.getId() + "-" + uploadFileChannel.getId(), "0");
        }
        //使用客户端EventLoop定义定时重连任务
        EventLoop eventLoop = ctx.channel().eventLoop();
        // The reconnect runs once on this channel's event loop; an exception from client.start()
        // is only logged, and no further retry is scheduled from here.
        eventLoop.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    client.start();
                } catch (Exception e) {
                    log.error("服务端断开后,客户端重连异常：", e);
                }
            }
        }, 60, TimeUnit.SECONDS);
        super.channelInactive(ctx);
    }

    /**
     * Sends the fixed request until closed() is called; only closed() writes to the volatile flag,
     * and it is read across threads.
     */
    class ShanDongClientTask extends Thread {
        private volatile boolean closed = false;

        ChannelHandlerContext ctx;

        ShanDongClientTask(ChannelHandlerContext ctx) {
            this.ctx = ctx;
        }

        @Override
        public void run() {
            while (!closed && !this.isInterrupted()) {
                String planMessage = "";//发电计划召唤报文
                Calendar ca = Calendar.getInstance();
                try {
                    // When closed() interrupts the thread, the catch clears the interrupt status,
                    // so the check below depends on the closed flag.
                    Thread.sleep(1000 * 60 * 5);//休眠5分钟
                } catch (InterruptedException e) {
                    log.info("通道中断,客户端不发送下载发电计划的请求报文！");
                }
                // The minute is read from the Calendar created before the sleep. If the loop
                // starts at 10:05, it sleeps until about 10:10, adds one more minute because 5 % 5
                // == 0, and sends at about 10:11.
                int min = ca.get(Calendar.MINUTE);
                if (min % 5 == 0) {
                    try {
                        Thread.sleep(1000 * 60 * 1);//分钟数为5的倍数时,再休眠1分钟
                    } catch (InterruptedException e) {
                    }
                }
                // This re-check stops a send after the connection has closed during either sleep.
                if (!closed && !this.isInterrupted()) {
                    planMessage = "6891000000B4010015000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
                    log.info("发送报文{}",planMessage);
                    ctx.writeAndFlush(planMessage);
                }

            }
        }

        /**
         * 关闭该线程
         */
        public void closed() {
            // The flag is set before interrupting, so the woken thread already sees closed == true
            // when it checks.
            closed = true;
            this.interrupt();
        }
    }

}
