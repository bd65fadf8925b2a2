/*
 * Startup runner that Spring Boot calls once the context is up. It starts the configured protocol
 * tunnels, builds a data packer for each equipment that has gather points, rebuilds file-parse
 * points, and then registers recurring jobs. Packers go into the singleton DataPackerContainer,
 * and calculators go into ProtocolDataContainer. The jobs are registered last, after those
 * containers have been filled. One job computes equipment statistics, others push the data pool
 * and tunnel status to websocket destinations, and one writes the data pool to realTimeData.log
 * through write2File.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.data.abst.equipmentinfo.AbstractEquipmentInfo;
import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.TunnelType;
import com.evravex.ipfcst.common.data.entity.AGC_AVCStatusData;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.dataexchange.container.DataPackerContainer;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.container.ProtocolTunnelContainer;
import com.evravex.ipfcst.dataexchange.container.RecurringTaskContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.WeatherStationStatusDataFilter;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.TheoreticalPowerByHubSpeedCalculateFactory;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml.EquipmentDataPacker;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml.EquipmentDataPackerWithReverseInjection;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml.PowerStationDataPacker;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.EquipmentInfoService;
import com.evravex.ipfcst.dataexchange.tunnelworker.workassist.TunnelBuilder;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Component;

/**
 * 加载项目时执行此类
 */
@Component
public class RunAfterStarted implements ApplicationRunner {
    private static final Logger log = LoggerFactory.getLogger(RunAfterStarted.class);

    private final TunnelInfoService tunnelInfoService;
    /**
     * Holds the gather data point service, from which buildAllDataPacker loads each equipment's
     * points.
     */
    private final ProtocolGatherDataPointService protocolDataPointService;

    private final SimpMessagingTemplate simpMessagingTemplate;

    private final EquipmentInfoService equipmentInfoService;
    private final ElectricFieldService electricFieldService;
    private final SysParameterService sysParameterService;

    /**
     * Receives the weather station gather points in buildAllDataPacker.
     */
    private final WeatherStationStatusDataFilter weatherStationStatusDataFilter;

    private final PowerStationDataPacker powerStationDataPacker;
    private final FileParseTunnelService fileParseTunnelService;
    private final EquipmentStatisticalDataCalculatorService equipmentStatisticalDataCalculatorService;

    public RunAfterStarted(TunnelInfoService tunnelInfoService,
                           ProtocolGatherDataPointService protocolDataPointService,
                           EquipmentAttributeService equipmentAttributeService,
                           SimpMessagingTemplate simpMessagingTemplate,
                           EquipmentInfoService equipmentInfoService,
                           ElectricFieldService electricFieldService, SysParameterService sysParameterService, WeatherStationStatusDataFilter weatherStationStatusDataFilter, PowerStationDataPacker powerStationDataPacker, FileParseTunnelService fileParseTunnelService, EquipmentStatisticalDataCalculatorService equipmentStatisticalDataCalculatorService) {
        this.tunnelInfoService = tunnelInfoService;
        this.protocolDataPointService = protocolDataPointService;
        this.simpMessagingTemplate = simpMessagingTemplate;
        this.equipmentInfoService = equipmentInfoService;
        this.electricFieldService = electricFieldService;
        this.sysParameterService = sysParameterService;
        this.weatherStationStatusDataFilter = weatherStationStatusDataFilter;
        this.powerStationDataPacker = powerStationDataPacker;
        this.fileParseTunnelService = fileParseTunnelService;
        this.equipmentStatisticalDataCalculatorService = equipmentStatisticalDataCalculatorService;
    }


    /**
     * Creates the directory chain if it is missing. An IOException from createNewFile is only
     * printed, but opening the stream below still throws FileNotFoundException if the file cannot
     * be opened.
     */
    public static void write2File(String path, String fileName, String context) throws IOException {
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(path + "/" + fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // PrintStream(File) truncates the file, so each call leaves only the latest content,
        // written in the platform default charset. Write errors after this point are not thrown,
        // because PrintStream records them in its error flag.
        PrintStream realTimeData = new PrintStream(file);
        realTimeData.print(context);
        realTimeData.flush();
        realTimeData.close();
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // Runs once after startup, in this order on one thread. An exception escaping
        // buildAllDataPacker or reBuildPoints skips the steps after it, including the statistics
        // task and the websocket push.
        buildAllTunnel();
        buildAllDataPacker();
        fileParseTunnelService.reBuildPoints();
        buildAllStatisticalDataCalculator();
        addPushSocketTask();
    }

    private void buildAllStatisticalDataCalculator() {
        // The lambda returns null because the container's task type must return a value.
        RecurringTaskContainer.getInstance().addRecurringTask(60,"计算设备状态数据的统计数据",()->{
            equipmentStatisticalDataCalculatorService.updateAndSaveData();
            return null;
        });
    }

    private void buildAllTunnel() {
        log.info("开始创建协议通道");
        List<BaseTunnelInfo> tunnels = tunnelInfoService.getAllTunnel();
        for (BaseTunnelInfo tunnel : tunnels) {
            // Only enabled tunnels are started in this loop, and FILEPARSE tunnels are skipped.
            if (tunnel.getIsEnable() && !TunnelType.FILEPARSE.equals(tunnel.getTunnelType())) {
                // Each tunnel starts inside its own try, so a failure is logged and the loop moves
                // on to the next tunnel.
                try {
                    TunnelBuilder.buildTunnel(tunnel)
                            .startTunnel();
                    // Waits 3000 ms after each successful start, so five started tunnels delay the
                    // packer step by at least 15 s; a failed start skips the wait.
                    Thread.sleep(3000);//错开启动时间
                } catch (Exception e) {
                    log.error("创建通道{}时发生异常", tunnel.getTunnelName(), e);
                }
            }
        }
    }


    private void buildAllDataPacker() {
        log.info("开始创建数据包装类");
        List<AbstractEquipmentInfo> abstractEquipmentInfos = equipmentInfoService.getAllEquipmentInfo();
        for (AbstractEquipmentInfo abstractEquipmentInfo : abstractEquipmentInfos) {
            // Equipment is skipped only when its interval is exactly 0 and its type code is below
            // 8. Interval 0 with code 3 is skipped, while interval 0 with code 9, or a null
            // interval, is still built.
            if (abstractEquipmentInfo.getInterval() == null || abstractEquipmentInfo.getInterval() != 0 || abstractEquipmentInfo.getEquipmentType().getCode() >= 8) {
                List<ProtocolGatherDataPoint> dataPoints = protocolDataPointService.getByEquipmentId(abstractEquipmentInfo.getId(), abstractEquipmentInfo.getEquipmentType());
                // Equipment with no gather points gets neither a packer nor calculators.
                if (dataPoints.size() > 0) {
                    EquipmentDataPacker dataPacker;
                    switch (abstractEquipmentInfo.getEquipmentType()) {
                        case INVERTER:
                            dataPacker = new EquipmentDataPacker<>(new InverterStatusData(), dataPoints);
                            break;
                        case WINDTURBINE:
                            dataPacker = new EquipmentDataPacker<>(new WindTurbineStatusData(), dataPoints);
                            // Wind turbines are also registered with the theoretical-power
                            // factory; if the info object is not a WindTurbineInfo, the cast
                            // throws ClassCastException and the exception leaves run.
                            TheoreticalPowerByHubSpeedCalculateFactory.getInstance().addWindTurbine((WindTurbineInfo) abstractEquipmentInfo);
                            break;
                        case AGC_AVC:
                            dataPacker = new EquipmentDataPacker<>(new AGC_AVCStatusData(), dataPoints);
                            break;
                        case WINDTOWER:
                            String bindTunnel = ((WindTowerInfo) abstractEquipmentInfo).getBindTunnel();
                            // When system parameter qzsyycqx is "1" (the call passes "0" as
                            // default), the reverse-injection packer is used whatever bindTunnel
                            // holds, even an empty value. Otherwise it is used only for a
                            // non-empty bindTunnel, and a null or empty one gets a plain packer.
                            if("1".equals(sysParameterService.getSysParameter("qzsyycqx","0"))) {
                                dataPacker = new EquipmentDataPackerWithReverseInjection<>(new WindTowerStatusData(), bindTunnel, dataPoints);
                            } else {
                                if (StringUtils.isEmpty(bindTunnel)) {
                                    dataPacker = new EquipmentDataPacker<>(new WindTowerStatusData(), dataPoints);
                                } else {
                                    dataPacker = new EquipmentDataPackerWithReverseInjection<>(new WindTowerStatusData(), bindTunnel, dataPoints);
                                }
                            }
                            break;
                        case WEATHERSTATION:
                            String bindTunnel1 =  ((WeatherStationInfo) abstractEquipmentInfo).getBindTunnel();
                            if("1".equals(sysParameterService.getSysParameter("qzsyycqx","0"))) {
                                log.info("根据系统参数强制使用预测气象数据代替环境数据");
                                dataPacker = new EquipmentDataPackerWithReverseInjection<>(new WeatherStationStatusData(), bindTunnel1, dataPoints);
                            } else {
                                if (StringUtils.isEmpty(bindTunnel1)) {
                                    dataPacker = new EquipmentDataPacker<>(new WeatherStationStatusData(), dataPoints);
                                } else {
                                    dataPacker = new EquipmentDataPackerWithReverseInjection<>(new WeatherStationStatusData(), bindTunnel1, dataPoints);
                                }
                            }
                            // Weather station points also go to the status-data filter, whichever
                            // packer was chosen.
                            weatherStationStatusDataFilter.addFilters(dataPoints);
                            break;
                        default:
                            // Any other equipment type gets no packer: its GENERATE-sourced points
                            // are registered as calculators, and continue skips the interval and
                            // registration steps below.
                            for (ProtocolGatherDataPoint p : dataPoints) {
                                if (DataSourceEnum.GENERATE == p.getDataSource()) {
                                    ProtocolDataContainer.getInstance().addCalculator(p);
                                }
                            }
                            continue;
                    }
                    // Only intervals above 2 replace the packer's own interval: 5 becomes
                    // setInterval(5), while 1, 2 or null keep the default.
                    if (abstractEquipmentInfo.getInterval() != null && abstractEquipmentInfo.getInterval() > 2) {
                        dataPacker.setInterval(abstractEquipmentInfo.getInterval());
                    }
                    // The registry key is the type message, a dash and the id, for example
                    // "<message>-12".
                    DataPackerContainer.getInstance().addPacker(abstractEquipmentInfo.getEquipmentType().getMessage() + "-" + abstractEquipmentInfo.getId(), dataPacker);
                }
            }
        }
        // The power station packer is registered after all equipment, under the bare POWERSTATION
        // message, even when no equipment packer was built; its init() runs here once.
        DataPackerContainer.getInstance().addPacker(EquipmentTypeEnum.POWERSTATION.getMessage(), powerStationDataPacker.init());
    }


    /**
     * Registers three recurring jobs, each with 30 as its first argument. Each job reads the
     * singleton containers when it runs, so it sends whatever the tunnels and packers have filled
     * in by then.
     */
    public void addPushSocketTask() {
        RecurringTaskContainer.getInstance().addRecurringTask(30, "向websocket推送数据池内容", () -> {
            String s = ProtocolDataContainer.getInstance().toString();
            // Sends the data pool's toString text to the STOMP destination /data/gatherData for
            // subscribed clients.
            simpMessagingTemplate.convertAndSend("/data/gatherData", s);
            return null;
        });
        RecurringTaskContainer.getInstance().addRecurringTask(30, "写入实时数据文件", () -> {
            // The lambda may throw write2File's IOException because the task type's method
            // declares a checked exception; each run overwrites realTimeData.log with the latest
            // formatted snapshot.
            write2File(FileUtil.getLogsPath(), "realTimeData.log", ProtocolDataContainer.getInstance().toStringFormatted());
            return null;
        });
        RecurringTaskContainer.getInstance().addRecurringTask(30, "向websocket推送通道状态情况", () -> {
            String s = ProtocolTunnelContainer.getInstance().toString();
            // Tunnel status text goes to /tunnel/tunnelStatus in the same way.
            simpMessagingTemplate.convertAndSend("/tunnel/tunnelStatus", s);
            return null;
        });
    }
}
