/*
 * Builds the data behind the home dashboard: channel and tunnel status, today's upload rates with
 * the files still missing, recent readings from weather stations or wind towers, and today's
 * forecast against measured power at 15-minute slots. Most methods read JPA repositories for
 * configuration and history, and several also call the console application over HTTP at the
 * configured console URL, either to read live state or to pass on a change. The station record
 * from the base service decides whether weather stations or wind towers are used, and which
 * province-specific upload rule bean computes the expected file names. The two upload-rate methods
 * share getRate and the private query specification. The other public methods do not depend on
 * each other, and no state is kept between calls beyond the injected beans.
 */
package com.evravex.ipfcst.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.BaseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.ChannelAlarmInfo;
import com.evravex.ipfcst.common.data.entity.ChannelDisconLog;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.FileAnalysisRecord;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermOneHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermOneHis;
import com.evravex.ipfcst.common.data.entity.PowerLimitPlanSign;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusDataOne;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.Quartz;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.FileParseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.Gather104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherCdtRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuWithTcpServerTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusTcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.Sender104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderCdtRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusTcpTunnelInfo;
import com.evravex.ipfcst.common.data.repository.ChannelAlarmInfoRepository;
import com.evravex.ipfcst.common.data.repository.ChannelDisconLogRepository;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;
import com.evravex.ipfcst.common.data.repository.FileAnalysisRecordRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermOneHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermOneHisRepository;
import com.evravex.ipfcst.common.data.repository.PowerLimitPlanSignRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataOneRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.QuartzRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileChannelRepository;
import com.evravex.ipfcst.common.data.repository.UploadFileLogRepository;
import com.evravex.ipfcst.common.data.repository.UploadObjectRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.common.data.service.uploadfilerule.IUploadFileRuleService;
import com.evravex.ipfcst.dto.ChannelStatusDto;
import com.evravex.ipfcst.dto.DashboardEquipmentDto;
import com.evravex.ipfcst.dto.TimeAndDataDto;
import com.evravex.ipfcst.dto.UploadRateDto;
import com.evravex.ipfcst.repository.FileParseTunnelInfoRepository;
import com.evravex.ipfcst.repository.Gather104TcpTunnelRepository;
import com.evravex.ipfcst.repository.GatherCdtRtuTunnelRepository;
import com.evravex.ipfcst.repository.GatherModbusRtuTunnelRepository;
import com.evravex.ipfcst.repository.GatherModbusRtuWithTcpServerTunnelRepository;
import com.evravex.ipfcst.repository.GatherModbusTcpTunnelRepository;
import com.evravex.ipfcst.repository.ProtocolGatherDataPointRepository;
import com.evravex.ipfcst.repository.Sender104TcpTunnelRepository;
import com.evravex.ipfcst.repository.SenderCdtRtuTunnelRepository;
import com.evravex.ipfcst.repository.SenderModbusRtuTunnelRepository;
import com.evravex.ipfcst.repository.SenderModbusTcpTunnelRepository;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.time.DateFormatUtils;
import org.quartz.CronExpression;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Example;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean. It inherits getElectricField, getSysParameter and saveSysAlarm from
 * BaseService, and the methods below use them for the station record, for parameters with
 * defaults, and for system alarms when a parameter cannot be read.
 */
@Slf4j
@Service
public class DashboardService extends BaseService {

    /**
     * Every repository field is final and is set once by the constructor, so a shared instance
     * carries no per-request state between dashboard calls.
     */
    private final UploadObjectRepository                      uploadObjectRepository;
    private final UploadFileChannelRepository                 uploadFileChannelRepository;
    private final UploadFileLogRepository                     uploadFileLogRepository;
    private final WeatherStationInfoRepository                weatherStationInfoRepository;
    private final WindTowerInfoRepository                     windTowerInfoRepository;
    private final FileAnalysisRecordRepository                fileAnalysisRecordRepository;
    private final ProtocolGatherDataPointRepository           protocolGatherDataPointRepository;
    private final WeatherStationStatusDataRepository          weatherStationStatusDataRepository;
    private final WindTowerStatusDataRepository               windTowerStatusDataRepository;
    private final Gather104TcpTunnelRepository                gather104TcpTunnelRepository;
    private final GatherCdtRtuTunnelRepository                gatherCdtRtuTunnelRepository;
    private final GatherModbusRtuTunnelRepository             gatherModbusRtuTunnelRepository;
    private final GatherModbusRtuWithTcpServerTunnelRepository gatherModbusRtuWithTcpServerTunnelRepository;
    private final GatherModbusTcpTunnelRepository             gatherModbusTcpTunnelRepository;
    private final Sender104TcpTunnelRepository                sender104TcpTunnelRepository;
    private final SenderCdtRtuTunnelRepository                senderCdtRtuTunnelRepository;
    private final SenderModbusRtuTunnelRepository             senderModbusRtuTunnelRepository;
    private final SenderModbusTcpTunnelRepository             senderModbusTcpTunnelRepository;
    private final ForecastPowerUltraShortTermHisRepository    forecastPowerUltraShortTermHisRepository;
    private final ForecastPowerUltraShortTermOneHisRepository forecastPowerUltraShortTermOneHisRepository;
    private final ForecastPowerShortTermHisRepository         forecastPowerShortTermHisRepository;
    private final ForecastPowerShortTermOneHisRepository      forecastPowerShortTermOneHisRepository;
    private final PowerStationStatusDataRepository            powerStationStatusDataRepository;
    private final PowerStationStatusDataOneRepository         powerStationStatusDataOneRepository;
    private final ChannelDisconLogRepository                  channelDisconLogRepository;
    private final PowerLimitPlanSignRepository                powerLimitPlanSignRepository;
    private final ChannelAlarmInfoRepository                  channelAlarmInfoRepository;
    private final QuartzRepository                            quartzRepository;
    private final FileParseTunnelInfoRepository               fileParseTunnelInfoRepository;
    private final ElectricFieldRepository                     electricFieldRepository;
    private final SysParameterRepository                      sysParameterRepository;

    /**
     * Spring fills this map with every IUploadFileRuleService bean, keyed by bean name. The
     * upload-rate methods pick one by the lower-cased province name plus the suffix
     * UploadFileRuleService, and they skip all rate work when the map is null or has no bean under
     * that key.
     */
    @Autowired
    private Map<String, IUploadFileRuleService>               uploadFileRuleServiceMap;

    /**
     * 控制台地址 (ipfcst.console-url)
     */
    @Value("${ipfcst.console-url}")
    private String                                            consoleUrl;

    /**
     * Constructor injection of all repositories. The rule-service map and the console URL are
     * field-injected only after construction, so they cannot be used inside this constructor.
     */
    @Autowired
    public DashboardService(UploadObjectRepository uploadObjectRepository, UploadFileChannelRepository uploadFileChannelRepository, UploadFileLogRepository uploadFileLogRepository, WeatherStationInfoRepository weatherStationInfoRepository, WindTowerInfoRepository windTowerInfoRepository, FileAnalysisRecordRepository fileAnalysisRecordRepository, ProtocolGatherDataPointRepository protocolGatherDataPointRepository, WeatherStationStatusDataRepository weatherStationStatusDataRepository, WindTowerStatusDataRepository windTowerStatusDataRepository, Gather104TcpTunnelRepository gather104TcpTunnelRepository, GatherCdtRtuTunnelRepository gatherCdtRtuTunnelRepository, GatherModbusRtuTunnelRepository gatherModbusRtuTunnelRepository, GatherModbusRtuWithTcpServerTunnelRepository gatherModbusRtuWithTcpServerTunnelRepository, GatherModbusTcpTunnelRepository gatherModbusTcpTunnelRepository, Sender104TcpTunnelRepository sender104TcpTunnelRepository, SenderCdtRtuTunnelRepository senderCdtRtuTunnelRepository, SenderModbusRtuTunnelRepository senderModbusRtuTunnelRepository, SenderModbusTcpTunnelRepository senderModbusTcpTunnelRepository, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, ForecastPowerUltraShortTermOneHisRepository forecastPowerUltraShortTermOneHisRepository, ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository, ForecastPowerShortTermOneHisRepository forecastPowerShortTermOneHisRepository, PowerStationStatusDataRepository powerStationStatusDataRepository, PowerStationStatusDataOneRepository powerStationStatusDataOneRepository, ChannelDisconLogRepository channelDisconLogRepository, PowerLimitPlanSignRepository powerLimitPlanSignRepository, ChannelAlarmInfoRepository channelAlarmInfoRepository, QuartzRepository quartzRepository, FileParseTunnelInfoRepository fileParseTunnelInfoRepository, ElectricFieldRepository electricFieldRepository, SysParameterRepository sysParameterRepository) {
        this.uploadObjectRepository = uploadObjectRepository;
        this.uploadFileChannelRepository = uploadFileChannelRepository;
        this.uploadFileLogRepository = uploadFileLogRepository;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.fileAnalysisRecordRepository = fileAnalysisRecordRepository;
        this.protocolGatherDataPointRepository = protocolGatherDataPointRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.gather104TcpTunnelRepository = gather104TcpTunnelRepository;
        this.gatherCdtRtuTunnelRepository = gatherCdtRtuTunnelRepository;
        this.gatherModbusRtuTunnelRepository = gatherModbusRtuTunnelRepository;
        this.gatherModbusRtuWithTcpServerTunnelRepository = gatherModbusRtuWithTcpServerTunnelRepository;
        this.gatherModbusTcpTunnelRepository = gatherModbusTcpTunnelRepository;
        this.sender104TcpTunnelRepository = sender104TcpTunnelRepository;
        this.senderCdtRtuTunnelRepository = senderCdtRtuTunnelRepository;
        this.senderModbusRtuTunnelRepository = senderModbusRtuTunnelRepository;
        this.senderModbusTcpTunnelRepository = senderModbusTcpTunnelRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.forecastPowerUltraShortTermOneHisRepository = forecastPowerUltraShortTermOneHisRepository;
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
        this.forecastPowerShortTermOneHisRepository = forecastPowerShortTermOneHisRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.powerStationStatusDataOneRepository = powerStationStatusDataOneRepository;
        this.channelDisconLogRepository = channelDisconLogRepository;
        this.powerLimitPlanSignRepository = powerLimitPlanSignRepository;
        this.channelAlarmInfoRepository = channelAlarmInfoRepository;
        this.quartzRepository = quartzRepository;
        this.fileParseTunnelInfoRepository = fileParseTunnelInfoRepository;
        this.electricFieldRepository = electricFieldRepository;
        this.sysParameterRepository = sysParameterRepository;
    }

    /**
     * 首页通道状态
     *
     * @return
     */
    public Map getChannelStatus() {
        // Builds four lists for the home page under fixed keys: data-exchange tunnels (file-parse
        // plus gather tunnels), call-back sender tunnels, upload objects with per-channel HTML
        // tips, and today's file-parse results per file type.
        HttpURLConnection conn = null;
        InputStream     is = null;
        Map<String, String> uploadFileMap = new HashMap<>();
        Map<String, String> dataexchangeMap = new HashMap<>();
        Map<String, String> callBackMap = new HashMap<>();
        // The console app supplies three maps of live channel states. On any failure the error is
        // logged and the maps keep their empty initial values, so every tunnel and channel below
        // is shown down.
        try {
            //调console应用查询状态
            String body = HttpRequest.get(consoleUrl + "/consoleOpenInterface/getChannelStatus")
                    .execute().body();

            // The reply must be a JSON object. Each of the three keys read below must be present,
            // because a missing key gives null here instead of an empty map, and the loops further
            // down then fail on that null.
            JSONObject json = JSONUtil.parseObj(body);

            uploadFileMap = (Map) json.get("uploadFileMap");
            dataexchangeMap = (Map) json.get("dataexchangeMap");
            callBackMap = (Map) json.get("callBackMap");

        } catch (Exception e) {
            log.error("获取console应用状态失败", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    log.error("关闭流失败", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // The raw map receives dataexchangeList, callBackList, uploadList and analysisList, in
        // that order of construction.
        Map resultMap = new HashMap<>();


        //调库服务查询通道状态
        List<Gather104TcpTunnelInfo> gather104TcpTunnelInfoList = gather104TcpTunnelRepository.findAll();
        // Each tunnel list is sorted by tunnel name before filtering. Within one protocol group
        // the page therefore shows tunnels alphabetically, while the groups themselves appear in
        // the fixed order of the loops below.
        gather104TcpTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));

        List<GatherCdtRtuTunnelInfo> gatherCdtRtuTunnelInfoList = gatherCdtRtuTunnelRepository.findAll();
        gatherCdtRtuTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));

        List<GatherModbusRtuTunnelInfo> gatherModbusRtuTunnelInfoList = gatherModbusRtuTunnelRepository.findAll();
        gatherModbusRtuTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));

        List<GatherModbusTcpTunnelInfo> gatherModbusTcpTunnelInfoList = gatherModbusTcpTunnelRepository.findAll();
        gatherModbusTcpTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));

        List<GatherModbusRtuWithTcpServerTunnelInfo> gatherModbusRtuWithTcpServerTunnelList = gatherModbusRtuWithTcpServerTunnelRepository.findAll();
        gatherModbusRtuWithTcpServerTunnelList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));


        // Disabled gather tunnels are dropped here. File-parse tunnels get no enable filter and no
        // sort, so every row in that table is listed.
        List<Gather104TcpTunnelInfo> gather104TcpTunnelInfos = gather104TcpTunnelInfoList.stream().filter(w -> w.getIsEnable()).collect(Collectors.toList());
        List<GatherCdtRtuTunnelInfo> gatherCdtRtuTunnelInfos = gatherCdtRtuTunnelInfoList.stream().filter(w -> w.getIsEnable()).collect(Collectors.toList());
        List<GatherModbusRtuTunnelInfo> gatherModbusRtuTunnelInfos = gatherModbusRtuTunnelInfoList.stream().filter(w -> w.getIsEnable()).collect(Collectors.toList());
        List<GatherModbusTcpTunnelInfo> gatherModbusTcpTunnelInfos = gatherModbusTcpTunnelInfoList.stream().filter(w -> w.getIsEnable()).collect(Collectors.toList());
        // File-parse tunnels come from their own repository and are the first entries of the
        // data-exchange list.
        List<FileParseTunnelInfo> fileParseTunnelInfoList = fileParseTunnelInfoRepository.findAll();

        List<GatherModbusRtuWithTcpServerTunnelInfo> gatherModbusRtuWithTcpServerTunnels = gatherModbusRtuWithTcpServerTunnelList.stream().filter(w -> w.getIsEnable()).collect(Collectors.toList());


        // Entries are appended in this order: file-parse tunnels, 104 TCP, Modbus RTU over TCP
        // server, CDT RTU, Modbus RTU, then Modbus TCP.
        List<ChannelStatusDto> dataexchangeList = new ArrayList<>();

        for (FileParseTunnelInfo fileParseTunnelInfo : fileParseTunnelInfoList) {
            //文件解析通道默认显示为启用状态
            ChannelStatusDto uploadObjectStatusDto = new ChannelStatusDto();
            uploadObjectStatusDto.setChannelId(String.valueOf(fileParseTunnelInfo.getId()));
            uploadObjectStatusDto.setChannelName(fileParseTunnelInfo.getTunnelName());
            // The status is fixed at 1 and the tip is empty, whatever the console reported.
            uploadObjectStatusDto.setChannelStatus("1");
            uploadObjectStatusDto.setTips("");
            dataexchangeList.add(uploadObjectStatusDto);
        }


        // 104 TCP gather tunnels show local and remote IP and port in their tips.
        for (Gather104TcpTunnelInfo gather104TcpTunnelInfo : gather104TcpTunnelInfos) {
            ChannelStatusDto uploadObjectStatusDto = new ChannelStatusDto();
            uploadObjectStatusDto.setChannelId(String.valueOf(gather104TcpTunnelInfo.getId()));
            uploadObjectStatusDto.setChannelName(gather104TcpTunnelInfo.getTunnelName());
            // The status is looked up in the console's data-exchange map by tunnel id, with 0 as
            // the default. An id the console did not report shows 0, and so does every tunnel when
            // the console call failed.
            uploadObjectStatusDto.setChannelStatus(dataexchangeMap.getOrDefault(gather104TcpTunnelInfo.getId(), "0"));
            uploadObjectStatusDto.setTips("本地IP:" + gather104TcpTunnelInfo.getSelfIp() + " 本地端口:" + gather104TcpTunnelInfo.getSelfPort() +
                    " 远端IP:" + gather104TcpTunnelInfo.getRemoteIp() + " 远端端口:" + gather104TcpTunnelInfo.getRemotePort()
            );
            dataexchangeList.add(uploadObjectStatusDto);
        }
        for (GatherModbusRtuWithTcpServerTunnelInfo gatherModbusRtuWithTcpServerTunnelInfo : gatherModbusRtuWithTcpServerTunnels) {
            ChannelStatusDto uploadObjectStatusDto = new ChannelStatusDto();
            uploadObjectStatusDto.setChannelId(String.valueOf(gatherModbusRtuWithTcpServerTunnelInfo.getId()));
            uploadObjectStatusDto.setChannelName(gatherModbusRtuWithTcpServerTunnelInfo.getTunnelName());
            uploadObjectStatusDto.setChannelStatus(dataexchangeMap.getOrDefault(gatherModbusRtuWithTcpServerTunnelInfo.getId(), "0"));
            // For this tunnel type the tip carries the local address and port plus the remote IP,
            // but no remote port.
            uploadObjectStatusDto.setTips("本地IP:" + gatherModbusRtuWithTcpServerTunnelInfo.getSelfIp() + " 本地端口:" + gatherModbusRtuWithTcpServerTunnelInfo.getSelfPort() +
                    " 远端IP:" + gatherModbusRtuWithTcpServerTunnelInfo.getRemoteIp()
            );
            dataexchangeList.add(uploadObjectStatusDto);
        }
        // Serial (CDT RTU) gather tunnels get only the serial port name as their tip, with the
        // same status lookup as the TCP tunnels.
        for (GatherCdtRtuTunnelInfo gatherCdtRtuTunnelInfo : gatherCdtRtuTunnelInfos) {
            ChannelStatusDto uploadObjectStatusDto = new ChannelStatusDto();
            uploadObjectStatusDto.setChannelId(String.valueOf(gatherCdtRtuTunnelInfo.getId()));
            uploadObjectStatusDto.setChannelName(gatherCdtRtuTunnelInfo.getTunnelName());
            uploadObjectStatusDto.setChannelStatus(dataexchangeMap.getOrDefault(gatherCdtRtuTunnelInfo.getId(), "0"));
            uploadObjectStatusDto.setTips("串口名称:" + gatherCdtRtuTunnelInfo.getSerialName());
            dataexchangeList.add(uploadObjectStatusDto);
        }
        // Modbus RTU gather tunnels follow the same serial pattern: status from the data-exchange
        // map, and the serial name as the tip.
        for (GatherModbusRtuTunnelInfo gatherModbusRtuTunnelInfo : gatherModbusRtuTunnelInfos) {
            ChannelStatusDto uploadObjectStatusDto = new ChannelStatusDto();
            uploadObjectStatusDto.setChannelId(String.valueOf(gatherModbusRtuTunnelInfo.getId()));
            uploadObjectStatusDto.setChannelName(gatherModbusRtuTunnelInfo.getTunnelName());
            uploadObjectStatusDto.setChannelStatus(dataexchangeMap.getOrDefault(gatherModbusRtuTunnelInfo.getId(), "0"));
            uploadObjectStatusDto.setTips("串口名称:" + gatherModbusRtuTunnelInfo.getSerialName());
            dataexchangeList.add(uploadObjectStatusDto);
        }
        // Modbus TCP gather tunnels show the full local and remote address, like the 104 TCP ones.
        for (GatherModbusTcpTunnelInfo gatherModbusTcpTunnelInfo : gatherModbusTcpTunnelInfos) {
            ChannelStatusDto uploadObjectStatusDto = new ChannelStatusDto();
            uploadObjectStatusDto.setChannelId(String.valueOf(gatherModbusTcpTunnelInfo.getId()));
            uploadObjectStatusDto.setChannelName(gatherModbusTcpTunnelInfo.getTunnelName());
            uploadObjectStatusDto.setChannelStatus(dataexchangeMap.getOrDefault(gatherModbusTcpTunnelInfo.getId(), "0"));
            uploadObjectStatusDto.setTips("本地IP:" + gatherModbusTcpTunnelInfo.getSelfIp() + " 本地端口:" + gatherModbusTcpTunnelInfo.getSelfPort() +
                    " 远端IP:" + gatherModbusTcpTunnelInfo.getRemoteIp() + " 远端端口:" + gatherModbusTcpTunnelInfo.getRemotePort()
            );
            dataexchangeList.add(uploadObjectStatusDto);
        }
        resultMap.put("dataexchangeList", dataexchangeList);

        // Sender tunnels are loaded and sorted by name the same way as the gather tunnels, and
        // then filtered to enabled ones.
        List<Sender104TcpTunnelInfo> sender104TcpTunnelInfoList = sender104TcpTunnelRepository.findAll();
        sender104TcpTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));

        List<SenderCdtRtuTunnelInfo> senderCdtRtuTunnelInfoList = senderCdtRtuTunnelRepository.findAll();
        senderCdtRtuTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));

        List<SenderModbusRtuTunnelInfo> senderModbusRtuTunnelInfoList = senderModbusRtuTunnelRepository.findAll();
        senderModbusRtuTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));

        List<SenderModbusTcpTunnelInfo> senderModbusTcpTunnelInfoList = senderModbusTcpTunnelRepository.findAll();
        senderModbusTcpTunnelInfoList.sort(Comparator.comparing(BaseTunnelInfo::getTunnelName));

        List<Sender104TcpTunnelInfo> sender104TcpTunnelInfos = sender104TcpTunnelInfoList.stream().filter(w -> w.getIsEnable()).collect(Collectors.toList());
        List<SenderCdtRtuTunnelInfo> senderCdtRtuTunnelInfos = senderCdtRtuTunnelInfoList.stream().filter(w -> w.getIsEnable()).collect(Collectors.toList());
        List<SenderModbusRtuTunnelInfo> senderModbusRtuTunnelInfos = senderModbusRtuTunnelInfoList.stream().filter(w -> w.getIsEnable()).collect(Collectors.toList());
        List<SenderModbusTcpTunnelInfo> senderModbusTcpTunnelInfos = senderModbusTcpTunnelInfoList.stream().filter(w -> w.getIsEnable()).collect(Collectors.toList());

        // The call-back list holds only sender tunnels, appended in the order 104 TCP, CDT RTU,
        // Modbus RTU, Modbus TCP.
        List<ChannelStatusDto> callBackList = new ArrayList<>();
        for (Sender104TcpTunnelInfo sender104TcpTunnelInfo : sender104TcpTunnelInfos) {
            ChannelStatusDto uploadObjectStatusDto = new ChannelStatusDto();
            uploadObjectStatusDto.setChannelId(String.valueOf(sender104TcpTunnelInfo.getId()));
            uploadObjectStatusDto.setChannelName(sender104TcpTunnelInfo.getTunnelName());
            // The status comes from the console's callBackMap, not from the data-exchange map. Ids
            // that were not reported show 0.
            uploadObjectStatusDto.setChannelStatus(callBackMap.getOrDefault(sender104TcpTunnelInfo.getId(), "0"));
            // TCP sender tunnels show only the local IP and port, because the code gives them no
            // remote end here.
            uploadObjectStatusDto.setTips("本地IP:" + sender104TcpTunnelInfo.getSelfIp() + " 本地端口:" + sender104TcpTunnelInfo.getSelfPort());
            callBackList.add(uploadObjectStatusDto);
        }
        for (SenderCdtRtuTunnelInfo senderCdtRtuTunnelInfo : senderCdtRtuTunnelInfos) {
            ChannelStatusDto uploadObjectStatusDto = new ChannelStatusDto();
            uploadObjectStatusDto.setChannelId(String.valueOf(senderCdtRtuTunnelInfo.getId()));
            uploadObjectStatusDto.setChannelName(senderCdtRtuTunnelInfo.getTunnelName());
            uploadObjectStatusDto.setChannelStatus(callBackMap.getOrDefault(senderCdtRtuTunnelInfo.getId(), "0"));
            // Serial sender tunnels show the serial port name, as the serial gather tunnels do.
            uploadObjectStatusDto.setTips("串口名称:" + senderCdtRtuTunnelInfo.getSerialName());
            callBackList.add(uploadObjectStatusDto);
        }
        for (SenderModbusRtuTunnelInfo senderModbusRtuTunnelInfo : senderModbusRtuTunnelInfos) {
            ChannelStatusDto uploadObjectStatusDto = new ChannelStatusDto();
            uploadObjectStatusDto.setChannelId(String.valueOf(senderModbusRtuTunnelInfo.getId()));
            uploadObjectStatusDto.setChannelName(senderModbusRtuTunnelInfo.getTunnelName());
            uploadObjectStatusDto.setChannelStatus(callBackMap.getOrDefault(senderModbusRtuTunnelInfo.getId(), "0"));
            uploadObjectStatusDto.setTips("串口名称:" + senderModbusRtuTunnelInfo.getSerialName());
            callBackList.add(uploadObjectStatusDto);
        }
        for (SenderModbusTcpTunnelInfo senderModbusTcpTunnelInfo : senderModbusTcpTunnelInfos) {
            ChannelStatusDto uploadObjectStatusDto = new ChannelStatusDto();
            uploadObjectStatusDto.setChannelId(String.valueOf(senderModbusTcpTunnelInfo.getId()));
            uploadObjectStatusDto.setChannelName(senderModbusTcpTunnelInfo.getTunnelName());
            uploadObjectStatusDto.setChannelStatus(callBackMap.getOrDefault(senderModbusTcpTunnelInfo.getId(), "0"));
            uploadObjectStatusDto.setTips("本地IP:" + senderModbusTcpTunnelInfo.getSelfIp() + " 本地端口:" + senderModbusTcpTunnelInfo.getSelfPort());
            callBackList.add(uploadObjectStatusDto);
        }
        resultMap.put("callBackList", callBackList);

        // objectStatusMap marks an upload object as up when at least one of its channels reports
        // 1. channelStatusDetailMap keeps the raw status per channel id, for the coloured dots in
        // the tips.
        Map<String, String> objectStatusMap = new HashMap<>();

        Map<String, String> channelStatusDetailMap = new HashMap<>();

        //键格式为 上报对象ID-通道ID
        for (Map.Entry<String, String> entry : uploadFileMap.entrySet()) {
            // Keys are split on '-'. For example, key 3-7 with value 1 records channel 7 as 1 and
            // marks object 3 up. A key without '-' makes statusKeys[1] throw, and a key with extra
            // dashes uses only its first two parts. A channel id that appears under two objects
            // keeps the later value.
            String[] statusKeys = entry.getKey().toString().split("-");
            channelStatusDetailMap.put(statusKeys[1], entry.getValue().toString());
            if ("1".equals(entry.getValue().toString())) {
                objectStatusMap.put(statusKeys[0], "1");
            }
        }

        // Both tables are read once, and channels are matched to their objects in memory by
        // uploadObjectId.
        List<UploadObject> uploadObjectList = uploadObjectRepository.findAll();
        List<UploadFileChannel> uploadFileChannelList = uploadFileChannelRepository.findAll();

        ElectricField electricField = null;

        // A missing station record only logs an error. electricField then stays null, and the
        // province-specific status rule below is skipped for every object.
        Optional<ElectricField> electricFieldOptional = Optional.ofNullable(electricFieldRepository.findByStationCodeIsNotNull());
        if (electricFieldOptional.isPresent()) {
            electricField = electricFieldOptional.get();
        } else {
            log.error("首页获取通道状态时,查到场站信息未维护！！！");
        }

        List<ChannelStatusDto> uploadList = new ArrayList<>();
        for (UploadObject uploadObject : uploadObjectList) {

            // This object's channels, in repository order; that order is also the order of the
            // lines in its tip.
            List<UploadFileChannel> uploadFileChannels = uploadFileChannelList.stream().filter(t -> uploadObject.getId().equals(t.getUploadObjectId())).collect(Collectors.toList());

            ChannelStatusDto uploadObjectStatusDto = new ChannelStatusDto();
            uploadObjectStatusDto.setChannelId(String.valueOf(uploadObject.getId()));
            // The display name is the object name and its object number joined by a colon.
            uploadObjectStatusDto.setChannelName(uploadObject.getUploadObjectName() + ":" + uploadObject.getObjectNo());

            // For a station whose province enum prints as E46, an object with no channels is shown
            // as up. Every other object is up only if the console reported at least one of its
            // channels as 1. The id is turned into a string to match the string keys parsed from
            // the console.
            if (electricField != null && "E46".equals(electricField.getProvinceEnum().toString()) && uploadFileChannels.size() == 0) {
                uploadObjectStatusDto.setChannelStatus("1");
            } else {
                uploadObjectStatusDto.setChannelStatus(objectStatusMap.get(String.valueOf(uploadObject.getId())) != null ? "1" : "0");
            }

            uploadList.add(uploadObjectStatusDto);


            //提示
            String tips = "";
            for (int i = 0; i < uploadFileChannels.size(); i++) {
                UploadFileChannel uploadFileChannel = uploadFileChannels.get(i);

                String statusColor = "";
                // Prefixing the id with an empty string turns it into the string key used by the
                // detail map. A channel the console did not report gets the second colour, the
                // same as a channel reported down.
                if ("1".equals(channelStatusDetailMap.get("" + uploadFileChannel.getId()))) {
                    statusColor = "00CC66";
                } else {
                    statusColor = "FF0000";
                }

                // Each channel becomes one HTML fragment: the name, a round coloured dot, then the
                // remote IP and port.
                tips = tips + uploadFileChannel.getChannelName() + " " +
                        "状态:<span style=\"border-radius:50%;height:10px;width:10px;display:inline-block;background:#" + statusColor + "\"></span>" +
                        "&nbsp;&nbsp;远端IP:" + uploadFileChannel.getRemoteIp() + " 远端端口:" + uploadFileChannel.getRemotePort();
                // For upload protocols other than ftp and sftp, the local IP and port are appended
                // as well.
                if (!"ftp".equals(uploadObject.getUploadProtocolEnum().getCode()) && !"sftp".equals(uploadObject.getUploadProtocolEnum().getCode())) {
                    tips = tips + " 本地IP:" + uploadFileChannel.getLocalIp() + " 本地端口:" + uploadFileChannel.getLocalPort();
                }
                // A line break is placed between channels but not after the last one, so a single
                // channel gives a tip with no break.
                if (i + 1 != uploadFileChannels.size()) {
                    tips = tips + "<br>";
                }
            }
            // An object without channels gets a fixed explanatory text as its tip instead of an
            // empty string.
            if ("".equals(tips)) {
                tips = "上报对象下没有通道";
            }
            uploadObjectStatusDto.setTips(tips);
        }
        resultMap.put("uploadList", uploadList);


        /****************** 处理解析文件状态 ******************/

        Long time = new Date().getTime();

        // File-parse records are limited to the current calendar day, from its start to its last
        // moment, as given by DateTimeUtil.
        List<FileAnalysisRecord> fileAnalysisRecordList = fileAnalysisRecordRepository.findByCreateTimeBetween(DateTimeUtil.getDayStartTime(time), DateTimeUtil.getDayLastTime(time));

        List<ChannelStatusDto> analysisList = new ArrayList<>();

        // For each of the four file types DQ, NWP, DQ1 and NWP1, the newest record of today
        // decides the status. With no record today, the status defaults to 1 and the tip shows
        // midnight today as the last parse time.
        Optional<FileAnalysisRecord> dqLast1 = fileAnalysisRecordList.stream().filter(w -> "DQ".equals(w.getFileType())).max(Comparator.comparing(FileAnalysisRecord::getCreateTime));
        String dqStatus1 = dqLast1.map(FileAnalysisRecord::getFileStatus).orElse("1");
        String dqTips1 = "最后解析光伏短期时间：" + DateFormatUtils.format(dqLast1.map(FileAnalysisRecord::getCreateTime).orElse(DateUtil.beginOfDay(new Date())), "yyyy-MM-dd HH:mm:ss");
        ChannelStatusDto dqAnalysisDto1 = new ChannelStatusDto();
        dqAnalysisDto1.setChannelId("DQ");
        dqAnalysisDto1.setChannelName("光伏短期文件");
        dqAnalysisDto1.setChannelStatus(dqStatus1);
        dqAnalysisDto1.setTips(dqTips1);
        analysisList.add(dqAnalysisDto1);

        // Same rule for NWP records: the latest of today gives status and time, and 1 with
        // midnight is used when there is none.
        Optional<FileAnalysisRecord> nwpLast1 = fileAnalysisRecordList.stream().filter(w -> "NWP".equals(w.getFileType())).max(Comparator.comparing(FileAnalysisRecord::getCreateTime));
        String nwpStatus1 = nwpLast1.map(FileAnalysisRecord::getFileStatus).orElse("1");
        String nwpTips1 = "最后解析光伏NWP时间：" + DateFormatUtils.format(nwpLast1.map(FileAnalysisRecord::getCreateTime).orElse(DateUtil.beginOfDay(new Date())), "yyyy-MM-dd HH:mm:ss");
        ChannelStatusDto nwpAnalysisDto1 = new ChannelStatusDto();
        nwpAnalysisDto1.setChannelId("NWP");
        nwpAnalysisDto1.setChannelName("光伏NWP文件");
        nwpAnalysisDto1.setChannelStatus(nwpStatus1);
        nwpAnalysisDto1.setTips(nwpTips1);
        analysisList.add(nwpAnalysisDto1);

        // Same rule for DQ1 records, shown under a separate name and id so the page lists them
        // beside the DQ entry.
        Optional<FileAnalysisRecord> dqLast2 = fileAnalysisRecordList.stream().filter(w -> "DQ1".equals(w.getFileType())).max(Comparator.comparing(FileAnalysisRecord::getCreateTime));
        String dqStatus2 = dqLast2.map(FileAnalysisRecord::getFileStatus).orElse("1");
        String dqTips2 = "最后解析风电短期时间：" + DateFormatUtils.format(dqLast2.map(FileAnalysisRecord::getCreateTime).orElse(DateUtil.beginOfDay(new Date())), "yyyy-MM-dd HH:mm:ss");
        ChannelStatusDto dqAnalysisDto2 = new ChannelStatusDto();
        dqAnalysisDto2.setChannelId("DQ1");
        dqAnalysisDto2.setChannelName("风电短期文件");
        dqAnalysisDto2.setChannelStatus(dqStatus2);
        dqAnalysisDto2.setTips(dqTips2);
        analysisList.add(dqAnalysisDto2);

        // Same rule for NWP1 records. The four entries always appear in the fixed order DQ, NWP,
        // DQ1, NWP1.
        Optional<FileAnalysisRecord> nwpLast2 = fileAnalysisRecordList.stream().filter(w -> "NWP1".equals(w.getFileType())).max(Comparator.comparing(FileAnalysisRecord::getCreateTime));
        String nwpStatus2 = nwpLast2.map(FileAnalysisRecord::getFileStatus).orElse("1");
        String nwpTips2 = "最后解析风电NWP时间：" + DateFormatUtils.format(nwpLast2.map(FileAnalysisRecord::getCreateTime).orElse(DateUtil.beginOfDay(new Date())), "yyyy-MM-dd HH:mm:ss");
        ChannelStatusDto nwpAnalysisDto2 = new ChannelStatusDto();
        nwpAnalysisDto2.setChannelId("NWP1");
        nwpAnalysisDto2.setChannelName("风电NWP文件");
        nwpAnalysisDto2.setChannelStatus(nwpStatus2);
        nwpAnalysisDto2.setTips(nwpTips2);
        analysisList.add(nwpAnalysisDto2);

        resultMap.put("analysisList", analysisList);

        return resultMap;
    }


    /**
     * 首页查询当日各上报对象的上报率及未上报的文件
     *
     * @return
     */
    public Map getUploadFileInfo() {

        // The result map holds uploadObjectRateList, with one inner list of UploadRateDto per
        // upload object, and notUploadSortResultList, today's files that are not uploaded, sorted.
        Map resultMap = new HashMap();
        // Logs are taken from the start of today up to the moment the query runs, through the
        // specification built by getQuerySpecification.
        Specification<UploadFileLog> specification = getQuerySpecification(DateMomentUtil.getDayStartTime(new Date().getTime()));
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findAll(specification);
        List<UploadFileLog> notUploadFileList = new ArrayList<>();
        // Any log whose status is neither E2 nor E5 starts out as not uploaded. E2 and E5 are the
        // only statuses counted as uploaded in the rates below.
        notUploadFileList.addAll(uploadFileLogList.stream().filter(uploadFileLog -> (!uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E2)) && !uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E5)).collect(Collectors.toList()));

        List uploadObjectRateList = new ArrayList();

        List<UploadObject> uploadObjectList = uploadObjectRepository.findAll();
        // Rates are computed only when the rule map exists and has a bean for the station's
        // province. Otherwise the rate list stays empty, but the not-uploaded logs from the
        // database are still sorted and returned.
        if (uploadFileRuleServiceMap != null) {
            String pro = "";
            ElectricField electricField = null;
            // A BusinessException from getElectricField is printed, not rethrown. pro then stays
            // empty, and the lookup key becomes the bare suffix UploadFileRuleService, which
            // matches only a bean registered under exactly that name.
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                e.printStackTrace();
            }
            if (electricField != null) {
                pro = electricField.getProvinceEnum().name();
            }
            // The key is the province enum's constant name in lower case plus the suffix; for
            // example, constant E46 gives e46UploadFileRuleService.
            IUploadFileRuleService uploadFileRuleService = uploadFileRuleServiceMap.get(pro.toLowerCase() + "UploadFileRuleService");
            // instanceof is false for null, so when no bean matches, the whole rate block is
            // skipped.
            if (uploadFileRuleService instanceof IUploadFileRuleService) {
                List<Quartz> quartzList = quartzRepository.findAll();//查询定时任务
                for (UploadObject uploadObject : uploadObjectList) {
                    // uploadFileType is a comma-separated list of FileTypeEnum constant names.
                    // Each name is handled on its own and must match a constant exactly, or
                    // FileTypeEnum.valueOf throws further down.
                    String[] uploadFileTypes = uploadObject.getUploadFileType().split(",");
                    List<UploadRateDto> uploadRateList = new ArrayList<>();
                    for (int i = 0; i < uploadFileTypes.length; i++) {
                        //通过 executeclass 找 cron表达式
                        String executeClass = "com.evravex.ipfcst.fileupload.job.UploadFile" + uploadFileTypes[i] + "Job";
                        // The Quartz job for a file type is found by its execute class. For
                        // example, type E156 maps to class UploadFileE156Job in the fileupload.job
                        // package. The first matching job's cron is used, and an empty cron string
                        // is passed on when there is no such job.
                        List<Quartz> quartzs = quartzList.stream().filter(u -> executeClass.equals(u.getExecuteClass())).collect(Collectors.toList());
                        String cronStr = "";
                        if (quartzs.size() > 0) {
                            cronStr = quartzs.get(0).getCronExpression();
                        }
                        //E156电量 E158停运容量 E154计划检修：只在cron指定的每月日期统计
                        if (uploadFileTypes[i].equals("E156") || uploadFileTypes[i].equals("E154") || uploadFileTypes[i].equals("E158")) {
                            // A cron that cannot be parsed is logged, and this file type is
                            // skipped entirely: it gets no rate entry and no missing-file entries.
                            CronExpression cronExpression = null;
                            try {
                                cronExpression = new CronExpression(cronStr);
                            } catch (ParseException e) {
                                log.error("解析定时任务cron表达式失败：" + cronStr, e);
                                continue;
                            }
                            // getExpressionSummary returns one name: value line per cron field.
                            // Wrapping it in braces and replacing newlines with commas lets Hutool
                            // read it as a loose JSON object, from which daysOfMonth is taken.
                            String str = cronExpression.getExpressionSummary();
                            String tempCron = "{" + str.replaceAll("\n", ",") + "}";
                            JSONObject json = JSONUtil.parseObj(tempCron);
                            String cronDaysOfMonth = (json.get("daysOfMonth")).toString();
                            Calendar calendar = Calendar.getInstance();//使用默认时区和语言环境获得一个日历。
                            calendar.setTime(new Date());
                            int paramDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                            // The days-of-month value must be a single number for parseInt. For
                            // example, cron day 1 means these monthly types are counted only on
                            // the 1st and are skipped on every other day.
                            if (paramDayOfMonth != Integer.parseInt(cronDaysOfMonth)) {
                                continue;
                            }
                        }
                        // The province rule service returns the file names that should exist by
                        // now for this type and cron. Its size is the denominator of the rate.
                        List<String> shoudFileNameList = uploadFileRuleService.getShouldFile(electricField, new Date(), uploadFileTypes[i], cronStr);
                        String uploadFileType = uploadFileTypes[i];
                        //某一个上报对象下，某一个上报文件类型，已经上传和全部上传的数据
                        List<UploadFileLog> filterList = uploadFileLogList.stream().filter(uploadFileLog -> uploadFileLog.getFileTypeEnum().equals(FileTypeEnum.valueOf(uploadFileType)) && uploadFileLog.getUploadObjectNo().equals(uploadObject.getObjectNo())).collect(Collectors.toList());
                        //应上报但还没有上报记录的文件名
                        List<String> noCreateFileNameList = shoudFileNameList.stream().filter(item -> !filterList.stream().map(e -> e.getFileName()).collect(Collectors.toList()).contains(item)).collect(Collectors.toList());

                        //没有上报记录的文件按未上报处理
                        for (String noCreateFileName : noCreateFileNameList) {
                            // Each expected name that has no log today becomes an unsaved
                            // UploadFileLog with status E4, so the page lists it alongside the
                            // real unfinished logs. These objects are never persisted.
                            UploadFileLog noCreateFileLog = new UploadFileLog();
                            noCreateFileLog.setUploadObjectNo(uploadObject.getObjectNo());
                            noCreateFileLog.setUploadObjectName(uploadObject.getUploadObjectName());
                            noCreateFileLog.setFileStatusEnum(FileStatusEnum.E4);
                            noCreateFileLog.setFileTypeEnum(FileTypeEnum.valueOf(uploadFileType));
                            noCreateFileLog.setFileName(noCreateFileName);
                            noCreateFileLog.setUploadProtocolEnum(uploadObject.getUploadProtocolEnum());
                            notUploadFileList.add(noCreateFileLog);
                        }

                        // The uploaded count is the logs of this object and type in status E2 or
                        // E5. They are not matched against the expected names, so extra or
                        // repeated logs also count. For example, 5 logs against 4 expected files
                        // gives 125% for a type outside getRate's capped list.
                        List<UploadFileLog> normalList = uploadFileLogList.stream().filter(uploadFileLog -> uploadFileLog.getFileTypeEnum().equals(FileTypeEnum.valueOf(uploadFileType)) && uploadFileLog.getUploadObjectNo().equals(uploadObject.getObjectNo()) && uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E2) || uploadFileLog.getFileTypeEnum().equals(FileTypeEnum.valueOf(uploadFileType)) && uploadFileLog.getUploadObjectNo().equals(uploadObject.getObjectNo()) && uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E5)).collect(Collectors.toList());
                        UploadRateDto uploadRateDto = new UploadRateDto();
                        uploadRateDto.setShouldUploadNums(String.valueOf(shoudFileNameList.size()));
                        uploadRateDto.setUploadObjectName(uploadObject.getUploadObjectName());
                        uploadRateDto.setUploadTypeName(FileTypeEnum.valueOf(uploadFileType).getMessage());
                        uploadRateDto.setUploadNums(String.valueOf(normalList.size()));
                        BigDecimal normalB = new BigDecimal(normalList.size());
                        BigDecimal shouldB = new BigDecimal(shoudFileNameList.size());
                        // When no file is expected yet, the fixed not-yet-due text is shown
                        // instead of a percentage, which also keeps getRate from dividing by zero.
                        if (shouldB.compareTo(new BigDecimal(0)) == 0) {
                            uploadRateDto.setUploadRate("未到时间");
                        } else {
                            BigDecimal rate = getRate(normalB, shouldB, uploadFileType);
                            // Percent format in the default locale with no decimals; for example,
                            // a rate of 0.75 prints as 75%.
                            NumberFormat numberFormat = NumberFormat.getPercentInstance();
                            numberFormat.setMaximumFractionDigits(0);
                            uploadRateDto.setUploadRate(numberFormat.format(rate.doubleValue()));//将此 double 转换为百分比格式的字符串
                        }
                        uploadRateList.add(uploadRateDto);
                    }
                    // One inner list is added per upload object, even when every type was skipped,
                    // so positions line up with the upload objects in repository order.
                    uploadObjectRateList.add(uploadRateList);
                }
            }
        }
        // Only not-uploaded logs whose object number and type are configured on an upload object
        // are kept; a log whose type is no longer configured is dropped. If two objects share an
        // object number and type, the same log is added once for each of them.
        List<UploadFileLog> returnUploadFileList = new ArrayList<>();
        if (notUploadFileList.size() > 0) {
            for (UploadObject uploadObject : uploadObjectList) {
                String[] uploadType = uploadObject.getUploadFileType().split(",");
                //未上传的文件信息集合
                for (int j = 0; j < uploadType.length; j++) {
                    String ut = uploadType[j];
                    List<UploadFileLog> filterTypeList = notUploadFileList.stream().filter(uploadFileLog -> (uploadFileLog.getFileTypeEnum().equals(FileTypeEnum.valueOf(ut)) && uploadFileLog.getUploadObjectNo().equals(uploadObject.getObjectNo()))).collect(Collectors.toList());
                    returnUploadFileList.addAll(filterTypeList);
                }
            }
        }
        // 未上传文件按上报对象number 文件类型 文件名 排序
        List<UploadFileLog> notUploadSortResultList = returnUploadFileList.stream().sorted(Comparator.comparing((UploadFileLog p) -> p.getUploadObjectNo()).thenComparing(UploadFileLog::getFileTypeEnum).thenComparing(UploadFileLog::getFileName)).collect(Collectors.toList());

        // The sort is by object number, then by the enum's declaration order, then by file name,
        // so the page groups missing files per object and type.
        resultMap.put("uploadObjectRateList", uploadObjectRateList);
        resultMap.put("notUploadSortResultList", notUploadSortResultList);
        return resultMap;

    }

    /**
     * 首页判断进度条的时候是否需要 +1
     */
    public BigDecimal getRate(BigDecimal normalB, BigDecimal shouldB, String uploadFileType) {
        // FileTypeEnum.getHLJ supplies the types that get one extra file credited before dividing,
        // with the result capped at 1. For example, 3 uploaded of 4 expected gives (3+1)/4 = 1.00
        // for a listed type and 3/4 = 0.75 otherwise.
        List<FileTypeEnum> hlj = FileTypeEnum.getHLJ();
        boolean tab = false;
        BigDecimal rateB;
        // Matching is by enum constant name, so uploadFileType must be the exact constant name, as
        // the callers pass it.
        for (FileTypeEnum fileTypeEnum : hlj) {
            if (fileTypeEnum.name().equals(uploadFileType)) {
                tab = true;
                break;
            }
        }
        if (tab) {
            normalB = normalB.add(new BigDecimal(1));
            // The division keeps two decimals and rounds away from zero: 1 of 3 gives 0.34, shown
            // as 34%. shouldB must be non-zero, which both callers check first.
            rateB = normalB.divide(shouldB, 2, BigDecimal.ROUND_UP);
            if (rateB.compareTo(new BigDecimal(1)) > 0) {
                rateB = new BigDecimal(1);
            }
        } else {
            // Unlisted types have no cap, so more uploaded logs than expected files gives a rate
            // above 1.
            rateB = normalB.divide(shouldB, 2, BigDecimal.ROUND_UP);
        }
        return rateB;
    }

    /**
     * 首页查询当日各上报对象的上报率及未上报的文件
     *
     * @return
     */
    public Map getDashboardUploadFileInfo() {

        // Same computation as getUploadFileInfo. The difference is that each upload object is
        // wrapped in a map with its name, its per-type rates as children and a 0/1 flag, and a
        // nameList of value/label pairs is returned as well.
        Map resultMap = new HashMap();
        Specification<UploadFileLog> specification = getQuerySpecification(DateMomentUtil.getDayStartTime(new Date().getTime()));
        List<UploadFileLog> uploadFileLogList = uploadFileLogRepository.findAll(specification);
        List<UploadFileLog> notUploadFileList = new ArrayList<>();
        notUploadFileList.addAll(uploadFileLogList.stream().filter(uploadFileLog -> (!uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E2)) && !uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E5)).collect(Collectors.toList()));


        List uploadObjectRateList = new ArrayList();
        List nameList = new ArrayList();
        List<UploadObject> uploadObjectList = uploadObjectRepository.findAll();
        if (uploadFileRuleServiceMap != null) {
            String pro = "";
            ElectricField electricField = null;
            try {
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                e.printStackTrace();
            }
            if (electricField != null) {
                pro = electricField.getProvinceEnum().name();
            }
            IUploadFileRuleService uploadFileRuleService = uploadFileRuleServiceMap.get(pro.toLowerCase() + "UploadFileRuleService");
            if (uploadFileRuleService instanceof IUploadFileRuleService) {
                List<Quartz> quartzList = quartzRepository.findAll();//查询定时任务
                for (UploadObject uploadObject : uploadObjectList) {
                    String[] uploadFileTypes = uploadObject.getUploadFileType().split(",");
                    List<UploadRateDto> uploadRateList = new ArrayList<>();
                    // uploadRate is a per-object flag. It becomes 1 once any type shows a
                    // percentage other than 100%, and is otherwise 0.
                    int uploadRate = 0;
                    for (int i = 0; i < uploadFileTypes.length; i++) {

                        // The job lookup, the monthly day check, the expected names, the synthetic
                        // E4 logs and the E2/E5 count below follow getUploadFileInfo step for
                        // step. A change to one of these methods needs the same change in the
                        // other.
                        String executeClass = "com.evravex.ipfcst.fileupload.job.UploadFile" + uploadFileTypes[i] + "Job";
                        List<Quartz> quartzs = quartzList.stream().filter(u -> executeClass.equals(u.getExecuteClass())).collect(Collectors.toList());
                        String cronStr = "";
                        if (quartzs.size() > 0) {
                            cronStr = quartzs.get(0).getCronExpression();
                        }
                        //E156电量 E158停运容量 E154计划检修：只在cron指定的每月日期统计
                        if (uploadFileTypes[i].equals("E156") || uploadFileTypes[i].equals("E154") || uploadFileTypes[i].equals("E158")) {
                            CronExpression cronExpression = null;
                            try {
                                cronExpression = new CronExpression(cronStr);
                            } catch (ParseException e) {
                                log.error("解析定时任务cron表达式失败：" + cronStr, e);
                                // As in getUploadFileInfo, an unparsable cron skips the type,
                                // which then also cannot affect the object's flag.
                                continue;
                            }
                            String str = cronExpression.getExpressionSummary();
                            String tempCron = "{" + str.replaceAll("\n", ",") + "}";
                            JSONObject json = JSONUtil.parseObj(tempCron);
                            String cronDaysOfMonth = (json.get("daysOfMonth")).toString();
                            Calendar calendar = Calendar.getInstance();//使用默认时区和语言环境获得一个日历。
                            calendar.setTime(new Date());
                            int paramDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                            if (paramDayOfMonth != Integer.parseInt(cronDaysOfMonth)) {
                                continue;
                            }
                        }
                        // The expected names come from the same province rule bean with the same
                        // cron string, so both dashboard views agree on the counts.
                        List<String> shoudFileNameList = uploadFileRuleService.getShouldFile(electricField, new Date(), uploadFileTypes[i], cronStr);
                        String uploadFileType = uploadFileTypes[i];
                        //某一个上报对象下，某一个上报文件类型，已经上传和全部上传的数据
                        List<UploadFileLog> filterList = uploadFileLogList.stream().filter(uploadFileLog -> uploadFileLog.getFileTypeEnum().equals(FileTypeEnum.valueOf(uploadFileType)) && uploadFileLog.getUploadObjectNo().equals(uploadObject.getObjectNo())).collect(Collectors.toList());
                        //应上报但还没有上报记录的文件名
                        List<String> noCreateFileNameList = shoudFileNameList.stream().filter(item -> !filterList.stream().map(e -> e.getFileName()).collect(Collectors.toList()).contains(item)).collect(Collectors.toList());

                        //没有上报记录的文件按未上报处理
                        for (String noCreateFileName : noCreateFileNameList) {
                            // The synthetic logs go into the shared notUploadFileList, which is
                            // filtered and sorted after all objects are processed.
                            UploadFileLog noCreateFileLog = new UploadFileLog();
                            noCreateFileLog.setUploadObjectNo(uploadObject.getObjectNo());
                            noCreateFileLog.setUploadObjectName(uploadObject.getUploadObjectName());
                            noCreateFileLog.setFileStatusEnum(FileStatusEnum.E4);
                            noCreateFileLog.setFileTypeEnum(FileTypeEnum.valueOf(uploadFileType));
                            noCreateFileLog.setFileName(noCreateFileName);
                            noCreateFileLog.setUploadProtocolEnum(uploadObject.getUploadProtocolEnum());
                            notUploadFileList.add(noCreateFileLog);
                        }

                        // The uploaded count again treats E2 and E5 as uploaded, without matching
                        // against the expected names.
                        List<UploadFileLog> normalList = uploadFileLogList.stream().filter(uploadFileLog -> uploadFileLog.getFileTypeEnum().equals(FileTypeEnum.valueOf(uploadFileType)) && uploadFileLog.getUploadObjectNo().equals(uploadObject.getObjectNo()) && uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E2) || uploadFileLog.getFileTypeEnum().equals(FileTypeEnum.valueOf(uploadFileType)) && uploadFileLog.getUploadObjectNo().equals(uploadObject.getObjectNo()) && uploadFileLog.getFileStatusEnum().equals(FileStatusEnum.E5)).collect(Collectors.toList());
                        UploadRateDto uploadRateDto = new UploadRateDto();
                        uploadRateDto.setShouldUploadNums(String.valueOf(shoudFileNameList.size()));
                        uploadRateDto.setUploadObjectName(uploadObject.getUploadObjectName());
                        uploadRateDto.setUploadTypeName(FileTypeEnum.valueOf(uploadFileType).getMessage());
                        uploadRateDto.setUploadNums(String.valueOf(normalList.size()));
                        BigDecimal normalB = new BigDecimal(normalList.size());
                        BigDecimal shouldB = new BigDecimal(shoudFileNameList.size());
                        if (shouldB.compareTo(new BigDecimal(0)) == 0) {
                            uploadRateDto.setUploadRate("未到时间");
                        } else {
                            BigDecimal rate = getRate(normalB, shouldB, uploadFileType);
                            NumberFormat numberFormat = NumberFormat.getPercentInstance();
                            numberFormat.setMaximumFractionDigits(0);
                            uploadRateDto.setUploadRate(numberFormat.format(rate.doubleValue()));
                        }
                        // The flag is never reset once it is 1, because later types are examined
                        // only while it is 0. For example, types at 100%, not yet due and 80% give
                        // 0, 0, then 1. The test compares formatted text, so it relies on the
                        // default locale printing a full rate as 100%.
                        if (uploadRate == 0) {
                            if (uploadRateDto.getUploadRate().equals("未到时间")) {
                                uploadRate = 0;
                            } else if (!uploadRateDto.getUploadRate().equals("100%")) {
                                uploadRate = 1;
                            } else {
                                uploadRate = 0;
                            }
                        }
                        uploadRateList.add(uploadRateDto);
                    }
                    // Each object yields a tree node keyed uploadObjectName, children and
                    // uploadRate, plus a selector entry whose value and label are both the object
                    // name. Objects with the same name give duplicate selector entries.
                    Map map = new HashMap();
                    map.put("uploadObjectName", uploadObject.getUploadObjectName());
                    map.put("children", uploadRateList);
                    map.put("uploadRate", uploadRate);
                    Map map1 = new HashMap();
                    map1.put("value", uploadObject.getUploadObjectName());
                    map1.put("label", uploadObject.getUploadObjectName());
                    uploadObjectRateList.add(map);
                    nameList.add(map1);

                }
            }
        }
        // The not-uploaded filtering and sorting match getUploadFileInfo, so both views list the
        // same missing files.
        List<UploadFileLog> returnUploadFileList = new ArrayList<>();
        if (notUploadFileList.size() > 0) {
            for (UploadObject uploadObject : uploadObjectList) {
                String[] uploadType = uploadObject.getUploadFileType().split(",");
                //未上传的文件信息集合
                for (int j = 0; j < uploadType.length; j++) {
                    String ut = uploadType[j];
                    List<UploadFileLog> filterTypeList = notUploadFileList.stream().filter(uploadFileLog -> (uploadFileLog.getFileTypeEnum().equals(FileTypeEnum.valueOf(ut)) && uploadFileLog.getUploadObjectNo().equals(uploadObject.getObjectNo()))).collect(Collectors.toList());
                    returnUploadFileList.addAll(filterTypeList);
                }
            }
        }
        // 未上传文件按上报对象number 文件类型 文件名 排序
        List<UploadFileLog> notUploadSortResultList = returnUploadFileList.stream().sorted(Comparator.comparing((UploadFileLog p) -> p.getUploadObjectNo()).thenComparing(UploadFileLog::getFileTypeEnum).thenComparing(UploadFileLog::getFileName)).collect(Collectors.toList());

        resultMap.put("uploadObjectRateList", uploadObjectRateList);
        resultMap.put("notUploadSortResultList", notUploadSortResultList);
        // nameList is added only here; getUploadFileInfo returns no selector data.
        resultMap.put("nameList", nameList);
        return resultMap;

    }

    /**
     * Filters UploadFileLog by createTime, from currentTime to the moment the query runs. Both
     * bounds are compared as strings, which orders correctly only because the yyyy-MM-dd HH:mm:ss
     * layout is fixed-width with the largest unit first.
     */
    private Specification<UploadFileLog> getQuerySpecification(Long currentTime) {
        return (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            // A null currentTime adds no predicate, and cb.and with an empty array then matches
            // every row.
            if (currentTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("createTime").as(String.class), DateFormatUtils.format(currentTime, "yyyy-MM-dd HH:mm:ss'")));
                // The upper bound is formatted when the lambda runs, that is at each query
                // execution, not when the specification is created.
                predicates.add(cb.lessThanOrEqualTo(root.get("createTime").as(String.class), DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss'")));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * 首页查询设备信息
     * 测风塔（测点）或者 环境信息（测点）
     *
     * @return
     */
    public List<Map<String, String>> getEquipmentInfo() {
        // If the station record cannot be loaded, an empty list is returned, so the page shows no
        // equipment instead of an error.
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("首页查询设备信息时获取场站信息失败", e);
            return new ArrayList<>();
        }
        List<Map<String, String>> equipmentInfoList = new ArrayList<>();
        // Station type code 1 lists weather stations; any other code lists wind towers. Both come
        // ordered by id ascending, each as a map with a string equipmentId and an equipmentName.
        if (electricField.getElectricFieldTypeEnum().getCode() == 1) {
            List<WeatherStationInfo> weatherStationInfoList = weatherStationInfoRepository.findAllByOrderByIdAsc();
            for (WeatherStationInfo weatherStationInfo : weatherStationInfoList) {
                Map<String, String> equipmentInfoMap = new HashMap<>();
                equipmentInfoMap.put("equipmentId", String.valueOf(weatherStationInfo.getId()));
                equipmentInfoMap.put("equipmentName", weatherStationInfo.getName());
                equipmentInfoList.add(equipmentInfoMap);
            }
        } else {
            List<WindTowerInfo> windTowerInfoList = windTowerInfoRepository.findAllByOrderByIdAsc();
            for (WindTowerInfo windTowerInfo : windTowerInfoList) {
                Map<String, String> equipmentInfoMap = new HashMap<>();
                equipmentInfoMap.put("equipmentId", String.valueOf(windTowerInfo.getId()));
                equipmentInfoMap.put("equipmentName", windTowerInfo.getName());
                equipmentInfoList.add(equipmentInfoMap);
            }
        }

        return equipmentInfoList;
    }

    /**
     * 气象站(测点) 查询相应的数据类型下最近6个时刻的数据
     * 测风塔(测点) 查询相应的数据类型下最近6个时刻的数据
     * 只处理数据类型显示优先级为 大于0 以下数据
     *
     * @param equipmentId
     * @return
     */
    public List<DashboardEquipmentDto> getEquipmentDataType(String equipmentId) {

        // This is a probe entity for Spring Data query by example, which ignores null properties
        // by default, so the match is on the equipment id and the nested attribute's equipment
        // type. equipmentId must be a decimal integer string, or parseInt throws before any
        // lookup.
        ProtocolGatherDataPoint protocolGatherDataPoint = new ProtocolGatherDataPoint();
        protocolGatherDataPoint.setEquipmentId(Integer.parseInt(equipmentId));
        EquipmentAttribute att = new EquipmentAttribute();
        ElectricField electricField = null;
        try {
            electricField = super.getElectricField();
        } catch (BusinessException e) {
            log.error("首页查询设备信息时获取场站信息失败", e);
            return new ArrayList<>();
        }
        // The equipment type follows the station type, as in getEquipmentInfo: code 1 means
        // weather station, anything else means wind tower.
        if (electricField.getElectricFieldTypeEnum().getCode() == 1) {
            att.setEquipmentType(EquipmentTypeEnum.WEATHERSTATION);
        } else {
            att.setEquipmentType(EquipmentTypeEnum.WINDTOWER);
        }
        protocolGatherDataPoint.setEquipmentAttribute(att);
        List<ProtocolGatherDataPoint> protocolGatherDataPointList = protocolGatherDataPointRepository.findAll(Example.of(protocolGatherDataPoint));
        //首页显示气象字段集合
        List<ProtocolGatherDataPoint> displayDataTypeList = protocolGatherDataPointList.stream().filter(w -> w.getShowOnHomePage() > 0).collect(Collectors.toList());
        // Only points with showOnHomePage greater than 0 appear, ordered by that value ascending.
        // The same value is also returned as displayOrder.
        displayDataTypeList.sort(Comparator.comparing(ProtocolGatherDataPoint::getShowOnHomePage));

        List<DashboardEquipmentDto> equipmentDataTypeList = new ArrayList<>();
        if (electricField.getElectricFieldTypeEnum().getCode() == 1) {//表示气象站
            // findById(...).get() throws NoSuchElementException when the id is not a known weather
            // station, so callers are expected to pass an id taken from getEquipmentInfo.
            WeatherStationInfo weatherStationInfo = weatherStationInfoRepository.findById(Integer.parseInt(equipmentId)).get();
            long interval = 0;
            // An interval of exactly 60 uses 1-minute slots; any other value uses 5-minute slots.
            if (weatherStationInfo.getInterval() == 60) {
                //间隔1分钟
                interval = 60 * 1000;
            } else {
                interval = 60 * 5 * 1000;
            }
            Date endTime = new Date();
            long startDateTime = 0;
            long endDateTime = 0;
            try {
                // The start and end slots are the moments for now minus 30 minutes and for now, as
                // computed by DateMomentUtil with the chosen interval. If that call throws, the
                // error is logged and both values stay 0.
                startDateTime = DateMomentUtil.getMomentTime(endTime.getTime() - 30 * 60 * 1000, 1, interval);
                endDateTime = DateMomentUtil.getMomentTime(endTime.getTime(), 1, interval);
            } catch (Exception e) {
                log.error("获取环境数据出错：", e);
            }
            List tempList = new ArrayList();
            List timeList = new ArrayList();
            long tempDateTime = startDateTime;
            // Labels step by the interval from start to end, inclusive. The reverse sort keeps the
            // six latest, and the ascending sort then restores time order. For example, 5-minute
            // moments from 10:00 to 10:30 give seven labels, of which 10:05 to 10:30 remain.
            while (tempDateTime <= endDateTime) {
                tempList.add(DateFormatUtils.format(tempDateTime, "HH:mm"));
                tempDateTime = tempDateTime + interval;
            }
            tempList.sort(Comparator.reverseOrder());
            timeList.addAll(tempList.subList(0, 6));
            Collections.sort(timeList);
            // Readings from the last two hours are loaded once and sorted by time. Each label is
            // then matched to readings by their HH:mm text alone.
            List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(new Date().getTime() - 2 * 60 * 60 * 1000), new Date(), Integer.parseInt(equipmentId));
            weatherStationStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));

            for (ProtocolGatherDataPoint p : displayDataTypeList) {
                List<TimeAndDataDto> list = new ArrayList<>();
                String filedName = p.getEquipmentAttribute().getFieldName();
                // The getter name is built from the attribute's field name, for example
                // wsInstHubHeight becomes getWsInstHubHeight, and is called by reflection on the
                // status entity. The getter must be public and return BigDecimal.
                filedName = "get" + filedName.toUpperCase().charAt(0) + filedName.substring(1);
                DashboardEquipmentDto dashboardEquipmentDto = new DashboardEquipmentDto();
                for (int i = 0; i < timeList.size(); i++) {
                    int finalI = i;
                    List<WeatherStationStatusData> dataList = weatherStationStatusDataList.stream().filter(a -> {
                        return timeList.get(finalI).equals(DateFormatUtils.format(a.getTime(), "HH:mm"));
                    }).collect(Collectors.toList());
                    // A label with no reading is left out of the series rather than added as a
                    // gap, so a series can have fewer than six points. With several readings in
                    // one minute, the earliest one after sorting is used.
                    if (dataList.size() > 0) {
                        TimeAndDataDto timeAndDataDto = new TimeAndDataDto();
                        timeAndDataDto.setTime(timeList.get(i).toString());
                        timeAndDataDto.setVal(null);
                        try {
                            WeatherStationStatusData weatherStationStatusData =dataList.get(0);
                            Method method = weatherStationStatusData.getClass().getMethod(filedName);
                            method.setAccessible(true);
                            BigDecimal value = (BigDecimal) method.invoke(weatherStationStatusData);
                            // A value of -99 is sent as null. A null value or a missing getter is
                            // caught and logged, and the point is still added with val null.
                            timeAndDataDto.setVal(value.doubleValue()== -99 ? null : value.doubleValue());
                        } catch (Exception e) {
                            log.error("获取首页气象站字段" + filedName + "失败", e);
                        }
                        list.add(timeAndDataDto);
                    }
                }

                // The series name, order and unit come from the gather point's equipment
                // attribute, so the page labels each series without extra lookups.
                dashboardEquipmentDto.setDataTypeName(p.getEquipmentAttribute().getExplanation());
                dashboardEquipmentDto.setDisplayOrder(p.getShowOnHomePage());
                dashboardEquipmentDto.setUnit(p.getEquipmentAttribute().getMeasurementUnits());
                dashboardEquipmentDto.setTimeAndDataDtoList(list);
                equipmentDataTypeList.add(dashboardEquipmentDto);
            }

        } else {
            // The same steps apply for wind towers; only the repositories and the status entity
            // differ. An unknown id again makes get() throw.
            WindTowerInfo windTowerInfo = windTowerInfoRepository.findById(Integer.parseInt(equipmentId)).get();
            long interval = 0;
            if (windTowerInfo.getInterval() == 60) {
                //间隔1分钟
                interval = 60 * 1000;
            } else {
                interval = 60 * 5 * 1000;
            }
            Date endTime = new Date();
            long startDateTime = 0;
            long endDateTime = 0;
            try {
                // The window and slot rules match the weather-station branch: the last 30 minutes
                // at 1- or 5-minute moments, with the latest six labels kept.
                startDateTime = DateMomentUtil.getMomentTime(endTime.getTime() - 30 * 60 * 1000, 1, interval);
                endDateTime = DateMomentUtil.getMomentTime(endTime.getTime(), 1, interval);
            } catch (Exception e) {
                log.error("获取环境数据出错：", e);
            }
            List tempList = new ArrayList();
            List timeList = new ArrayList();
            long tempDateTime = startDateTime;
            while (tempDateTime <= endDateTime) {
                tempList.add(DateFormatUtils.format(tempDateTime, "HH:mm"));
                tempDateTime = tempDateTime + interval;
            }
            tempList.sort(Comparator.reverseOrder());
            timeList.addAll(tempList.subList(0, 6));
            Collections.sort(timeList);
            // This repository takes the equipment number first and then the time range, the
            // reverse of the weather-station query.
            List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(Integer.parseInt(equipmentId), new Date(new Date().getTime() - 2 * 60 * 60 * 1000), new Date());
            windTowerStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));

            for (ProtocolGatherDataPoint p : displayDataTypeList) {
                List<TimeAndDataDto> list = new ArrayList<>();
                String filedName = p.getEquipmentAttribute().getFieldName();
                filedName = "get" + filedName.toUpperCase().charAt(0) + filedName.substring(1);
                DashboardEquipmentDto dashboardEquipmentDto = new DashboardEquipmentDto();
                for (int i = 0; i < timeList.size(); i++) {
                    int finalI = i;
                    List<WindTowerStatusData> dataList = windTowerStatusDataList.stream().filter(a -> {
                        return timeList.get(finalI).equals(DateFormatUtils.format(a.getTime(), "HH:mm"));
                    }).collect(Collectors.toList());
                    if (dataList.size() > 0) {
                        TimeAndDataDto timeAndDataDto = new TimeAndDataDto();
                        timeAndDataDto.setTime(timeList.get(i).toString());
                        timeAndDataDto.setVal(null);
                        try {
                            WindTowerStatusData windTowerStatusData = dataList.get(0);
                            Method method = windTowerStatusData.getClass().getMethod(filedName);
                            BigDecimal value = (BigDecimal) method.invoke(windTowerStatusData);
                            // As for weather stations, -99 becomes null and reflection errors
                            // leave the point with a null value.
                            timeAndDataDto.setVal(value.doubleValue()== -99 ? null : value.doubleValue());
                        } catch (Exception e) {
                            log.error("获取首页测风塔字段" + filedName + "失败", e);
                        }
                        list.add(timeAndDataDto);
                    }
                }

                dashboardEquipmentDto.setDataTypeName(p.getEquipmentAttribute().getExplanation());
                dashboardEquipmentDto.setDisplayOrder(p.getShowOnHomePage());
                dashboardEquipmentDto.setUnit(p.getEquipmentAttribute().getMeasurementUnits());
                dashboardEquipmentDto.setTimeAndDataDtoList(list);
                equipmentDataTypeList.add(dashboardEquipmentDto);
            }
        }
        return equipmentDataTypeList;
    }

    /**
     * 查询当日超短期、短期预测数据，以及场站实际、可用、理论功率和测风塔轮毂高度风速
     *
     * @return
     */
    public Map<String, List> getCompositeData() {
        // Covers today, from the start to the last moment of the day as returned by
        // DateMomentUtil.
        Date d = new Date();
        Long startDateTime = DateMomentUtil.getDayStartTime(d.getTime());
        Long endDateTime = DateMomentUtil.getDayLastTime(d.getTime());

        // cst_kh_point selects ultra-short-term forecast rows by their forecastHowLongAgo value,
        // and it also sets how far past now those values are drawn. If it cannot be read, the
        // error is logged, an E1 system alarm is saved and 1 is kept. A non-numeric value makes
        // parseInt throw.
        String khPoint = "1";
        try {
            khPoint = super.getSysParameter("cst_kh_point", "1");
        } catch (RuntimeException e) {
            String errorInfo = "参数表cst_kh_point获取失败";
            log.error(errorInfo, e);
            String name = "参数表cst_kh_point获取失败";
            String describe = "参数表cst_kh_point获取失败";
            String solution = "使用默认值1";
            super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
        }
        List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermHisRepository
                .findByForecastTimeBetweenAndForecastHowLongAgo(startDateTime, endDateTime, Integer.parseInt(khPoint));

        // Forecast values are keyed by forecastTime in milliseconds, and a second row with the
        // same time overwrites the first. A key must fall exactly on the 15-minute grid below to
        // be drawn.
        Map<Long, Double> cdqMap = new HashMap<>();
        for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTermHis : forecastPowerUltraShortTermHisList) {
            cdqMap.put(forecastPowerUltraShortTermHis.getForecastTime(), forecastPowerUltraShortTermHis.getAbleValue().doubleValue());
        }
        // st_kh_point selects short-term forecast rows in the same way and falls back to 1 with an
        // alarm, but it has no cut-off at now.
        String stkhPoint = "1";
        try {
            stkhPoint = super.getSysParameter("st_kh_point", "1");
        } catch (RuntimeException e) {
            String errorInfo = "参数表st_kh_point获取失败";
            log.error(errorInfo, e);
            String name = "参数表st_kh_point获取失败";
            String describe = "参数表st_kh_point获取失败";
            String solution = "使用默认值1";
            super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
        }
        List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermHisRepository
                .findByForecastTimeBetweenAndForecastHowLongAgo(startDateTime, endDateTime, Integer.parseInt(stkhPoint));
        Map<Long, Double> dqMap = new HashMap<>();
        for (ForecastPowerShortTermHis forecastPowerShortTermHis : forecastPowerShortTermHisList) {
            dqMap.put(forecastPowerShortTermHis.getForecastTime(), forecastPowerShortTermHis.getAbleValue().doubleValue());
        }

        List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository
                .findByTimeBetween(new Date(startDateTime), new Date(endDateTime));
        Map<Long, Double> sjMap = new HashMap<>();
        Map<Long, Double> kyMap = new HashMap<>();
        Map<Long, Double> llMap = new HashMap<>();
        // Power readings are truncated to the minute, so a reading stamped 10:15:30 fills the
        // 10:15 slot, while readings at other minutes never match any slot. With several readings
        // in one minute, the last one read wins.
        for (PowerStationStatusData powerStationStatusData : powerStationStatusDataList) {
            Calendar date = Calendar.getInstance();
            //将秒、毫秒域设为0
            date.setTimeInMillis(powerStationStatusData.getTime().getTime());
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            sjMap.put(date.getTimeInMillis(), powerStationStatusData.getRealValue().doubleValue());
            kyMap.put(date.getTimeInMillis(), powerStationStatusData.getAbleValue().doubleValue());
            llMap.put(date.getTimeInMillis(), powerStationStatusData.getTheoryValue().doubleValue());
        }

        // Wind tower hub-height speeds are keyed by their exact time, seconds and milliseconds
        // included, so only readings stamped exactly on a quarter hour appear.
        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByTimeBetween(new Date(startDateTime), new Date(endDateTime));
        Map<Long, Double> lggdfsMap = new HashMap<>();
        for (WindTowerStatusData windTowerStatusData : windTowerStatusDataList) {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(windTowerStatusData.getTime().getTime());
            lggdfsMap.put(date.getTimeInMillis(), windTowerStatusData.getWsInstHubHeight().doubleValue());
        }

        List cdqList = new ArrayList();
        List dqList = new ArrayList();
        List sjList = new ArrayList();
        List kyList = new ArrayList();
        List llList = new ArrayList();
        List timeList = new ArrayList();
        List lggdfsList = new ArrayList();
        // currentTime is taken once, so every series is cut off at the same instant.
        long currentTime = System.currentTimeMillis();
        // There is one slot every 15 minutes from the start of the day up to, but not including,
        // its last moment. A 24-hour day yields 96 slots labelled 00:00 to 23:45. Each list gets
        // exactly one entry per slot, so all lists stay index-aligned with timeList.
        for (long tempDateTime = startDateTime; tempDateTime < endDateTime; tempDateTime = tempDateTime + 15 * 60 * 1000) {
            String time = DateFormatUtils.format(tempDateTime, "HH:mm");
            timeList.add(time);

            if (cdqMap.get(tempDateTime) != null) {
                // Ultra-short-term values later than now plus khPoint quarter hours are hidden.
                // For example, with khPoint 4 at 10:07, slots up to 11:00 are shown, since 11:15
                // is after 11:07.
                if (tempDateTime > currentTime + Long.parseLong(khPoint) * 1000 * 60 * 15) {
                    cdqList.add(null);
                } else {
                    cdqList.add(cdqMap.get(tempDateTime));
                }
            } else {
                cdqList.add(null);
            }
            // Short-term forecast values are drawn for the whole day; a slot without a row is
            // null.
            if (dqMap.get(tempDateTime) != null) {
                dqList.add(dqMap.get(tempDateTime));
            } else {
                dqList.add(null);
            }
            if (sjMap.get(tempDateTime) != null) {
                // For measured series, -99.0 means no data and is sent as null. Actual power is
                // also blanked for future slots, while available and theoretical power have no
                // such cut-off.
                if (sjMap.get(tempDateTime) == -99.0) {
                    sjList.add(null);
                } else {
                    if (tempDateTime > currentTime) {
                        sjList.add(null);
                    } else {
                        sjList.add(sjMap.get(tempDateTime));
                    }
                }
            } else {
                sjList.add(null);
            }
            if (kyMap.get(tempDateTime) != null) {
                if (kyMap.get(tempDateTime) == -99.0) {
                    kyList.add(null);
                } else {
                    kyList.add(kyMap.get(tempDateTime));
                }
            } else {
                kyList.add(null);
            }
            if (llMap.get(tempDateTime) != null) {
                if (llMap.get(tempDateTime) == -99.0) {
                    llList.add(null);
                } else {
                    llList.add(llMap.get(tempDateTime));
                }
            } else {
                llList.add(null);
            }
            // Hub-height wind speed uses the same -99.0 rule, with no future cut-off.
            if (lggdfsMap.get(tempDateTime) != null) {
                if (lggdfsMap.get(tempDateTime) == -99.0) {
                    lggdfsList.add(null);
                } else {
                    lggdfsList.add(lggdfsMap.get(tempDateTime));
                }
            } else {
                lggdfsList.add(null);
            }

        }
        Map resultMap = new HashMap();
        resultMap.put("sjList", sjList);
        resultMap.put("kyList", kyList);
        resultMap.put("llList", llList);
        resultMap.put("dqList", dqList);
        resultMap.put("cdqList", cdqList);
        resultMap.put("timeList", timeList);
        resultMap.put("lggdfsList", lggdfsList);
        // The display flags default to 1 and 0. If the first read throws, the second is not
        // attempted and both keep their defaults, and one alarm covers both.
        String displayKyLl = "1";
        String displayLggdfs = "0";
        try {
            displayKyLl = super.getSysParameter("DISPLAY_KY_LL", "1");
            displayLggdfs = super.getSysParameter("DISPLAY_LGGDFS", "0");
        } catch (RuntimeException e) {
            String errorInfo = "参数表DISPLAY_KY_LL或DISPLAY_LGGDFS获取失败";
            log.error(errorInfo, e);
            String name = "参数表DISPLAY_KY_LL或DISPLAY_LGGDFS获取失败";
            String describe = "参数表DISPLAY_KY_LL或DISPLAY_LGGDFS获取失败";
            String solution = "使用默认值1";
            super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
        }
        resultMap.put("displayKyLl", displayKyLl);
        resultMap.put("displayLggdfs", displayLggdfs);
        return resultMap;
    }

    /**
     * 查询当日超短期、短期预测数据，以及场站实际、可用、理论功率和测风塔轮毂高度风速（One表）
     *
     * @return
     */
    public Map<String, List> getCompositeDataOne() {
        // Builds the same series from the One tables: the One forecast histories and
        // PowerStationStatusDataOne. Wind tower speeds and the display parameters come from the
        // same sources as in getCompositeData, so a change to the slot logic needs to be made in
        // both methods.
        Date d = new Date();
        Long startDateTime = DateMomentUtil.getDayStartTime(d.getTime());
        Long endDateTime = DateMomentUtil.getDayLastTime(d.getTime());

        String khPoint = "1";
        try {
            khPoint = super.getSysParameter("cst_kh_point", "1");
        } catch (RuntimeException e) {
            String errorInfo = "参数表cst_kh_point获取失败";
            log.error(errorInfo, e);
            String name = "参数表cst_kh_point获取失败";
            String describe = "参数表cst_kh_point获取失败";
            String solution = "使用默认值1";
            super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
        }
        // The same cst_kh_point row selection and cut-off apply to the One ultra-short-term
        // history.
        List<ForecastPowerUltraShortTermOneHis> forecastPowerUltraShortTermOneHisList = forecastPowerUltraShortTermOneHisRepository
                .findByForecastTimeBetweenAndForecastHowLongAgo(startDateTime, endDateTime, Integer.parseInt(khPoint));

        Map<Long, Double> cdqMap = new HashMap<>();
        for (ForecastPowerUltraShortTermOneHis forecastPowerUltraShortTermOneHis : forecastPowerUltraShortTermOneHisList) {
            cdqMap.put(forecastPowerUltraShortTermOneHis.getForecastTime(), forecastPowerUltraShortTermOneHis.getAbleValue().doubleValue());
        }
        String stkhPoint = "1";
        try {
            stkhPoint = super.getSysParameter("st_kh_point", "1");
        } catch (RuntimeException e) {
            String errorInfo = "参数表st_kh_point获取失败";
            log.error(errorInfo, e);
            String name = "参数表st_kh_point获取失败";
            String describe = "参数表st_kh_point获取失败";
            String solution = "使用默认值1";
            super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
        }
        List<ForecastPowerShortTermOneHis> forecastPowerShortTermOneHisList = forecastPowerShortTermOneHisRepository
                .findByForecastTimeBetweenAndForecastHowLongAgo(startDateTime, endDateTime, Integer.parseInt(stkhPoint));
        Map<Long, Double> dqMap = new HashMap<>();
        for (ForecastPowerShortTermOneHis forecastPowerShortTermOneHis : forecastPowerShortTermOneHisList) {
            dqMap.put(forecastPowerShortTermOneHis.getForecastTime(), forecastPowerShortTermOneHis.getAbleValue().doubleValue());
        }

        // One-table power readings are truncated to the minute and treated with -99.0 exactly as
        // in getCompositeData.
        List<PowerStationStatusDataOne> powerStationStatusDataOneList = powerStationStatusDataOneRepository
                .findByTimeBetween(new Date(startDateTime), new Date(endDateTime));
        Map<Long, Double> sjMap = new HashMap<>();
        Map<Long, Double> kyMap = new HashMap<>();
        Map<Long, Double> llMap = new HashMap<>();
        for (PowerStationStatusDataOne powerStationStatusDataOne : powerStationStatusDataOneList) {
            Calendar date = Calendar.getInstance();
            //将秒、毫秒域设为0
            date.setTimeInMillis(powerStationStatusDataOne.getTime().getTime());
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
            sjMap.put(date.getTimeInMillis(), powerStationStatusDataOne.getRealValue().doubleValue());
            kyMap.put(date.getTimeInMillis(), powerStationStatusDataOne.getAbleValue().doubleValue());
            llMap.put(date.getTimeInMillis(), powerStationStatusDataOne.getTheoryValue().doubleValue());
        }

        List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByTimeBetween(new Date(startDateTime), new Date(endDateTime));
        Map<Long, Double> lggdfsMap = new HashMap<>();
        for (WindTowerStatusData windTowerStatusData : windTowerStatusDataList) {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(windTowerStatusData.getTime().getTime());
            lggdfsMap.put(date.getTimeInMillis(), windTowerStatusData.getWsInstHubHeight().doubleValue());
        }

        List cdqList = new ArrayList();
        List dqList = new ArrayList();
        List sjList = new ArrayList();
        List kyList = new ArrayList();
        List llList = new ArrayList();
        List timeList = new ArrayList();
        List lggdfsList = new ArrayList();
        long currentTime = System.currentTimeMillis();
        // The slot loop is identical: 96 index-aligned entries per list for a full day,
        // ultra-short-term values cut at khPoint quarter hours past now, and actual power cut at
        // now.
        for (long tempDateTime = startDateTime; tempDateTime < endDateTime; tempDateTime = tempDateTime + 15 * 60 * 1000) {
            String time = DateFormatUtils.format(tempDateTime, "HH:mm");
            timeList.add(time);

            if (cdqMap.get(tempDateTime) != null) {
                if (tempDateTime > currentTime + Long.parseLong(khPoint) * 1000 * 60 * 15) {
                    cdqList.add(null);
                } else {
                    cdqList.add(cdqMap.get(tempDateTime));
                }
            } else {
                cdqList.add(null);
            }
            if (dqMap.get(tempDateTime) != null) {
                dqList.add(dqMap.get(tempDateTime));
            } else {
                dqList.add(null);
            }
            if (sjMap.get(tempDateTime) != null) {
                if (sjMap.get(tempDateTime) == -99.0) {
                    sjList.add(null);
                } else {
                    if (tempDateTime > currentTime) {
                        sjList.add(null);
                    } else {
                        sjList.add(sjMap.get(tempDateTime));
                    }
                }
            } else {
                sjList.add(null);
            }
            if (kyMap.get(tempDateTime) != null) {
                if (kyMap.get(tempDateTime) == -99.0) {
                    kyList.add(null);
                } else {
                    kyList.add(kyMap.get(tempDateTime));
                }
            } else {
                kyList.add(null);
            }
            if (llMap.get(tempDateTime) != null) {
                if (llMap.get(tempDateTime) == -99.0) {
                    llList.add(null);
                } else {
                    llList.add(llMap.get(tempDateTime));
                }
            } else {
                llList.add(null);
            }
            if (lggdfsMap.get(tempDateTime) != null) {
                if (lggdfsMap.get(tempDateTime) == -99.0) {
                    lggdfsList.add(null);
                } else {
                    lggdfsList.add(lggdfsMap.get(tempDateTime));
                }
            } else {
                lggdfsList.add(null);
            }

        }

        Map resultMap = new HashMap();
        resultMap.put("sjList", sjList);
        resultMap.put("kyList", kyList);
        resultMap.put("llList", llList);
        resultMap.put("dqList", dqList);
        resultMap.put("cdqList", cdqList);
        resultMap.put("timeList", timeList);
        resultMap.put("lggdfsList", lggdfsList);
        String displayKyLl = "1";
        String displayLggdfs = "0";
        try {
            displayKyLl = super.getSysParameter("DISPLAY_KY_LL", "1");
            displayLggdfs = super.getSysParameter("DISPLAY_LGGDFS", "0");
        } catch (RuntimeException e) {
            String errorInfo = "参数表DISPLAY_KY_LL或DISPLAY_LGGDFS获取失败";
            log.error(errorInfo, e);
            String name = "参数表DISPLAY_KY_LL或DISPLAY_LGGDFS获取失败";
            String describe = "参数表DISPLAY_KY_LL或DISPLAY_LGGDFS获取失败";
            String solution = "使用默认值1";
            super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
        }
        resultMap.put("displayKyLl", displayKyLl);
        resultMap.put("displayLggdfs", displayLggdfs);
        return resultMap;
    }


    /**
     * 首页查询当前系统时间,获取当日通道断连记录
     *
     * @return
     */
    public List<ChannelDisconLog> getChannelDisconLog() {

        // Returns today's disconnection logs, newest first by creation time; the sort is done in
        // memory after the query.
        Long nowDate = new Date().getTime();
        Date startTime = DateTimeUtil.getDayStartTime(nowDate);
        Date endTime = DateTimeUtil.getDayLastTime(nowDate);


        List<ChannelDisconLog> channelDisconLogList = channelDisconLogRepository.findByCreateTimeBetween(startTime, endTime);
        channelDisconLogList.sort(Comparator.comparing(AbstractBaseEntity::getCreateTime).reversed());
        return channelDisconLogList;

    }

    /**
     * 限电计划执行省调插件通讯使用
     *
     * @param powerLimitPlanSign
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public void savePowerLimitPlanSign(PowerLimitPlanSign powerLimitPlanSign) {

        // The entity is saved first so its id is available when the message is built.
        powerLimitPlanSignRepository.save(powerLimitPlanSign);

        Map<String, Object> map = new HashMap<>();
        map.put("id", powerLimitPlanSign.getId());
        map.put("sign", powerLimitPlanSign.getSign());
        // The id and sign are posted as a form to the console's power-station data packer
        // endpoint, and the reply body is read but not used. An exception from the post leaves the
        // method, and Spring's default rule rolls back the save when that exception is unchecked.
        HttpRequest.post(consoleUrl + "/powerStationDataPacker")
                .form(map)
                .execute()
                .body();

    }

    /**
     * 限电计划
     *
     * @return
     */
    public PowerLimitPlanSign getPowerLimitPlanSign() {
        // The plan sign lives in the row with id 1. If that row is missing, an unsaved default
        // with sign 0 is returned, and nothing is written.
        Optional<PowerLimitPlanSign> powerLimitPlanSignOptional = powerLimitPlanSignRepository.findById(1);
        if (powerLimitPlanSignOptional.isPresent()) {
            return powerLimitPlanSignOptional.get();
        }
        PowerLimitPlanSign powerLimitPlanSign = new PowerLimitPlanSign();
        powerLimitPlanSign.setId(1);
        powerLimitPlanSign.setSign(0);
        return powerLimitPlanSign;
    }

    /**
     * 状态栏状态查询
     *
     * @return
     */
    public List<ChannelAlarmInfo> getChannelAlarmInfo() {
        // Returns every status-bar alarm row, with no filter and no ordering.
        return channelAlarmInfoRepository.findAll();
    }

    /**
     * 状态栏状态保存 一条、多条都允许调用
     *
     * @param channelAlarmInfos
     */
    public void saveChannelAlarmInfoAll(List<ChannelAlarmInfo> channelAlarmInfos) {
        // Replaces the whole table: every existing row is deleted before the given rows are saved,
        // so passing an empty list clears all status-bar alarms.
        channelAlarmInfoRepository.deleteAll();
        channelAlarmInfoRepository.saveAll(channelAlarmInfos);
    }


    /**
     * 获取系统版本号
     *
     * @return
     */
    public List getSysVersion() {
        // Asks a fixed local version endpoint for four version strings and returns them as a
        // single map inside a one-element list.
        List list = new ArrayList();
        Map map = new HashMap<>();
        String reportVersion = "";
        String consoleVersion = "";
        String monitorVersion = "";
        String libVersion = "";
        try {
            String body = HttpRequest.get("https://localhost:8088/version")
                    .execute()
                    .body();
            JSONObject json = JSONUtil.parseObj(body);

            // A missing key throws on toString and is caught below. Values read before the failure
            // are kept, and the rest stay empty strings.
            reportVersion = (json.get("reportVersion")).toString();
            consoleVersion = (json.get("consoleVersion")).toString();
            monitorVersion = (json.get("monitorVersion")).toString();
            libVersion = (json.get("libVersion")).toString();
        } catch (Exception e) {
            log.error("从monitor获取版本号失败", e);
        }
        map.put("reportVersion", reportVersion);
        map.put("consoleVersion", consoleVersion);
        map.put("monitorVersion", monitorVersion);
        map.put("libVersion", libVersion);

        list.add(map);

        return list;
    }

    /**
     * 数据是否正常查询
     *
     * @return
     */
    public Map<String, String> getIsAbnormal() {
        // Reads isAbnormalData and isAbnormalInfo from the console as strings. On any failure,
        // such as a missing key, the map is returned empty or holding only the first entry.
        Map<String, String> map = new HashMap<>();
        try {
            String body = HttpRequest.get(consoleUrl + "/windTowerStatusData/isAbnormal")
                    .execute()
                    .body();
            JSONObject json = JSONUtil.parseObj(body);
            map.put("isAbnormalData", json.get("isAbnormalData").toString());
            map.put("isAbnormalInfo", json.get("isAbnormalInfo").toString());
        } catch (Exception e) {
            log.error("获取测风塔数据是否是正常失败", e);
        }
        return map;

    }


    /**
     * 首页查询上报对象的文件上报类型
     */
    public Object getUploadFileType() {
        try {
            // Collects a value/label map for every file type on every upload object. distinct
            // relies on HashMap equality, so a type configured on several objects appears once, in
            // first-seen order.
            List list = new ArrayList<>();
            List<UploadObject> allUploadObject = uploadObjectRepository.findAll();

            for (UploadObject u : allUploadObject) {
                String[] fileTypeArray = u.getUploadFileType().split(",");
                for (String fileType : fileTypeArray) {
                    Map map = new HashMap<>();
                    // An unknown type name makes valueOf throw. The catch logs it, and the method
                    // returns null rather than a partial list.
                    FileTypeEnum fileTypeEnum = FileTypeEnum.valueOf(fileType);
                    map.put("value", fileTypeEnum.name());
                    map.put("label", fileTypeEnum.getMessage());
                    list.add(map);
                }
            }
            return list.stream().distinct().collect(Collectors.toList());
        } catch (Exception e) {
            log.error("首页查询上报对象的文件类型失败：", e);
            return null;
        }
    }

    /**
     * 查询参数表
     * 以非事务方式执行，不加入上层事务
     *
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public SysParameter getParameterBySysKey(String sysKey) {
        // NOT_SUPPORTED suspends any caller transaction while this read runs, so the lookup never
        // joins or holds the caller's transaction.
        return sysParameterRepository.findBySysKeyEquals(sysKey);
    }
}
