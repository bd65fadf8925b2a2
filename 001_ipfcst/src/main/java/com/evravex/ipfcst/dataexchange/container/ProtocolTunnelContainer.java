/*
 * Keeps one shared registry of running protocol tunnels, keyed by tunnel id, along with the
 * recurring jobs that drive them. addUpdateDateTask registers a periodic gather or send job with
 * RecurringTaskContainer at the tunnel's refresh interval. addSaveSendDataTask adds a 60-second
 * job that stores a SendLog for sending tunnels. The Callables those calls return are kept in
 * tasks and sendTasks, so removeTunnel and stopUpdateTask can unregister them by tunnel id.
 * getStatus4Display, toString and toStringFormatted only read the registry, while
 * CheckTunnelStatusTask compares it with the stored tunnel configuration to start tunnels that are
 * missing and restart ones that are unusable.
 */
package com.evravex.ipfcst.dataexchange.container;

import cn.hutool.core.date.DateTime;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.SendLog;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.service.SendLogService;
import com.evravex.ipfcst.dataexchange.service.TunnelInfoService;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;
import com.evravex.ipfcst.dataexchange.tunnelworker.gathers.DataGatherInterface;
import com.evravex.ipfcst.dataexchange.tunnelworker.senders.DataSenderInterface;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.TunnelBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocolTunnelContainer {
    private ProtocolTunnelContainer() {
    }

    /**
     * 内部类来实现延迟加载
     */
    private static class LazyHolder {
        /**
         * JVM class initialization creates this instance once, on the first getInstance call,
         * because that is the first use of LazyHolder.
         */
        private static final ProtocolTunnelContainer INSTANCE = new ProtocolTunnelContainer();
    }

    /**
     * 获取单例对象调用这个方法
     * @return
     */
    public static final ProtocolTunnelContainer getInstance() {
        return LazyHolder.INSTANCE;
    }

    private static final Logger log = LoggerFactory.getLogger(ProtocolTunnelContainer.class);
    //通道
    private Map<String, BaseProtocolTunnel> tunnels = new ConcurrentHashMap();
    //刷新任务
    private Map<String,Callable> tasks = new ConcurrentHashMap<>();
    /**
     * Holds the Callables of the 60-second send-log jobs, keyed by tunnel id and kept apart from
     * tasks, so one tunnel can have an update job and a send-log job at the same time.
     */
    private Map<String,Callable> sendTasks = new ConcurrentHashMap<>();

    //根据通道id获取当前工作的通道对象
    public BaseProtocolTunnel getTunnel(String tunnelId){
        // Returns null for an unknown id, and CheckTunnelStatusTask treats that null as a tunnel
        // that is not running and must be built.
        if(tunnels.containsKey(tunnelId)){
            return tunnels.get(tunnelId);
        }
        return null;
    }

    /**
     * 获取前端大屏用的状态
     * @return
     */
    public Map<String,Map<String,String>> getStatus4Display(){
        // Disabled tunnels are skipped. Flow "in" tunnels other than FILEPARSE go to
        // dataexchangeMap and flow "out" tunnels go to callBackMap, and any other flow appears in
        // neither. Each value is "1" when the status is in the running-properly list and "0"
        // otherwise.
        Map<String,String> dataexchangeMap = new HashMap<>();
        Map<String,String> callBackMap = new HashMap<>();
        List<TunnelStatus> properlyStatus = TunnelStatus.getRunningProperlyStatus();
        for(BaseProtocolTunnel tunnel : tunnels.values()){
            if(!tunnel.getTunnelInfo().getIsEnable()){
                continue;
            }
            if(tunnel.getTunnelType().getFlow()=="in"&&!TunnelType.FILEPARSE.equals(tunnel.getTunnelType())){
                dataexchangeMap.put(tunnel.getTunnelId(), properlyStatus.contains(tunnel.getTunnelStatus())?"1":"0");
            }else if(tunnel.getTunnelType().getFlow()=="out"){
                callBackMap.put(tunnel.getTunnelId(), properlyStatus.contains(tunnel.getTunnelStatus())?"1":"0");
            }
        }
        Map<String,Map<String,String>> map = new HashMap<>();
        map.put("dataexchangeMap",dataexchangeMap);
        map.put("callBackMap",callBackMap);
        return map;
    }

    //将一个工作的通道对象放入管理容器
    public BaseProtocolTunnel addTunnel(BaseProtocolTunnel tunnel){
        // A tunnel already registered under the same id is replaced, and this call leaves its
        // recurring jobs registered.
        tunnels.put(tunnel.getTunnelId(),tunnel);
        return tunnel;
    }

    //移除一个通道
    public void removeTunnel(String tunnelId){
        tunnels.remove(tunnelId);
        // The tunnel's jobs are unregistered too, so periodic rounds stop calling a tunnel that is
        // no longer in the registry.
        stopUpdateTask(tunnelId);
    }

    /**
     * Unregisters both the update job and the send-log job of the tunnel, and does nothing for an
     * id with neither.
     */
    public void stopUpdateTask(String tunnelId) {
        if(tasks.containsKey(tunnelId)){
            RecurringTaskContainer.getInstance().removeTask(tasks.get(tunnelId));
            tasks.remove(tunnelId);
        }
        if(sendTasks.containsKey(tunnelId)){
            RecurringTaskContainer.getInstance().removeTask(sendTasks.get(tunnelId));
            sendTasks.remove(tunnelId);
        }
    }

    public void addUpdateDateTask(BaseProtocolTunnel baseProtocolTunnel) {
        // The previous job for this id is unregistered first, so calling this again replaces the
        // job instead of running two; the map entry is overwritten below.
        if(tasks.containsKey(baseProtocolTunnel.getTunnelId())){
            RecurringTaskContainer.getInstance().removeTask(tasks.get(baseProtocolTunnel.getTunnelId()));
        }
        Callable callable = null;
        // DataGatherInterface is tested first, so a tunnel that implements both interfaces gets
        // only the gather job.
        if(baseProtocolTunnel instanceof DataGatherInterface){
            callable = RecurringTaskContainer.getInstance().addRecurringTask(baseProtocolTunnel.getTunnelInfo().getRefreshInterval(),"采集通道数据更新任务"+baseProtocolTunnel.getTunnelInfo().getTunnelName(), ()->{
                // The job works only while the status is in ABLE_STATUS; otherwise it logs and
                // skips that round and checks again on the next interval.
                if(TunnelStatus.ABLE_STATUS.contains(baseProtocolTunnel.getTunnelStatus())){
                    ((DataGatherInterface)baseProtocolTunnel).getDataFromProtocol();
                }else{
                    log.warn("{}通道处于断开状态,{}，不能执行采集数据操作",baseProtocolTunnel.getTunnelInfo().getTunnelName(),baseProtocolTunnel.getTunnelStatus().getCnDescribe());
                }
                return null;
            });
        }else if(baseProtocolTunnel instanceof DataSenderInterface){
            callable = RecurringTaskContainer.getInstance().addRecurringTask(baseProtocolTunnel.getTunnelInfo().getRefreshInterval(),"转发通道数据更新任务"+baseProtocolTunnel.getTunnelInfo().getTunnelName(), ()->{
                if(TunnelStatus.ABLE_STATUS.contains(baseProtocolTunnel.getTunnelStatus())){
                    ((DataSenderInterface)baseProtocolTunnel).updateData2Protocol();
                }else{
                    baseProtocolTunnel.getLog().info("{}通道监听串口或网口未成功或监听的网口未有客户端连接,{}",baseProtocolTunnel.getTunnelInfo().getTunnelName(),baseProtocolTunnel.getTunnelStatus().getCnDescribe());
                }
                return null;
            });
        }
        // A tunnel that implements neither interface leaves callable null, and
        // ConcurrentHashMap.put throws NullPointerException on a null value, so callers must pass
        // a gatherer or a sender.
        tasks.put(baseProtocolTunnel.getTunnelId(),callable);
    }

    public void addSaveSendDataTask(BaseProtocolTunnel baseProtocolTunnel) {
        // Tunnels that do not send are ignored without any log.
        if(baseProtocolTunnel instanceof DataSenderInterface){
            if(sendTasks.containsKey(baseProtocolTunnel.getTunnelId())){
                RecurringTaskContainer.getInstance().removeTask(sendTasks.get(baseProtocolTunnel.getTunnelId()));
            }
            // Every 60 seconds a SendLog row is saved whatever the status: a usable tunnel stores
            // getDataBeingSent with "通道正常", and any other tunnel stores only "通道异常".
            Callable callable = RecurringTaskContainer.getInstance().addRecurringTask(60,"转发通道数据存储任务"+baseProtocolTunnel.getTunnelInfo().getTunnelName(), ()->{
                SendLog sendLog = new SendLog();
                sendLog.setTunnelId(baseProtocolTunnel.getTunnelId());
                sendLog.setTunnelName(baseProtocolTunnel.getTunnelInfo().getTunnelName());
                sendLog.setCreateTime(DateTime.now().toJdkDate());
                if(TunnelStatus.ABLE_STATUS.contains(baseProtocolTunnel.getTunnelStatus())){
                    sendLog.setSendLog(((DataSenderInterface)baseProtocolTunnel).getDataBeingSent());
                    sendLog.setStatus("通道正常");
                }else{
                    sendLog.setStatus("通道异常");
                    baseProtocolTunnel.getLog().info("{}通道监听串口或网口未成功或监听的网口未有客户端连接,{}",baseProtocolTunnel.getTunnelInfo().getTunnelName(),baseProtocolTunnel.getTunnelStatus().getCnDescribe());
                }
                // The container is created by its own holder and not by Spring, so the service is
                // fetched from the Spring context on each run.
                SpringContextHolder.getBean(SendLogService.class).save(sendLog);
                return null;
            });
            sendTasks.put(baseProtocolTunnel.getTunnelId(),callable);
        }
    }

    @Override
    public String toString()    {
        // Builds a JSON object that maps each tunnel id to that tunnel's getJSONObj output.
        Map<String,JSONObject> str = new HashMap<>();
        tunnels.forEach((k,v)->{
            str.put(k,v.getJSONObj());
        });
        return JSON.toJSONString(str);
    }

    public String toStringFormatted() {
        StringBuffer stringBuffer = new StringBuffer();
        String splitLine="|\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014|\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014|\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014|\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014|\n";
        stringBuffer.append(splitLine);
        stringBuffer.append("|              通道id              |       通道类型      |        通道状态      |         通道名        |\n");
        stringBuffer.append(splitLine);
        for(BaseProtocolTunnel t : tunnels.values()){
            stringBuffer.append("|");
            // StringUtils.center pads each cell to the widths 34, 20, 21 and 20 that the header
            // uses; a longer value comes back unpadded and widens its row.
            stringBuffer.append(StringUtils.center(t.getTunnelInfo().getId(),34));
            stringBuffer.append("|");
            stringBuffer.append(StringUtils.center(t.getTunnelInfo().getTunnelType().toString(),20));
            stringBuffer.append("|");
            stringBuffer.append(StringUtils.center(t.getTunnelStatus().toString(),21));
            stringBuffer.append("|");
            stringBuffer.append(StringUtils.center(t.getTunnelInfo().getTunnelName(),20));
            stringBuffer.append("|");
            stringBuffer.append("\n");
            stringBuffer.append(splitLine);
        }
        return stringBuffer.toString();
    }

    /**
     * 异常检查任务，观察当前工作着的通道，做一些巡检操作
     */
    class CheckTunnelStatusTask implements Callable {
        @Override
        public Object call() throws Exception {
            // Reads every stored tunnel configuration and skips disabled ones. An enabled tunnel
            // missing from the registry is built and started, and a registered tunnel in an
            // unusable status is restarted.
            log.info("开始对所有的通道状态进行巡检");
            List<BaseTunnelInfo> storedTunnels = SpringContextHolder.getBean(TunnelInfoService.class).getAllTunnel();
            for(BaseTunnelInfo tInfo : storedTunnels){
                if(!tInfo.getIsEnable()){
                    continue;
                }
                BaseProtocolTunnel t = getTunnel(tInfo.getId());
                if(t == null){
                    try {
                        TunnelBuilder.buildTunnel(tInfo).startTunnel();
                    } catch (DataExchangeException e) {
                        log.error("通道{}开启时发生异常",tInfo.getTunnelName(),e);
                    }
                }else{
                    TunnelStatus tunnelStatus = t.getTunnelStatus();
                    // A restart happens when the status is outside ABLE_STATUS, with one
                    // exception: an "out" tunnel in LOSECONN is left alone. An "in" tunnel in
                    // LOSECONN is restarted unless LOSECONN is in ABLE_STATUS.
                    if(!TunnelStatus.ABLE_STATUS.contains(tunnelStatus) && !(tunnelStatus == TunnelStatus.LOSECONN&&"out".equals(t.getTunnelType().getFlow()))){
                        //如果本该开启的通道处于不可用的状态，那么就尝试重启一下
                        //如果是上前端当前使用的通道不可用了，需要将容器中的旧通道关闭，然后重新建立开启新通道
                        log.warn("发现本该开启的通道:{} 处在未开启成功的状态,重启该通道",tInfo.getTunnelName());
                        try {
                            // If stopping fails, the error is logged and the rebuild still goes
                            // ahead.
                            t.tunnelStop();
                        } catch (DataExchangeException e) {
                            log.error("通道{}关闭时发生异常",t.getTunnelInfo().getTunnelName(),e);
                        }
                        // Reloads the stored configuration into the same tunnel object and
                        // rebuilds it before the delayed start.
                        t.refreshTunnelInfo(tInfo).buildTunnel();
                        BaseProtocolTunnel finalT = t;
                        // The start runs 10 seconds later on a one-shot scheduler. shutdown right
                        // after scheduling still lets that delayed task run, because by default
                        // ScheduledThreadPoolExecutor runs existing delayed tasks after shutdown,
                        // and then its thread ends.
                        ScheduledExecutorService restartExecutor = Executors.newSingleThreadScheduledExecutor();
                        restartExecutor.schedule(() ->{
                            try {
                                finalT.startTunnel();
                            } catch (DataExchangeException e) {
                                log.error("通道{}开启时发生异常",finalT.getTunnelInfo().getTunnelName(),e);
                            }
                        }, 10, TimeUnit.SECONDS);
                        restartExecutor.shutdown();
                    }
                }
            }
            return null;
    }}
}
