/*
 * Builds a QR code image of station measurements for a requested time window and streams it into
 * the HTTP response. generateRealPowerCode walks the window in 15-minute slots. It writes measured
 * station power first, then either irradiance or averaged wind speed, chosen by station type and
 * the EN_QR_CODE system parameter. The pipe-separated text goes through GzipUtil.zip and into a
 * one-part JSON envelope stamped by getTaskNo, and is rendered as a 500x500 jpg with settings from
 * getQrConfig. Any slot with no matching record, or whose value fails to read, is written as
 * -0.99.
 */
package com.evravex.ipfcst.console.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.extra.qrcode.QrCodeUtil;
import cn.hutool.extra.qrcode.QrConfig;
import cn.hutool.json.JSONObject;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.FileAnalysisRecordRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.console.util.GzipUtil;

import java.awt.Color;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 二维码气象站传输
 *
 */
@Service
public class QREnvironmentDataService extends BaseService {
    /**
     * Format name passed to QrCodeUtil.generate, so the bytes written to the response are a jpg
     * image.
     */
    private static final String IMAGE_TYPE = "jpg";
    /**
     * Repositories read by generateRealPowerCode; all dependencies arrive once through the
     * constructor and are never reassigned.
     */
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final FileAnalysisRecordRepository fileAnalysisRecordRepository;
    private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
    private final WindTurbineInfoRepository windTurbineInfoRepository;
    private final WindTowerInfoService windTowerInfoService;

    private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;

    /**
     * Spring constructor injection; every field is set here and only here.
     */
    @Autowired
    public QREnvironmentDataService(PowerStationStatusDataRepository powerStationStatusDataRepository,
                                    WeatherStationStatusDataRepository weatherStationStatusDataRepository,
                                    WindTowerStatusDataRepository windTowerStatusDataRepository,
                                    FileAnalysisRecordRepository fileAnalysisRecordRepository,
                                    ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository,
                                    WindTurbineInfoRepository windTurbineInfoRepository,

                                    WindTowerInfoService windTowerInfoService,
                                    WindTurbineStatusDataRepository windTurbineStatusDataRepository

    ) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.fileAnalysisRecordRepository = fileAnalysisRecordRepository;
        this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
        this.windTurbineInfoRepository = windTurbineInfoRepository;
        this.windTowerInfoService = windTowerInfoService;

        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
    }

    /**
     * 气象站实测数据二维码数据生成
     *
     * @param response
     * @param startTime
     * @param endTime
     */
    public void generateRealPowerCode(HttpServletResponse response, Long startTime, Long endTime) throws IOException, BusinessException {
        //获取场站
        ElectricField electricField = getElectricField();

        //步长15分钟
        long timeStep = 900000;

        //判断场站类型
        String contents = "";
        // Code 1 takes the irradiance branch; every other station type code takes the wind-speed
        // branch.
        if (electricField.getElectricFieldTypeEnum().getCode() == 1) {
            //获取辐照数据
            String sys = super.getSysParameter("EN_QR_CODE", "0,1,0");
            // Fields are taken by position: index 1 is the weather station equipment number and
            // index 2 picks global (0) or oblique (1) irradiance. A value with fewer than three
            // fields throws here. An index 2 other than 0 or 1 adds no irradiance values at all.
            String[] sysData = sys.split(",");
            List<WeatherStationStatusData> wlist = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), Integer.parseInt(sysData[1]));
            // Keeps only records whose isGenerated is false; a null isGenerated throws because
            // equals is called on it.
            List<WeatherStationStatusData> collect = wlist.stream().filter(w -> w.getIsGenerated().equals(false)).collect(Collectors.toList());
            if (sysData[2].equals("0")) {
                // Both ends are inclusive, so start 0 and end 3600000 give five slots: 0, 900000,
                // 1800000, 2700000 and 3600000. A record only counts if its time matches a slot to
                // the millisecond, and the first match wins.
                for (long i = startTime; i <= endTime; i += timeStep) {
                    long finalI = i;
                    List<WeatherStationStatusData> wFilter = collect.stream().filter(p -> p.getTime().getTime() == finalI).collect(Collectors.toList());
                    if (wFilter != null && wFilter.size() > 0) {
                        contents = contents + wFilter.get(0).getGlobalR().toString() + "|";
                    } else {
                        // -0.99 marks a slot with no usable record, in every series.
                        contents = contents + "-0.99|";
                    }
                }
            }
            if (sysData[2].equals("1")) {
                for (long i = startTime; i <= endTime; i += timeStep) {
                    long finalI = i;
                    List<WeatherStationStatusData> wFilter = collect.stream().filter(p -> p.getTime().getTime() == finalI).collect(Collectors.toList());
                    if (wFilter != null && wFilter.size() > 0) {
                        contents = contents + wFilter.get(0).getObliqueR().toString() + "|";
                    } else {
                        contents = contents + "-0.99|";
                    }
                }
            }
        } else {
            //获取风速数据
            String sys = super.getSysParameter("EN_QR_CODE", "0,1,70");
            // Index 0 picks the source (0 wind tower, 1 sample turbines, anything else all
            // turbines), index 1 the tower equipment number and index 2 the tower height.
            String[] sysData = sys.split(",");

            //格式：数据来源,设备编号,高度
            if (sysData[0].equals("0")) {
                //测风塔
                List<WindTowerStatusData> wlist = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(Integer.parseInt(sysData[1]), new Date(startTime), new Date(endTime));
                // Same filter as the irradiance branch: only rows not yet marked generated are
                // used.
                List<WindTowerStatusData> collect = wlist.stream().filter(w -> w.getIsGenerated().equals(false)).collect(Collectors.toList());
                for (long i = startTime; i <= endTime; i += timeStep) {
                    long finalI = i;
                    List<WindTowerStatusData> wFilter = collect.stream().filter(p -> p.getTime().getTime() == finalI).collect(Collectors.toList());
                    if (wFilter != null && wFilter.size() > 0) {
                        // A null speed at the chosen height makes toString throw; the catch turns
                        // that into -0.99 instead of failing the request.
                        try {
                            // The height string selects the column; a height with no case here,
                            // such as "40", gives -0.99 for every slot that has a record.
                            switch (sysData[2]) {
                                case "10":
                                    contents = contents + wFilter.get(0).getWsInst10().toString() + "|";
                                    break;
                                case "30":
                                    contents = contents + wFilter.get(0).getWsInst30().toString() + "|";
                                    break;
                                case "50":
                                    contents = contents + wFilter.get(0).getWsInst50().toString() + "|";
                                    break;
                                case "60":
                                    contents = contents + wFilter.get(0).getWsInst60().toString() + "|";
                                    break;
                                case "70":
                                    contents = contents + wFilter.get(0).getWsInst70().toString() + "|";
                                    break;
                                case "80":
                                    contents = contents + wFilter.get(0).getWsInst80().toString() + "|";
                                    break;
                                case "90":
                                    contents = contents + wFilter.get(0).getWsInst90().toString() + "|";
                                    break;
                                case "100":
                                    contents = contents + wFilter.get(0).getWsInst100().toString() + "|";
                                    break;
                                case "110":
                                    contents = contents + wFilter.get(0).getWsInst110().toString() + "|";
                                    break;
                                case "120":
                                    contents = contents + wFilter.get(0).getWsInst120().toString() + "|";
                                    break;
                                default:
                                    contents = contents + "-0.99|";
                                    break;
                            }
                        }catch (Exception e){
                            contents = contents + "-0.99|";
                        }
                    } else {
                        contents = contents + "-0.99|";
                    }
                }
            } else if (sysData[0].equals("1")) {
                //风机数据
                List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                // Only turbines flagged as samples take part; a null sample flag throws on equals.
                List<WindTurbineInfo> collect = windTurbineInfoList.stream().filter(w -> w.getSample().equals(true)).collect(Collectors.toList());
                for (long i = startTime; i <= endTime; i += timeStep) {
                    long finalI = i;
                    // Fresh sum per slot; the divisor is the turbine count, not the number of
                    // turbines that reported.
                    BigDecimal countWs = new BigDecimal(0);
                    try {
                        for (int j = 0; j < collect.size(); j++) {
                            // Each turbine's rows for the whole window are queried again on every
                            // slot, keyed by the turbine id as equipment number.
                            List<WindTurbineStatusData> wlist = windTurbineStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), collect.get(j).getId());
                            List<WindTurbineStatusData> wFilter = wlist.stream().filter(p -> p.getTime().getTime() == finalI).collect(Collectors.toList());
                            if (wFilter != null && wFilter.size() > 0) {
                                countWs = countWs.add(wFilter.get(0).getWs());
                            } else {
                                // A turbine with no record still counts toward the average. For
                                // example, two turbines with 6.00 and nothing give (6.00+0)/2 =
                                // 3.00.
                                countWs = countWs.add(new BigDecimal(0));
                            }
                        }
                        // Two decimals, half-up. With no sample turbines the division by zero
                        // throws ArithmeticException, which becomes -0.99, as does a null ws
                        // value.
                        contents = contents + countWs.divide(BigDecimal.valueOf(collect.size()), 2, BigDecimal.ROUND_HALF_UP).toString() + "|";
                    } catch (Exception e) {
                        contents = contents + "-0.99|";
                    }

                }
            } else {
                //风机数据
                List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
                // Fallback source: the same averaging as above, over all turbines regardless of
                // the sample flag.
                for (long i = startTime; i <= endTime; i += timeStep) {
                    long finalI = i;
                    BigDecimal countWs = new BigDecimal(0);
                    try {
                        for (int j = 0; j < windTurbineInfoList.size(); j++) {
                            List<WindTurbineStatusData> wlist = windTurbineStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), windTurbineInfoList.get(j).getId());
                            List<WindTurbineStatusData> wFilter = wlist.stream().filter(p -> p.getTime().getTime() == finalI).collect(Collectors.toList());
                            if (wFilter != null && wFilter.size() > 0) {
                                countWs = countWs.add(wFilter.get(0).getWs());
                            } else {
                                countWs = countWs.add(new BigDecimal(0));
                            }
                        }
                        // An empty turbine list or a null speed is caught and written as -0.99, as
                        // in the sample branch.
                        contents = contents + countWs.divide(BigDecimal.valueOf(windTurbineInfoList.size()), 2, BigDecimal.ROUND_HALF_UP).toString() + "|";
                    } catch (Exception e) {
                        contents = contents + "-0.99|";
                    }

                }
            }
        }

        //填头 场站编码|起始时间|rp|
        String content = electricField.getStationCode() + "|" + startTime + "|rp|";

        //获取实测功率
        List<PowerStationStatusData> pList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // Power values go straight after the header "stationCode|startTime|rp|"; the weather
        // series in contents is appended after them when zipping.
        for (long i = startTime; i <= endTime; i += timeStep) {
            long finalI = i;
            List<PowerStationStatusData> pFilter = pList.stream().filter(p -> p.getTime().getTime() == finalI).collect(Collectors.toList());
            if (pFilter != null && pFilter.size() > 0) {
                // Power is rounded to two decimals half-up. A null real value is outside any try
                // and ends the call with an exception.
                content = content + pFilter.get(0).getRealValue().setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "|";
            } else {
                content = content + "-0.99|";
            }
        }

        // Final text is header, power slots, then weather slots, each ending in "|". Line breaks
        // are stripped from the zipped output so it sits as one string in the JSON.
        String zipContent = GzipUtil.zip(content + contents).replace("\r\n", "");

        //获取task_no
        String taskNo = this.getTaskNo(electricField);

        // The whole payload goes in a single part, hence partNo 1 of partTotal 1; putOnce throws
        // if a key were added twice.
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOnce("taskNo", taskNo);
        jsonObject.putOnce("taskType", "stationData-rp");
        jsonObject.putOnce("partNo", 1);
        jsonObject.putOnce("partTotal", 1);
        jsonObject.putOnce("data", zipContent);

        //构建二维码内容
        String qrCodeContent = jsonObject.toString();

        //构建二维码参数
        QrConfig config = this.getQrConfig(500, 500, Color.black, Color.white);
        //生成二维码
        ServletOutputStream out = response.getOutputStream();
        // The image is written straight into the servlet output stream; no content type is set
        // here.
        QrCodeUtil.generate(qrCodeContent, config, IMAGE_TYPE, out);
    }


    /**
     * Station code followed by the current time to the second, so two calls for the same station
     * within one second share a task number.
     */
    private String getTaskNo(ElectricField electricField) {
        Date date = DateUtil.date();
        return electricField.getStationCode() + DateUtil.format(date, "yyMMddHHmmss");
    }

    /**
     * Margin 1 keeps a one-module border between the code and the image edge; width, height and
     * both colours come from the caller.
     */
    public QrConfig getQrConfig(int width, int height, Color c, Color bc) {
        QrConfig config = new QrConfig(width, height);
        // 设置边距，既二维码和图片边框距离
        config.setMargin(1);
        // 设置前景色，既二维码颜色
        config.setForeColor(c);
        // 设置背景色
        config.setBackColor(bc);
        return config;
    }
}
