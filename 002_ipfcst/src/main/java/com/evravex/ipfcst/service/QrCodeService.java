/*
 * Builds QR-code payloads from a power station's stored data and renders some of them as images.
 * Most generators lay a day or a time range on a 15-minute grid and write one pipe-separated value
 * per slot, with a sentinel where no row matches. The text is compressed through GzipUtil and
 * wrapped in a JSON envelope carrying taskNo, taskType, partNo and partTotal. The *Content methods
 * return one envelope string per compressed part, while the *Code methods write a single 500x500
 * JPEG QR image to the HTTP response. statusRunningAnalysis reads the status JSON built by
 * generateRunningStatusCode back and prints it.
 */
package com.evravex.ipfcst.service;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.extra.qrcode.QrCodeUtil;
import cn.hutool.extra.qrcode.QrConfig;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;
import com.evravex.ipfcst.common.data.entity.ChannelDisconLog;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.FileAnalysisRecord;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.FileAnalysisRecordRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.dto.ChannelStatusDto;
import com.evravex.ipfcst.dto.UploadRateDto;
import com.evravex.ipfcst.util.GzipUtil;

import java.awt.Color;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;


/**
 * 二维码Service
 */
@Service
public class QrCodeService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(QrCodeService.class);
    /** 电站状态实时数据实体Repository */
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    /** 气象站状态实时数据实体Repository */
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    /** 测风塔状态实时数据实体Repository */
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    /** 文件解析记录实体Repository */
    private final FileAnalysisRecordRepository fileAnalysisRecordRepository;

    /** 仪表板Service */
    private final DashboardService dashboardService;
    /** 二维码格式 */
    private static final String IMAGE_TYPE="jpg";
    /** 超短期预测历史实体Repository */
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    /** 风机信息实体Repository */
    private final WindTurbineInfoRepository windTurbineInfoRepository;
    /** 测风塔信息Service */
    private final WindTowerInfoService windTowerInfoService;
    /** 风机状态实时数据实体Repository */
    private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;
    /** 系统参数表实体Repository */
    private final SysParameterRepository sysParameterRepository;

    /**
     * 构造函数
     * @param powerStationStatusDataRepository 电站状态实时数据实体Repository
     * @param weatherStationStatusDataRepository 气象站状态实时数据实体Repository
     * @param windTowerStatusDataRepository 测风塔状态实时数据实体Repository
     * @param fileAnalysisRecordRepository 文件解析记录实体Repository
     * @param dashboardService 仪表板Service
     * @param forecastPowerUltraShortTermHisRepository 超短期预测历史实体Repository
     * @param windTurbineInfoRepository 风机信息实体Repository
     * @param windTowerInfoService 测风塔信息Service
     * @param windTurbineStatusDataRepository 风机状态实时数据实体Repository
     * @param sysParameterRepository 系统参数表实体Repository
     */
    @Autowired
    public QrCodeService(PowerStationStatusDataRepository powerStationStatusDataRepository, WeatherStationStatusDataRepository weatherStationStatusDataRepository, WindTowerStatusDataRepository windTowerStatusDataRepository, FileAnalysisRecordRepository fileAnalysisRecordRepository, DashboardService dashboardService, ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository, WindTurbineInfoRepository windTurbineInfoRepository, WindTowerInfoService windTowerInfoService, WindTurbineStatusDataRepository windTurbineStatusDataRepository, SysParameterRepository sysParameterRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.fileAnalysisRecordRepository = fileAnalysisRecordRepository;
        this.dashboardService = dashboardService;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.windTurbineInfoRepository = windTurbineInfoRepository;
        this.windTowerInfoService = windTowerInfoService;
        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
        this.sysParameterRepository = sysParameterRepository;
    }

    /**
     * 生成二维码内容并压缩
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return java.util.List<java.lang.String> 总二维码内容
     * @throws IOException .
     * @throws BusinessException 无基础信息异常
     */
    public List<String> generateRealPowerCodeContent(Long startTime, Long endTime) throws IOException,BusinessException {
        // Station settings come from BaseService; the station code heads the payload and also
        // prefixes the task number.
        ElectricField electricField = this.getElectricField();
        // One slot is 900000 ms (15 minutes). A start that is off the grid is rounded up to the
        // next boundary, never down. For example, 1000000 gives 1000000 - 100000 + 900000 =
        // 1800000. A start already on a boundary is kept.
        long timeStep =900000L;
        if (startTime%timeStep != 0) {
            startTime = startTime - (startTime%timeStep) + timeStep;
        }
        // Header is "stationCode|alignedStart|". A reader rebuilds each slot's time from this
        // start plus 15 minutes per value.
        String content = electricField.getStationCode()+"|"+startTime.toString()+"|";
        // The whole range is fetched once and matched in memory per slot. A row only counts if its
        // timestamp equals the slot time to the millisecond, so rows a few seconds off the grid
        // fall back to the sentinel.
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime),new Date(endTime));
        // Both ends are inclusive: from 00:00 to 01:00 gives five values. If endTime is before the
        // aligned start, no values follow the header.
        for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
            long finalTime = stepTime;
            List<PowerStationStatusData> pFilter = pList.stream().filter(p->p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (pFilter!= null && pFilter.size() >0){
                // Only the first matching row is used. setScale(2,4) rounds half-up to two
                // decimals, so 12.345 becomes 12.35. A slot without data gets the sentinel -0.99.
                content += pFilter.get(0).getRealValue().setScale(2,4).toString()+"|";
            }else {
                content += "-0.99"+"|";
            }
        }
        //压缩
        int packSize = 100;
        // The pack size is 100 times the integer parameter QR_CODE_SIZE (default 8, so 800). An
        // unparsable value falls back to 8 inside getTranSysParameter.
        int qr_code_days=this.getTranSysParameter("QR_CODE_SIZE","8");
        packSize=packSize*qr_code_days;

        // Each element of the returned list becomes the data of one envelope below, in list order.
        List<String> qrCodeContents = GzipUtil.pubZipList(content,packSize);
        List<String> result=new ArrayList<>();
                //生成唯一id
        String taskNo=this.getTaskNo(electricField);

        // Each part's envelope repeats taskNo, taskType and partTotal. partNo is 1-based, so three
        // parts are numbered 1, 2 and 3 of 3.
        for (int i = 0; i <qrCodeContents.size() ; i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOnce("taskNo",taskNo);
            jsonObject.putOnce("taskType","stationData-rp");
            jsonObject.putOnce("partNo",i+1);
            jsonObject.putOnce("partTotal",qrCodeContents.size());
            jsonObject.putOnce("data",qrCodeContents.get(i));
            result.add(i,jsonObject.toString());
        }
        return result;
    }
    /**
     * 获取二维码内容，压缩
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param no 测风塔/气象站编号
     * @param attr 属性
     * @param eqType 设备类型
     * @return java.util.List<java.lang.String> 二维码列表内容
     * @throws NoSuchFieldException .
     * @throws IllegalAccessException .
     * @throws IOException .
     * @throws BusinessException 无基础信息异常
     */
    public List<String> generateEnvCodeContent(Long startTime, Long endTime, Integer no, String attr, String eqType)
            throws IOException, BusinessException, NoSuchFieldException, IllegalAccessException {
        ElectricField electricField =this.getElectricField();
        long timeStep =900000L;
        if (startTime%timeStep != 0) {
            startTime = startTime - (startTime%timeStep) + timeStep;
        }
        // The header names the equipment and the attribute: "stationCode-no|attr|alignedStart|".
        String content = electricField.getStationCode()+"-"+no+"|"+attr+"|"+startTime.toString()+"|";
        // Any eqType other than exactly "WEATHERSTATION" is read as a wind tower. A null eqType
        // fails here with a NullPointerException.
        if (eqType.equals("WEATHERSTATION")){
            List<WeatherStationStatusData> wlist = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime),new Date(endTime),no);
            // Only rows whose isGenerated flag is false are kept, so generated rows never fill a
            // slot.
            List<WeatherStationStatusData> collect = wlist.stream().filter(w->w.getIsGenerated().equals(false)).collect(Collectors.toList());
            for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
                long finalTime = stepTime;
                List<WeatherStationStatusData> wFilter = collect.stream().filter(p->p.getTime().getTime() == finalTime).collect(Collectors.toList());
                if (wFilter!= null && wFilter.size() >0){
                    WeatherStationStatusData w = wFilter.get(0);
                    // attr must be a field declared on the entity class itself, or
                    // NoSuchFieldException is thrown. The field must hold a BigDecimal, or the
                    // cast fails. A null value in a matched row fails at toString.
                    Field field = w.getClass().getDeclaredField(attr);
                    field.setAccessible(true);
                    BigDecimal value = (BigDecimal)field.get(w);
                    content += value.toString()+"|";
                }else {
                    // Weather and tower series use -99 for missing slots, unlike the -0.99 used by
                    // the power series.
                    content += "-99"+"|";
                }
            }
        }else {
            // The tower repository takes the equipment number first and the time range after it,
            // the reverse order of the weather query.
            List<WindTowerStatusData> wlist = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(no,new Date(startTime),new Date(endTime));
            List<WindTowerStatusData> collect = wlist.stream().filter(w->w.getIsGenerated().equals(false)).collect(Collectors.toList());
            for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
                long finalTime = stepTime;
                List<WindTowerStatusData> wFilter = collect.stream().filter(p->p.getTime().getTime() == finalTime).collect(Collectors.toList());
                if (wFilter!= null && wFilter.size() >0){
                    WindTowerStatusData w = wFilter.get(0);
                    Field field = w.getClass().getDeclaredField(attr);
                    field.setAccessible(true);
                    BigDecimal value = (BigDecimal)field.get(w);
                    content += value.toString()+"|";
                }else {
                    content += "-99"+"|";
                }
            }
        }
        // Unlike the power payloads, the env payload is split by GzipUtil.zipList, which takes no
        // pack size parameter.
        List<String> qrCodeContents = GzipUtil.zipList(content);
        List<String> result=new ArrayList<>();
                //生成唯一id
        String taskNo=this.getTaskNo(electricField);

        for (int i = 0; i <qrCodeContents.size() ; i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOnce("taskNo",taskNo);
            // The stationData-env task type tells a reader this is a single-device attribute
            // series rather than station power.
            jsonObject.putOnce("taskType","stationData-env");
            jsonObject.putOnce("partNo",i+1);
            jsonObject.putOnce("partTotal",qrCodeContents.size());
            jsonObject.putOnce("data",qrCodeContents.get(i));
            result.add(i,jsonObject.toString());
        }

        return result;
    }


    /**
     * 生成二维码内容并压缩
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return java.util.List<java.lang.String> 总二维码内容
     * @throws IOException .
     * @throws BusinessException 无基础信息异常
     */
    public List<String> generateReportShortTermContent(Long startTime, Long endTime) throws IOException,BusinessException {
        ElectricField electricField = this.getElectricField();
        long timeStep =900000L;
        if (startTime%timeStep != 0) {
            startTime = startTime - (startTime%timeStep) + timeStep;
        }
        // Same grid, header and sentinel rules as generateRealPowerCode's content builder.
        String content = electricField.getStationCode()+"|"+startTime.toString()+"|";
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime),new Date(endTime));
        for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
            long finalTime = stepTime;
            List<PowerStationStatusData> pFilter = pList.stream().filter(p->p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (pFilter!= null && pFilter.size() >0){
                // This series uses each slot's able value instead of the real value.
                content += pFilter.get(0).getAbleValue().setScale(2,4).toString()+"|";
            }else {
                content += "-0.99"+"|";
            }
        }
        //压缩
        int packSize = 100;
        int qr_code_days=this.getTranSysParameter("QR_CODE_SIZE","8");
        packSize=packSize*qr_code_days;

        List<String> qrCodeContents = GzipUtil.pubZipList(content,packSize);
        List<String> result=new ArrayList<>();
                //生成唯一id
        String taskNo=this.getTaskNo(electricField);

        for (int i = 0; i <qrCodeContents.size() ; i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOnce("taskNo",taskNo);
            // stationData-ap marks this series as able values, while stationData-rp marks real
            // power.
            jsonObject.putOnce("taskType","stationData-ap");
            jsonObject.putOnce("partNo",i+1);
            jsonObject.putOnce("partTotal",qrCodeContents.size());
            jsonObject.putOnce("data",qrCodeContents.get(i));
            result.add(i,jsonObject.toString());
        }
        return result;
    }
    /**
     * 获取二维码内容，压缩
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param ago 提前时间
     * @return java.util.List<java.lang.String> 二维码列表内容
     * @throws IOException .
     * @throws BusinessException 无基础信息异常
     */
    public List<String> generateShortTermContent(Long startTime, Long endTime, Integer ago) throws IOException, BusinessException {
        ElectricField electricField =this.getElectricField();
        long timeStep =900000L;
        if (startTime%timeStep != 0) {
            startTime = startTime - (startTime%timeStep) + timeStep;
        }
        String content = electricField.getStationCode()+"|"+startTime.toString()+"|";
        // Forecast rows store times as epoch milliseconds, so the bounds go in as longs. Only rows
        // made the given number of steps ahead (ago) are returned.
        List<ForecastPowerUltraShortTermHis> pList =forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime,endTime,ago);
        for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
            long finalTime = stepTime;
            // Slot matching is on forecastTime, the time being predicted, and not on when the
            // forecast was made.
            List<ForecastPowerUltraShortTermHis> pFilter = pList.stream().filter(p->p.getForecastTime() == finalTime).collect(Collectors.toList());
            if (pFilter!= null && pFilter.size() >0){
                // Takes the first row's able value rounded half-up to two decimals, or -0.99 when
                // the slot has no row.
                content += pFilter.get(0).getAbleValue().setScale(2,4).toString()+"|";
            }else {
                content += "-0.99"+"|";
            }
        }
        //压缩
        int packSize = 100;
        int qr_code_days=this.getTranSysParameter("QR_CODE_SIZE","8");
        packSize=packSize*qr_code_days;
        // Chunked with the same QR_CODE_SIZE-based pack size as the power series.
        List<String> qrCodeContents1 = GzipUtil.pubZipList(content,packSize);

        List<String> result=new ArrayList<>();
                //生成唯一id
        String taskNo=this.getTaskNo(electricField);

        for (int i = 0; i <qrCodeContents1.size() ; i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOnce("taskNo",taskNo);
            // stationData-st is the task type for this forecast series.
            jsonObject.putOnce("taskType","stationData-st");
            jsonObject.putOnce("partNo",i+1);
            jsonObject.putOnce("partTotal",qrCodeContents1.size());
            jsonObject.putOnce("data",qrCodeContents1.get(i));
            result.add(i,jsonObject.toString());
        }

        return result;
    }
    /**
     * 生成实发功率二维码
     * @param response 响应
     * @throws IOException .
     * @throws BusinessException 无基础信息异常
     */
    public void generateRealPowerCode(HttpServletResponse response) throws IOException,BusinessException {
        ElectricField electricField = this.getElectricField();
        long timeStep =900000L;
        // The window is the whole of yesterday. Start is yesterday's midnight and end is today's
        // midnight minus 15 minutes, so the inclusive loops yield 96 slots, from 00:00 to 23:45.
        long startTime = DateUtil.offsetDay(DateUtil.beginOfDay(DateTime.now()),-1).getTime();
        long endTime =  DateUtil.beginOfDay(DateTime.now()).getTime() - timeStep;
        // Holds the environment series that follows the power series in the same payload.
        String contents = "";
        // Type code 1 takes the weather-station branch, which writes radiation. Every other type
        // takes the wind branch, which writes wind speed.
        if (electricField.getElectricFieldTypeEnum().getCode() == 1){
            // EN_QR_CODE is a comma list. Here part 1 is the weather-station number and part 2
            // selects the radiation kind. A value with fewer than three parts throws
            // ArrayIndexOutOfBoundsException.
            String sys = super.getSysParameter("EN_QR_CODE","0,1,0");
            String[] sysData = sys.split(",");
            List<WeatherStationStatusData> wlist = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime),new Date(endTime),Integer.parseInt(sysData[1]));
            List<WeatherStationStatusData> collect = wlist.stream().filter(w->w.getIsGenerated().equals(false)).collect(Collectors.toList());
            // "0" writes global radiation per slot. Unlike the wind branch, a null value here is
            // not caught.
            if (sysData[2].equals("0")){

                for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
                    long finalTime = stepTime;
                    List<WeatherStationStatusData> wFilter = collect.stream().filter(p->p.getTime().getTime() == finalTime).collect(Collectors.toList());
                    if (wFilter!= null && wFilter.size() >0){
                        contents += wFilter.get(0).getGlobalR().toString()+"|";
                    }else {
                        contents += "-0.99"+"|";
                    }
                }
            }

            // "1" writes oblique radiation. Any other selector adds no environment values at all,
            // so the payload carries only the power series.
            if (sysData[2].equals("1")){
                for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
                    long finalTime = stepTime;
                    List<WeatherStationStatusData> wFilter = collect.stream().filter(p->p.getTime().getTime() == finalTime).collect(Collectors.toList());
                    if (wFilter!= null && wFilter.size() >0){
                        contents += wFilter.get(0).getObliqueR().toString()+"|";
                    }else {
                        contents += "-0.99"+"|";
                    }
                }
            }
        }else {
            // In the wind branch, part 0 picks the source: "0" is a wind tower, "1" is the sample
            // turbines, and anything else is all turbines. Part 1 is the tower number and part 2
            // the measuring height.
            String sys = super.getSysParameter("EN_QR_CODE","0,1,70");
            String[] sysData = sys.split(",");
            if (sysData[0].equals("0")){
                List<WindTowerStatusData> wlist = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(Integer.parseInt(sysData[1]),new Date(startTime),new Date(endTime));
                List<WindTowerStatusData> collect = wlist.stream().filter(w->w.getIsGenerated().equals(false)).collect(Collectors.toList());
                for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
                    long finalTime = stepTime;
                    List<WindTowerStatusData> wFilter = collect.stream().filter(p->p.getTime().getTime() == finalTime).collect(Collectors.toList());
                    if (wFilter!= null && wFilter.size() >0){
                        try {
                            // The height selects which instantaneous wind-speed getter to read. A
                            // height not in the list writes -0.99 for every slot that has data.
                            switch (sysData[2]){
                                case "10":
                                    contents += wFilter.get(0).getWsInst10().toString()+"|";
                                    break;
                                case "30":
                                    contents += wFilter.get(0).getWsInst30().toString()+"|";
                                    break;
                                case "50":
                                    contents += wFilter.get(0).getWsInst50().toString()+"|";
                                    break;
                                case "60":
                                    contents += wFilter.get(0).getWsInst60().toString()+"|";
                                    break;
                                case "70":
                                    contents += wFilter.get(0).getWsInst70().toString()+"|";
                                    break;
                                case "80":
                                    contents += wFilter.get(0).getWsInst80().toString()+"|";
                                    break;
                                case "90":
                                    contents += wFilter.get(0).getWsInst90().toString()+"|";
                                    break;
                                case "100":
                                    contents += wFilter.get(0).getWsInst100().toString()+"|";
                                    break;
                                case "110":
                                    contents += wFilter.get(0).getWsInst110().toString()+"|";
                                    break;
                                case "120":
                                    contents += wFilter.get(0).getWsInst120().toString()+"|";
                                    break;
                                default:
                                    contents += "-0.99"+"|";
                            }
                        }catch (Exception e){
                            contents += "-0.99"+"|";
                        }
                    }else {
                        contents += "-0.99"+"|";
                    }
                }
            }else if (sysData[0].equals("1")){
                List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                // Only turbines flagged as samples take part in the average.
                List<WindTurbineInfo> collect = windTurbineInfoList.stream().filter(w->w.getSample().equals(true)).collect(Collectors.toList());
                for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
                    long finalTime = stepTime;
                    BigDecimal countWs = new BigDecimal(0);
                    try {
                        for (int i = 0; i < collect.size(); i++) {
                            // For each slot, every turbine's full-day rows are queried again and
                            // filtered to that slot. The query count is therefore slots times
                            // turbines, for example 96 × 20 = 1920 for 20 turbines.
                            List<WindTurbineStatusData> wlist = windTurbineStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), collect.get(i).getId());
                            List<WindTurbineStatusData> wFilter = wlist.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
                            if (wFilter != null && wFilter.size() > 0) {
                                countWs = countWs.add(wFilter.get(0).getWs());
                            } else {
                                // A turbine with no row for the slot adds zero but still counts in
                                // the divisor, which pulls the average down.
                                countWs = countWs.add(new BigDecimal(0));
                            }
                        }
                        // Mean wind speed rounded half-up to two decimals. Three turbines at 6.0,
                        // 7.5 and missing give 13.5 / 3 = 4.50. An empty turbine list divides by
                        // zero; the ArithmeticException is caught and the slot gets -0.99. A null
                        // ws is handled the same way.
                        contents += countWs.divide(BigDecimal.valueOf(collect.size()), 2, 4).toString() + "|";
                    }catch (Exception e){
                        contents += "-0.99"+"|";
                    }
                }
            }else {
                // Same averaging as above, but over every turbine ordered by id, with no sample
                // filter.
                List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
                    long finalTime = stepTime;
                    BigDecimal countWs = new BigDecimal(0);
                    try {
                        for (int i = 0; i < windTurbineInfoList.size(); i++) {
                            List<WindTurbineStatusData> wlist = windTurbineStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), windTurbineInfoList.get(i).getId());
                            List<WindTurbineStatusData> wFilter = wlist.stream().filter(p -> p.getTime().getTime() == finalTime).collect(Collectors.toList());
                            if (wFilter != null && wFilter.size() > 0) {
                                countWs = countWs.add(wFilter.get(0).getWs());
                            } else {
                                countWs = countWs.add(new BigDecimal(0));
                            }
                        }
                        contents += countWs.divide(BigDecimal.valueOf(windTurbineInfoList.size()), 2, 4).toString() + "|";
                    }catch (Exception e){
                        contents += "-0.99"+"|";
                    }
                }
            }
        }

        // The power header carries an "rp" tag after the start time. Real power values follow,
        // then the environment values. Because each value ends with "|", simple concatenation
        // keeps one continuous pipe-separated list.
        String content = electricField.getStationCode()+"|"+startTime+"|"+"rp|";
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime),new Date(endTime));
        for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
            long finalTime = stepTime;

            List<PowerStationStatusData> pFilter = pList.stream().filter(p->p.getTime().getTime() == finalTime).collect(Collectors.toList());
            if (pFilter!= null && pFilter.size() >0){
                content += pFilter.get(0).getRealValue().setScale(2,4).toString()+"|";
            }else {
                content += "-0.99"+"|";
            }
        }
        // CRLF pairs are removed from the compressed text so the data field holds no line breaks.
        String zipContent = GzipUtil.zip(content+contents).replace("\r\n","");
        //生成唯一id
        String taskNo=this.getTaskNo(electricField);
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOnce("taskNo",taskNo);
        jsonObject.putOnce("taskType","stationData-rp");
        // The whole day goes into one part, so partNo and partTotal are both 1.
        jsonObject.putOnce("partNo",1);
        jsonObject.putOnce("partTotal",1);
        jsonObject.putOnce("data",zipContent);
        String qrCodeContent = jsonObject.toString();
        // 500x500 pixels, black on white, margin 1.
        QrConfig config = getQrConfig(500,500, Color.black,Color.white);
        ServletOutputStream out = response.getOutputStream();
        // The JPEG is written straight to the response stream; headers and content type are left
        // to the caller.
        QrCodeUtil.generate(qrCodeContent, config,IMAGE_TYPE,out);
    }
    /**
     * 生成运行状态二维码
     * @param response 响应
     * @throws IOException .
     * @throws BusinessException 无基础信息异常
     */
    public void generateRunningStatusCode(HttpServletResponse response) throws IOException,BusinessException {
        ElectricField electricField = this.getElectricField();
        // The window runs from today's midnight to the current moment.
        long startTime = DateUtil.beginOfDay(DateTime.now()).getTime();
        long endTime =  DateTime.now().getTime();

        // One formatter is used for every time string in this status JSON. It is a local instance,
        // so no thread shares it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject resultJson = JSONUtil.createObj();
        resultJson.putOnce("code",electricField.getStationCode());
        resultJson.putOnce("time",sdf.format(new Date(endTime)));
        //断点标识
        int status = 1;
        //1.文件解析
        JSONObject fileAnalysisJson = JSONUtil.createObj();
        // Records are selected by creation time within today and split by file type.
        List<FileAnalysisRecord> fList = fileAnalysisRecordRepository.findByCreateTimeBetween(new Date(startTime),new Date(endTime));
        //dq
        List<FileAnalysisRecord> dq = fList.stream().filter(f->f.getFileType().equals("DQ")).collect(Collectors.toList());
        //nwp
        List<FileAnalysisRecord> nwp = fList.stream().filter(f->f.getFileType().equals("NWP")).collect(Collectors.toList());
        //up
        List<FileAnalysisRecord> up = fList.stream().filter(f->f.getFileType().equals("UP")).collect(Collectors.toList());
        JSONArray dqFileAnalysisArray = JSONUtil.createArray();
        JSONArray nwpFileAnalysisArray = JSONUtil.createArray();
        JSONArray upFileAnalysisArray = JSONUtil.createArray();

        //dq
        if (dq.size()>0){
            // Sorting ascending by creation time makes the last element the newest file, whose
            // status is what the check below reads.
            dq.sort(Comparator.comparing(FileAnalysisRecord::getCreateTime));
            for (FileAnalysisRecord f :dq){
                JSONObject jb = JSONUtil.createObj();
                jb.putOnce("name",f.getFileTitle());
                jb.putOnce("time",sdf.format(f.getCreateTime()));
                jb.putOnce("status",f.getFileStatus());
                dqFileAnalysisArray.put(jb);
            }
            //是否断点---判断最后一个是否解析成功
            String dqFileStatus = dq.get(dq.size()-1).getFileStatus();
            if (dqFileStatus.equals("0")){
                status=0;
            }
        }else {
            // dq记录无数据直接status=0;
            status=0;
        }
        fileAnalysisJson.putOnce("dq",dqFileAnalysisArray);
        //nwp
        if (nwp.size()>0){
            //时间升序
            nwp.sort(Comparator.comparing(FileAnalysisRecord::getCreateTime));
            for (FileAnalysisRecord f :nwp){
                JSONObject jb = JSONUtil.createObj();
                jb.putOnce("name",f.getFileTitle());
                jb.putOnce("time",sdf.format(f.getCreateTime()));
                jb.putOnce("status",f.getFileStatus());
                nwpFileAnalysisArray.put(jb);
            }
            //是否断点---判断最后一个是否解析成功
            String nwpFileStatus = nwp.get(nwp.size()-1).getFileStatus();
            if (nwpFileStatus.equals("0")){
                status=0;
            }
        }else {
            // nwp记录无数据直接status=0;
            status=0;
        }
        fileAnalysisJson.putOnce("nwp",nwpFileAnalysisArray);
        //up

        up.sort(Comparator.comparing(FileAnalysisRecord::getCreateTime));
        for (FileAnalysisRecord f :up){
            JSONObject jb = JSONUtil.createObj();
            jb.putOnce("name",f.getFileTitle());
            jb.putOnce("time",sdf.format(f.getCreateTime()));
            jb.putOnce("status",f.getFileStatus());
            upFileAnalysisArray.put(jb);
        }
        fileAnalysisJson.putOnce("up",upFileAnalysisArray);
        //组合
        resultJson.putOnce("fileAnalysis",fileAnalysisJson);


        //2.获取通道
        Map channelStatus = dashboardService.getChannelStatus();
        JSONObject channelStatusJson = JSONUtil.createObj();
        for (Object o:channelStatus.keySet()) {
            String key = (String) o;
            if (!key.equals("analysisList")){
                List<ChannelStatusDto> cList = (List<ChannelStatusDto>) channelStatus.get(key);
                JSONArray channelStatusArray = JSONUtil.createArray();
                for (ChannelStatusDto c:cList){
                    JSONObject channelStatusInfo = JSONUtil.createObj();
                    channelStatusInfo.putOnce("name",c.getChannelName());
                    channelStatusInfo.putOnce("status",c.getChannelStatus());
                    //判断是否断点
                    if (status !=0){
                        // The guard keeps a 0 from being overwritten. Any channel whose status is
                        // "0" sets status to 0.
                        status = c.getChannelStatus().equals("0")?0:1;
                    }
                    channelStatusArray.add(channelStatusInfo);
                }
                channelStatusJson.putOnce(key,channelStatusArray);
            }
        }
        //组合
        resultJson.putOnce("channelStatus",channelStatusJson);

        //3.上报率
        Map uploadFileInfo = dashboardService.getUploadFileInfo();
        JSONObject uploadFileInfoJson = JSONUtil.createObj();

        // uploadObjectRateList holds one inner list per upload object, each containing
        // UploadRateDto entries.
        List uploadObjectRateList = (List) uploadFileInfo.get("uploadObjectRateList");
        for (Object o:uploadObjectRateList){
            List uploadRateList = (List) o;
            JSONArray uploadFileInfoArray = JSONUtil.createArray();
            String key="";
            for (Object b:uploadRateList){
                UploadRateDto uploadRateDto = (UploadRateDto) b;
                JSONObject uploadFile = JSONUtil.createObj();
                uploadFile.putOnce("type",uploadRateDto.getUploadTypeName());
                uploadFile.putOnce("rate",uploadRateDto.getUploadRate());
                //已到时间但上报率未达100%则为断点
                if (status !=0){
                    // A rate that is neither "100%" nor "未到时间" (time not yet reached) is a break,
                    // so "95%" sets status to 0.
                    if (!(uploadRateDto.getUploadRate().equals("100%")) &&!(uploadRateDto.getUploadRate().equals("未到时间"))){
                        status = 0;
                    }
                }
                uploadFileInfoArray.put(uploadFile);
                // The JSON key is the object name of the last entry in the inner list. An empty
                // inner list is stored under the key "".
                key = uploadRateDto.getUploadObjectName();
            }
            uploadFileInfoJson.putOnce(key,uploadFileInfoArray);
        }
        //组合
        resultJson.putOnce("uploadFile",uploadFileInfoJson);
        //获取通道日志
        List<ChannelDisconLog> channelDisconLog = dashboardService.getChannelDisconLog();
        // QRCode_ChannelLog caps how many disconnect log entries go into the QR code. A
        // non-numeric value logs a warning and keeps the cap at 5.
        String qcl = super.getSysParameter("QRCode_ChannelLog","5");
        int length = 5;
        //转下类型
        try {
            length = Integer.valueOf(qcl);
        }catch (Exception e){
            log.warn("QRCode_ChannelLog参数无法转为数字类型，默认5");
        }
        // The first entries in the order the dashboard returns them are kept. subList gives a view
        // of the original list, which is only read here.
        if (channelDisconLog.size()>length){
            channelDisconLog = channelDisconLog.subList(0,length);
        }

        JSONArray channelDisconLogArray = JSONUtil.createArray();
        for (ChannelDisconLog c: channelDisconLog){
            JSONObject channelDiscon = JSONUtil.createObj();
            // Disconnect and reconnect times are epoch milliseconds. A missing time is written as
            // "空" (empty) so the reader always finds both keys.
            if (c.getDisconnectTime() != null){
                channelDiscon.putOnce("disconnectTime",sdf.format(new Date(c.getDisconnectTime())));
            }else {
                channelDiscon.putOnce("disconnectTime","空");
            }
            if (c.getReconnectTime() != null){
                channelDiscon.putOnce("reconnectTime",sdf.format(new Date(c.getReconnectTime())));
            }else {
                channelDiscon.putOnce("reconnectTime","空");
            }
            channelDiscon.putOnce("name",c.getChannelName());
            channelDisconLogArray.put(channelDiscon);
        }
        //组合
        resultJson.putOnce("channelDisconLog",channelDisconLogArray);
        //断点标识
        resultJson.putOnce("status",status);
        // The uncompressed status JSON is printed to standard output before compression.
        System.out.println(resultJson);
        // The envelope uses the stationData-status type and, like the other image methods, a
        // single part.
        String zipContent = GzipUtil.zip(resultJson.toString()).replace("\r\n","");;
        String taskNo=this.getTaskNo(electricField);
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOnce("taskNo",taskNo);
        jsonObject.putOnce("taskType","stationData-status");
        jsonObject.putOnce("partNo",1);
        jsonObject.putOnce("partTotal",1);
        jsonObject.putOnce("data",zipContent);
        String qrCodeContent = jsonObject.toString();
        QrConfig config = getQrConfig(500,500, Color.black,Color.white);
        ServletOutputStream out = response.getOutputStream();
        QrCodeUtil.generate(qrCodeContent, config,IMAGE_TYPE,out);

    }

    /**
     * 二维码解析json
     * @param json 二维码内容
     */
    public void statusRunningAnalysis(String json){
        // Expects the uncompressed status JSON produced by generateRunningStatusCode, not the
        // envelope. fileAnalysis, its dq, nwp and up arrays, and channelDisconLog must all be
        // present, or a NullPointerException follows.
        JSONObject jsonObject = JSONUtil.parseObj(json);
        String eCode =  jsonObject.get("code").toString();
        System.out.println("1.电站标识:"+eCode);
        System.out.println("2.生成时间:"+jsonObject.get("time"));
        JSONObject fileAnalysisJson = (JSONObject)jsonObject.get("fileAnalysis");

        JSONArray dqJson = (JSONArray)fileAnalysisJson.get("dq");
        if (dqJson.size()>0){
            for (Object b:dqJson){
                JSONObject j = (JSONObject)b;
                // File status "0" prints as 未解析 (not parsed); any other value prints as 解析
                // (parsed).
                String status = j.get("status").equals("0")?"未解析":"解析";
                System.out.println("3.短期解析=> 名称:"+j.get("name")+" 状态:"+status);
            }
        }else {
            System.out.println("3.短期解析=> 无短期解析记录");
        }
        JSONArray nwpJson = (JSONArray)fileAnalysisJson.get("nwp");
        if (nwpJson.size()>0){
            for (Object b:nwpJson){
                JSONObject j = (JSONObject)b;
                String status = j.get("status").equals("0")?"未解析":"解析";
                System.out.println("3.nwp解析=> 名称:"+j.get("name")+" 状态:"+status);
            }
        }else {
            System.out.println("3.nwp解析=> 无nwp解析记录");
        }
        JSONArray upJson = (JSONArray)fileAnalysisJson.get("up");
        if (upJson.size()>0){
            for (Object b:upJson){
                JSONObject j = (JSONObject)b;
                String status = j.get("status").equals("0")?"未解析":"解析";
                System.out.println("3.up解析=> 名称:"+j.get("name")+" 状态:"+status);
            }
        }else {
            System.out.println("3.up解析=> 无up解析记录");
        }

        JSONObject channelStatusJson = (JSONObject)jsonObject.get("channelStatus");
        // Only the uploadList, callBackList and dataexchangeList channel keys are printed. Each
        // may be absent, and other keys are ignored.
        JSONArray uploadList = (JSONArray)channelStatusJson.get("uploadList");
        JSONArray callBackList = (JSONArray)channelStatusJson.get("callBackList");
        JSONArray dataexchangeList = (JSONArray)channelStatusJson.get("dataexchangeList");
        if (uploadList !=null && uploadList.size()>0){
            System.out.println("4.上报对象通道状态:");
            for (int i = 0; i < uploadList.size(); i++) {
                JSONObject j = (JSONObject)uploadList.get(i);
                System.out.println("对象通道:"+j.get("name")+";  状态:"+j.get("status"));
            }
        }else {
            System.out.println("4.无上报对象通道");
        }

        if (callBackList !=null &&  callBackList.size()>0){
            System.out.println("4.回传对象通道状态:");
            for (int i = 0; i < callBackList.size(); i++) {
                JSONObject j = (JSONObject)callBackList.get(i);
                System.out.println("对象通道:"+j.get("name")+";  状态:"+j.get("status"));
            }
        }else {
            System.out.println("4.无回传对象通道");
        }

        if (dataexchangeList !=null && dataexchangeList.size()>0){
            System.out.println("4.采集对象通道状态:");
            for (int i = 0; i < dataexchangeList.size(); i++) {
                JSONObject j = (JSONObject)dataexchangeList.get(i);
                System.out.println("对象通道:"+j.get("name")+";  状态:"+j.get("status"));
            }
        }else {
            System.out.println("4.无采集对象通道");
        }

        // uploadFile may be absent or empty. Each key is an upload object name mapped to its array
        // of type and rate pairs.
        JSONObject uploadFileJson = (JSONObject) jsonObject.get("uploadFile");
        if (uploadFileJson!=null&&uploadFileJson.keySet().size() > 0){
            for (String str:uploadFileJson.keySet()) {
                JSONArray j =(JSONArray) uploadFileJson.get(str);
                if (j != null && j.size() >0){
                    System.out.println("5.上报率通道名称:"+str);
                    for (int i = 0; i < j.size(); i++) {
                        JSONObject o =(JSONObject) j.get(i);
                        System.out.println("上报率文件:"+o.get("type")+"; 上报率:"+o.get("rate"));
                    }
                }
                else {
                    System.out.println("上报率通道名称: "+str +" 下无上报文件类型");
                }
            }
        }else {
            System.out.println("5.无上报率对象");
        }
        // Prints each disconnect entry with the "空" placeholders unchanged.
        JSONArray channelDisconLogJson = (JSONArray) jsonObject.get("channelDisconLog");
        if (channelDisconLogJson.size()>0){
            for (int i = 0; i < channelDisconLogJson.size(); i++) {
                JSONObject j = (JSONObject)channelDisconLogJson.get(i);
                System.out.println("6.通道名称:"+j.get("name")+"; 断开时间:"+j.get("disconnectTime")+"; 重连时间:"+j.get("reconnectTime"));
            }
        }else {
            System.out.println("6.无断开日志");
        }
    }

    /**
     * 生成唯一编号
     * @param electricField 电场配置
     * @return java.lang.String 唯一编号
     */
    private String getTaskNo(ElectricField electricField){
        // Station code plus a yyMMddHHmmss timestamp. Two payloads made within the same second get
        // the same number.
        Date date = DateUtil.date();
        return electricField.getStationCode()+DateUtil.format(date,"yyMMddHHmmss");
    }

    /**
     * 生成超短期预测二维码
     * @param response 响应
     * @throws IOException .
     * @throws BusinessException 无基础信息异常
     */
    public void generateForecastUltraShortCode(HttpServletResponse response) throws IOException, BusinessException {
        ElectricField electricField = this.getElectricField();
        long timeStep =900000L;
        // Same yesterday window as generateRealPowerCode: 96 slots from 00:00 to 23:45.
        long startTime = DateUtil.offsetDay(DateUtil.beginOfDay(DateTime.now()),-1).getTime();
        long endTime =  DateUtil.beginOfDay(DateTime.now()).getTime() - timeStep;
        // content collects the coefficient series after the header, and contents collects the
        // difference series appended after it.
        String content = electricField.getStationCode()+"|"+startTime+"|";
        String contents = "";
        // cst_kh_point is the forecast horizon used when averaging is off. sfpjz "0" turns
        // averaging across horizons on, and any other value turns it off.
        String cst = super.getSysParameter("cst_kh_point","1");
        String sfpjz = super.getSysParameter("sfpjz","1");
        if (sfpjz.equals("0")){
            List<ForecastPowerUltraShortTermHis> ultraShortTermHisList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetween(startTime,endTime);
            for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
                BigDecimal agv = new BigDecimal(0);
                BigDecimal agvs = new BigDecimal(0);
                long finalTime = stepTime;
                List<ForecastPowerUltraShortTermHis> pFilter = ultraShortTermHisList.stream().filter(p->p.getForecastTime() == finalTime).collect(Collectors.toList());
                if (pFilter!= null && pFilter.size() >0){
                    for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTermHis : pFilter) {
                        // All forecasts for the slot, from every horizon, are summed.
                        agv =agv.add(forecastPowerUltraShortTermHis.getCoefficientValue());
                        agvs = agvs.add(forecastPowerUltraShortTermHis.getDifferenceValue());
                    }
                    // Half-up mean over all matching rows. Coefficients 10.00 and 12.50 give 22.50
                    // / 2 = 11.25.
                    content += agv.divide(new BigDecimal(pFilter.size()),2,4) +"|";
                    contents += agvs.divide(new BigDecimal(pFilter.size()),2,4) + "|";
                }else {
                    content += "-0.99"+"|";
                    contents += "-0.99"+"|";
                }
            }
        }else {
            // An unparsable cst_kh_point throws NumberFormatException here; it is not replaced by
            // a default.
            List<ForecastPowerUltraShortTermHis> ultraShortTermHisList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime,endTime,Integer.parseInt(cst));
            for (long stepTime = startTime;stepTime <= endTime;stepTime+=timeStep){
                long finalTime = stepTime;
                List<ForecastPowerUltraShortTermHis> pFilter = ultraShortTermHisList.stream().filter(p->p.getForecastTime() == finalTime).collect(Collectors.toList());
                if (pFilter!= null && pFilter.size() >0){
                    // The first row at the chosen horizon supplies both the coefficient and the
                    // difference value, each rounded half-up to two decimals.
                    content += pFilter.get(0).getCoefficientValue().setScale(2,4).toString()+"|";
                    contents += pFilter.get(0).getDifferenceValue().setScale(2,4).toString()+"|";
                }else {
                    content += "-0.99"+"|";
                    contents += "-0.99"+"|";
                }
            }
        }
        // Final layout is "code|start|" followed by 96 coefficient values and then 96 difference
        // values in one list.
        String zipContent = GzipUtil.zip(content+contents).replace("\r\n","");;
        //生成唯一id
        String taskNo=this.getTaskNo(electricField);
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOnce("taskNo",taskNo);
        jsonObject.putOnce("taskType","stationData-ust");
        jsonObject.putOnce("partNo",1);
        jsonObject.putOnce("partTotal",1);
        jsonObject.putOnce("data",zipContent);
        String qrCodeContent = jsonObject.toString();
        QrConfig config = getQrConfig(500,500, Color.black,Color.white);
        ServletOutputStream out = response.getOutputStream();
        QrCodeUtil.generate(qrCodeContent, config,IMAGE_TYPE,out);
    }

    /**
     * 获取二维码配置
     * @param width 宽
     * @param height 高
     * @param c 前景色
     * @param bc 背景色
     * @return cn.hutool.extra.qrcode.QrConfig .
     */
    public QrConfig getQrConfig(int width, int height, Color c, Color bc){
        QrConfig config = new QrConfig(width,height);
        // A one-module quiet zone keeps the symbol large inside the fixed image size.
        config.setMargin(1);
        config.setForeColor(c);
        config.setBackColor(bc);
        return config;
    }
    /**
     * 获取整数类型参数，失败时记录告警并使用默认值
     * @param key .
     * @param defaultValue .
     * @return int .
     */
    public int getTranSysParameter(String key,String defaultValue){
        int returnValue=0;
        try{
            // The stored text, or the default when absent, is parsed as an int.
            String value = super.getSysParameter(key,defaultValue);
            returnValue = Integer.parseInt(value);
        }catch (RuntimeException e){
            String errorInfo="参数表"+key+"获取失败";
            log.error(errorInfo,e);
            String name = "参数表" + key + "获取失败";
            String describe = "参数表" + key + "获取失败";
            String solution = "使用默认值" + defaultValue;
            super.saveSysAlarm(AlarmTypeEnum.E1,name,describe,errorInfo,solution);
            // QR_CODE_SIZE set to "abc" raises an alarm and returns 8. A non-numeric default would
            // throw here, and that is not caught.
            returnValue=Integer.parseInt(defaultValue);
        }
        return returnValue;
    }
}
