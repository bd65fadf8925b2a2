/*
 * Imports text files from download folders and turns them into database rows, picking a parser by
 * file-name prefix. analysisJob scans the main new folder twice. The first pass takes today's
 * short-named RB files: holidays, short-term power, integrated forecasts, weather forecasts, SQL
 * lines, JSON configuration pushes and CFT values. The second pass reads every remaining xml, rb,
 * RB or txt file as data-point values for fileParseTunnelService. analysisJobZxgl and
 * analysisJobSDPowerPlan run the same scan, parse and store cycle on their own folders, and every
 * job saves a FileAnalysisRecord and moves each file to the backup tree or the error folder.
 */
package com.evravex.ipfcst.console.service;

import cn.hutool.core.util.RuntimeUtil;
import cn.hutool.core.util.StrUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.CommonUtil;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.core.util.JsonBeanUtil;
import com.evravex.ipfcst.common.core.util.NumberUtils;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.constant.enums.HolidayTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.PredictionModelEnum;
import com.evravex.ipfcst.common.data.entity.AGC_AVCInfo;
import com.evravex.ipfcst.common.data.entity.BoosterStationInfo;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.FileAnalysisRecord;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermOne;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermTwo;
import com.evravex.ipfcst.common.data.entity.HolidayCalendar;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.NwpOne;
import com.evravex.ipfcst.common.data.entity.NwpTwo;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.PowerPlanSD;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.common.data.entity.PvModuleModel;
import com.evravex.ipfcst.common.data.entity.Quartz;
import com.evravex.ipfcst.common.data.entity.SubsidiaryEquipmentInfo;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.entity.UploadFileChannel;
import com.evravex.ipfcst.common.data.entity.UploadFileCode;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.entity.UploadURL;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.FileParseTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.Gather104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherCdtRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusRtuWithTcpServerTunnelInfo;
import com.evravex.ipfcst.common.data.entity.gathertunnelinfo.GatherModbusTcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.integration.InForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.Sender104TcpTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderCdtRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusRtuTunnelInfo;
import com.evravex.ipfcst.common.data.entity.sendertunnelinfo.SenderModbusTcpTunnelInfo;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;
import com.evravex.ipfcst.common.data.repository.EntityManagerRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.HolidayCalendarRepository;
import com.evravex.ipfcst.common.data.repository.InForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.RepairPlanRepository;
import com.evravex.ipfcst.common.data.repository.UltraShortTermCoefficientRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.dataexchange.service.EquipmentAttributeService;
import com.evravex.ipfcst.dataexchange.service.FileParseTunnelService;
import com.evravex.ipfcst.dataexchange.service.ImpactOnContainerOperation;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;
import com.evravex.ipfcst.dataexchange.service.ProtocolSenderDataPointService;
import com.evravex.ipfcst.dataexchange.service.TunnelInfoService;
import com.evravex.ipfcst.fileupload.service.UploadFileChannelService;
import com.evravex.ipfcst.fileupload.service.UploadFileCodeService;
import com.evravex.ipfcst.fileupload.service.UploadObjectService;
import com.evravex.ipfcst.fileupload.service.UploadURLService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Service
@Transactional
@AllArgsConstructor
public class FileAnalysisService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(FileAnalysisService.class);

    ElectricFieldService electricFieldService;

    ForecastPowerShortTermService forecastPowerShortTermService;
    InForecastPowerShortTermRepository inForecastPowerShortTermRepository;
    HolidayCalendarRepository holidayCalendarRepository;

    NwpService nwpService;
    NwpOneService nwpOneService;
    NwpTwoService nwpTwoService;
    /**
     * Stores the one FileAnalysisRecord that saveFileParsingRecord writes for each file that is
     * parsed, whether it succeeded or failed.
     */
    FileAnalysisRecordService fileAnalysisRecordService;
    EntityManagerRepository entityManagerRepository;
    QuartzService quartzService;
    OverHaulPlanService overHaulPlanService;
    SysParameterService sysParameterService;
    InverterInfoService inverterInfoService;
    WeatherStationInfoService weatherStationInfoService;
    WindTowerInfoService windTowerInfoService;
    WindTurbineInfoService windTurbineInfoService;
    ElectricFieldRepository electricFieldRepository;
    PvModuleModelService pvModuleModelService;
    HolidayCalendarService holidayCalendarService;
    UploadObjectService uploadObjectService;
    UploadFileChannelService uploadFileChannelService;
    UploadFileCodeService uploadFileCodeService;
    UploadURLService uploadURLService;
    TunnelInfoService tunnelInfoService;
    EquipmentAttributeService equipmentAttributeService;
    ProtocolSenderDataPointService protocolSenderDataPointService;
    ProtocolGatherDataPointService protocolGatherDataPointService;
    ImpactOnContainerOperation impactOnContainerOperation;
    FileParseTunnelService fileParseTunnelService;
    PowerPlanSDService powerPlanSDService;
    ForecastPowerShortTermOneService forecastPowerShortTermOneService;
    ForecastPowerShortTermTwoService forecastPowerShortTermTwoService;
    /**
     * Written only by the integrated-forecast branch, and only when the INTEGRATION_MENU parameter
     * is exactly yes.
     */
    ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;
    AGC_AVCInfoService agcAvcInfoService;
    BoosterStationInfoService boosterStationInfoService;
    SubsidiaryEquipmentInfoService subsidiaryEquipmentInfoService;
    RepairPlanRepository repairPlanRepository;
    UltraShortTermCoefficientRepository ultraShortTermCoefficientRepository;
    @SneakyThrows
    public void analysisJob() {
        log.info("-----------------开始执行文件解析任务----------------------");
        // One forecast step of 15 minutes, which is 900,000 ms. The padding loops add this to the
        // last timestamp. One day holds 96 such steps, which is why those loops copy the entry
        // found 96 places back.
        long timeD = 15 * 60 * 1000;
        // 当前系统日期
        Long currentDate = DateTimeUtil.getMillisecondsSubDay();
        // 成功失败标识
        boolean flag = false;
        // 获取电场信息
        ElectricField electricField = electricFieldService.getElectricField();

        // 根据文件类型调用不同的分析方法
        String path = FileUtil.getDownloadFilePath() + File.separator + "new";
        // The folder is created on the first run so the listing below has a directory to scan;
        // mkdirs also creates missing parents. Files are always read from this new folder.
        // moveFile, moveFileError and the parsers' own failure handling all build their targets by
        // replacing the first occurrence of new in the file path, so the folder name matters for
        // every move.
        File dirFile = new File(path);
        if (!dirFile.exists()) { //如果文件夹不存在
            dirFile.mkdirs(); //创建文件夹
            log.info("【" + dirFile.getPath()
                    + "】目录不存在，系统自动创建文件目录");
        }
        log.info("系统扫描路径【" + dirFile.getPath() + "】");
        // Non-recursive listing of names ending in RB. Files with other extensions, and RB files
        // that the first loop leaves in place, are picked up afterwards by the second listing,
        // which also accepts xml, lowercase rb and txt.
        Collection<File> files = FileUtils.listFiles(dirFile, new String[]{"RB"}, false);
        // Today's date as an eight-digit yyyyMMdd string. The first loop keeps only names that
        // contain exactly this substring and deletes the rest, so a file whose name carries
        // yesterday's digits is removed before any prefix is examined.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dayStr = sdf.format(new Date());
        if (files != null && files.size() > 0) {
            for (File file : files) {
                // Reset for each file so that one file's result cannot carry over into the next
                // record. sfqbxf marks a JSON push of more than ten lines, and startConsole
                // requests a restart after commit. Both are only set by the UPJSON branch.
                flag = false;
                boolean sfqbxf = false; // 是否为全量下发
                boolean startConsole = false; // 是否需要重启console

                String fileName = file.getName();
                // Stale files are deleted outright instead of being moved to error. They therefore
                // leave no FileAnalysisRecord and no copy anywhere.
                if (fileName.indexOf(dayStr) < 0) {
                    file.delete();
                    log.warn(fileName + "不是当天的文件，删除！");
                    continue;
                }
                // Only names shorter than 30 characters are parsed in this loop. Longer RB names
                // skip the whole block, get no record and no move, and are still in the folder
                // when the second listing runs, so they are parsed there as data-point files. A
                // short name matching none of the prefixes leaves flag false, so it is recorded as
                // failed and moved to error.
                if (fileName.length() < 30) {
                    // Holiday file. A non-empty parse result replaces the entire holiday table
                    // inside the job's transaction: deleteAll first, then saveAll. An empty result
                    // leaves the table untouched and marks the file failed. The parser also
                    // returns an empty result when the file could not be opened.
                    if (file.getName().startsWith("JH")) { // 节假日
                        List<HolidayCalendar> listJq = fileAnalysisJqTerm(file);
                        if (listJq != null && listJq.size() > 0) {
                            holidayCalendarRepository.deleteAll();
                            holidayCalendarRepository.saveAll(listJq);
                            flag = true;
                        } else {
                            flag = false;
                        }
                    }
                    // Station type read from the file header: 0 for photovoltaic, 1 for wind. It
                    // starts at 0, so a DQ or NWP file with an unrecognised station name is
                    // handled as photovoltaic. The same value goes to saveFileParsingRecord, where
                    // it selects the DQ/DQ1 or NWP/NWP1 record type.
                    int ycbs = 0;
                    if (file.getName().startsWith("DQ")) { //短期预测文件

                        try {
                            // Header pass that reads only the first line. Closing the
                            // BufferedReader through try-with-resources also closes this
                            // InputStreamReader and its FileInputStream. The parser called
                            // afterwards opens the file again and reads it from the start, so the
                            // header line passes through the parser's own row filter.
                            InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
                            try (BufferedReader bufferedReader = new BufferedReader(read)) {
                                String stringLine;
                                if ((stringLine = bufferedReader.readLine()) != null) {
                                    String[] firstRow = stringLine.split(" ");
                                    // The header must split on single spaces into exactly two
                                    // tokens, and the station name is the text after :: in the
                                    // first token. Example: a first token key::风电场 gives 1 and
                                    // key::光伏电场 gives 0. A first token without :: throws
                                    // ArrayIndexOutOfBoundsException, which the outer catch turns
                                    // into a failed file.
                                    if (firstRow.length == 2) {
                                        String czmc = firstRow[0].split("::")[1];
                                        // 光伏文件
                                        if ("光伏电场".equals(czmc)) ycbs = 0;
                                        // 风电文件
                                        if ("风电场".equals(czmc)) ycbs = 1;
                                    }
                                }
                            }

                            // Photovoltaic short-term forecast: parse, pad the series out to the
                            // four-day horizon, then store it. Padding and storing only run when
                            // the parser returned at least one row; otherwise the file is marked
                            // failed.
                            if (ycbs == 0) { //光伏
                                List<ForecastPowerShortTerm> listDq = fileAnalysisShortTerm(file, currentDate); //短期预测文件
                                ForecastPowerShortTerm forecastPowerShortTerm = null;
                                if (listDq != null && listDq.size() > 0) {
                                    //文件中最后的数据早于【当天零点+96小时-15分钟】时，补齐数据
                                    while (listDq.get(listDq.size() - 1).getForecastTime()
                                            < (DateTimeUtil.getMillisecondsSubDay() + (1000 * 60 * 60 * 96)) - timeD) {
                                        // Each appended point lies 15 minutes after the current
                                        // last point and copies the value 96 entries back, which
                                        // is the same slot one day earlier. Trace: with 288 parsed
                                        // points (three days), the first added point copies index
                                        // 192 (288 - 96), the first point of day three. Day four
                                        // thus repeats day three until the last time reaches base
                                        // + 344,700,000 ms (345,600,000 for 96 h minus 900,000).
                                        // The base is recomputed on every check.
                                        forecastPowerShortTerm = new ForecastPowerShortTerm();
                                        forecastPowerShortTerm.setFpValue(listDq.get(listDq.size() - 96)
                                                .getFpValue());
                                        // Padded points carry the current time as generation date,
                                        // while parsed rows carry currentDate, which the parser
                                        // sets from the job's base time.
                                        forecastPowerShortTerm.setGenDate(new Date());
                                        forecastPowerShortTerm.setForecastTime(listDq.get(listDq.size() - 1).getForecastTime() + timeD);
                                        forecastPowerShortTerm.setPredictionModelEnum(PredictionModelEnum.E1);
                                        listDq.add(forecastPowerShortTerm);
                                    }
                                    try {
                                        // The stored range runs from the first to the last
                                        // timestamp in list order. The parser keeps the file's
                                        // order and padding only appends after the end, so the
                                        // range covers every row only when the file lists its
                                        // times in ascending order. A service exception is caught
                                        // here, marks the file failed, and the loop continues with
                                        // the next file.
                                        Long startTime = listDq.get(0).getForecastTime();
                                        Long endTime = listDq.get(listDq.size() - 1).getForecastTime();
                                        forecastPowerShortTermService.deleteBetweenAndGenTime(startTime, endTime, listDq);
                                        flag = true;
                                    } catch (Exception e) {
                                        log.error("保存短期数据报错", e);
                                        flag = false;
                                    }

                                } else {
                                    log.info(file.getName() + "文件数据内容为空、不能正常解析 、移除该文件、执行数据修正功能");
                                    flag = false;
                                }
                                // 风电文件类型
                            } else if (ycbs == 1) {
                                // Wind short-term forecast. It follows the same parse, pad and
                                // store sequence as the photovoltaic branch, but uses
                                // ForecastPowerShortTermOne rows handled by
                                // forecastPowerShortTermOneService. Photovoltaic and wind series
                                // are therefore kept apart by entity type.
                                List<ForecastPowerShortTermOne> listDq = fileAnalysisShortTermOne(file, currentDate); //短期预测文件
                                ForecastPowerShortTermOne forecastPowerShortTermOne = null;
                                if (listDq != null && listDq.size() > 0) {
                                    //文件中最后的数据早于【当天零点+96小时-15分钟】时，补齐数据
                                    while (listDq.get(listDq.size() - 1).getForecastTime()
                                            < (DateTimeUtil.getMillisecondsSubDay() + (1000 * 60 * 60 * 96)) - timeD) {
                                        // Same 96-back padding as the photovoltaic branch: the
                                        // value is copied from one day earlier and the time
                                        // advances by one 15-minute step.
                                        forecastPowerShortTermOne = new ForecastPowerShortTermOne();
                                        forecastPowerShortTermOne.setFpValue(listDq.get(listDq.size() - 96)
                                                .getFpValue());
                                        forecastPowerShortTermOne.setGenDate(new Date());
                                        forecastPowerShortTermOne.setForecastTime(listDq.get(listDq.size() - 1).getForecastTime() + timeD);
                                        forecastPowerShortTermOne.setPredictionModelEnum(PredictionModelEnum.E1);
                                        listDq.add(forecastPowerShortTermOne);
                                    }

                                    try {
                                        Long startTime1 = listDq.get(0).getForecastTime();
                                        Long endTime1 = listDq.get(listDq.size() - 1).getForecastTime();
                                        forecastPowerShortTermOneService.deleteBetweenAndGenTime(startTime1, endTime1, listDq);
                                        flag = true;
                                    } catch (Exception e) {
                                        log.error("风电文件保存短期数据报错", e);
                                        flag = false;
                                    }
                                } else {
                                    log.info(file.getName() + "风电文件数据内容为空、不能正常解析 、移除该文件、执行数据修正功能");
                                    flag = false;
                                }
                            }

                        } catch (Exception e) {
                            // Catches failures of the header read and of the padding loop and
                            // marks the file failed. When the parser has already moved the file to
                            // error, moveFileError finds it gone and returns without moving
                            // anything.
                            flag = false;
                            log.error("解析DQ文件失败", e);
                        }
                    }

                    // Integrated forecast file. One parse returns two lists under the keys
                    // inForecast and forecastHis, and these keys must match the ones
                    // fileAnalysisAmendfoForecast puts into its map. The integrated rows are
                    // always replaced over their time range; the history rows are replaced only
                    // when INTEGRATION_MENU is yes.
                    if (file.getName().startsWith("AMENDFORECAST")) { //一体化
                        try {
                            Map<String, List> stringListMap = fileAnalysisAmendfoForecast(file, currentDate);
                            List<InForecastPowerShortTerm> inForecastPowerShortTerms = stringListMap.get("inForecast");
                            List<ForecastPowerShortTermHis> forecastPowerShortTermHiss = stringListMap.get("forecastHis");
                            // Both lists are sorted by forecast time so that the first and last
                            // elements bound the delete ranges below; the order of rows in this
                            // file therefore does not matter. The parser adds one history row for
                            // every integrated row, so once the integrated list passes the
                            // non-empty check the history list has elements for get(0) too.
                            inForecastPowerShortTerms.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                            forecastPowerShortTermHiss.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
                            if (inForecastPowerShortTerms != null && inForecastPowerShortTerms.size() > 0) {
                                try {
                                    Long startTime = inForecastPowerShortTerms.get(0).getForecastTime();
                                    Long endTime = inForecastPowerShortTerms.get(inForecastPowerShortTerms.size() - 1).getForecastTime();
                                    // Only the exact string yes enables the history write; the
                                    // call passes no as its second argument. When enabled, history
                                    // rows in the sorted range are removed through deleteToday and
                                    // the new rows are saved before the integrated rows are
                                    // replaced.
                                    String sysParameter = sysParameterService.getSysParameter("INTEGRATION_MENU", "no");
                                    if (sysParameter.equals("yes")) {
                                        forecastPowerShortTermHisRepository.deleteToday(forecastPowerShortTermHiss.get(0).getForecastTime(),
                                                forecastPowerShortTermHiss.get(forecastPowerShortTermHiss.size() - 1).getForecastTime());
                                        forecastPowerShortTermHisRepository.saveAll(forecastPowerShortTermHiss);
                                    }
                                    // Delete-then-save over the sorted range replaces whatever an
                                    // earlier file stored for the same period, so importing the
                                    // same file twice leaves one copy of each forecast time.
                                    inForecastPowerShortTermRepository.deleteByForecastTimeBetween(startTime, endTime);
                                    inForecastPowerShortTermRepository.saveAll(inForecastPowerShortTerms);
                                    flag = true;
                                } catch (Exception e) {
                                    log.error("保存一体化数据报错", e);
                                    flag = false;
                                }

                            } else {
                                log.info(file.getName() + "文件数据内容为空、不能正常解析 、移除该文件、执行数据修正功能");
                                flag = false;
                            }
                        } catch (Exception e) {
                            flag = false;
                            log.error("解析一体化文件失败", e);
                        }
                    }
                    // Weather forecast file. Station type comes from the header as for DQ files.
                    // The photovoltaic or wind parser runs next, then 96-step padding, and then a
                    // range replace through nwpService or nwpOneService.
                    if (file.getName().startsWith("NWP")) { //气象预测

                        try {
                            InputStreamReader read = new InputStreamReader(new FileInputStream(file), "utf-8");
                            try (BufferedReader bufferedReader = new BufferedReader(read)) {
                                String stringLine;
                                if ((stringLine = bufferedReader.readLine()) != null) {
                                    String[] firstRow = stringLine.split(" ");
                                    if (firstRow.length == 2) {
                                        String czmc = firstRow[0].split("::")[1];
                                        // 光伏文件
                                        if ("光伏电场".equals(czmc)) ycbs = 0;
                                        // 风电文件
                                        if ("风电场".equals(czmc)) ycbs = 1;
                                    }
                                }
                            }

                            if (ycbs == 0) {

                                List<Nwp> listNwp = fileAnalysisNwp(file);
                                Nwp nwpData = null;
                                // Same yyyy-MM-dd pattern as the preDate text in the source rows,
                                // so padded rows get dates in the same format as parsed ones.
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

                                if (listNwp != null && listNwp.size() > 0) {
                                    //文件中最后的数据早于【当天零点+96小时-15分钟】时，补齐数据
                                    while (listNwp.get(listNwp.size() - 1).getPreTime()
                                            < (DateTimeUtil.getMillisecondsSubDay() + (1000 * 60 * 60 * 96)) - timeD) {
                                        // A padded NWP row copies the farm id, scDate, scTime and
                                        // every weather value of the row 96 entries back. It takes
                                        // a preTime one step after the current last row, and a
                                        // preDate one day after the copied row's preDate. Example:
                                        // copying a row whose preDate is day D gives the text for
                                        // day D+1.
                                        nwpData = new Nwp();
                                        long time = 0L;
                                        try {
                                            // Adds 86,400,000 ms (24 h) to the parsed preDate. The
                                            // result is only formatted back into the date text;
                                            // preTime is built from the last row instead.
                                            time = sdf1.parse(listNwp.get(listNwp.size() - 96).getPreDate()).getTime() + 24 * 60 * 60 * 1000;
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        nwpData.setFarmId(listNwp.get(listNwp.size() - 96).getFarmId());
                                        nwpData.setScDate(listNwp.get(listNwp.size() - 96).getScDate());
                                        nwpData.setScTime(listNwp.get(listNwp.size() - 96).getScTime());
                                        nwpData.setPreDate(sdf1.format(time));
                                        // preTime always advances from the current last row, not
                                        // from the copied row, so padded times continue the file's
                                        // 15-minute grid without gaps or repeats.
                                        nwpData.setPreTime(listNwp.get(listNwp.size() - 1).getPreTime() + timeD);
                                        nwpData.setT(listNwp.get(listNwp.size() - 96).getT());
                                        nwpData.setRh(listNwp.get(listNwp.size() - 96).getRh());
                                        nwpData.setPressure(listNwp.get(listNwp.size() - 96).getPressure());
                                        nwpData.setSwr(listNwp.get(listNwp.size() - 96).getSwr());
                                        nwpData.setLwr(listNwp.get(listNwp.size() - 96).getLwr());
                                        nwpData.setDiffuseRadiation(listNwp.get(listNwp.size() - 96).getDiffuseRadiation());
                                        nwpData.setDirectRadiation(listNwp.get(listNwp.size() - 96).getDirectRadiation());
                                        nwpData.setSenf(listNwp.get(listNwp.size() - 96).getSenf());

                                        nwpData.setWs10(listNwp.get(listNwp.size() - 96).getWs10());
                                        nwpData.setWs30(listNwp.get(listNwp.size() - 96).getWs30());
                                        nwpData.setWs50(listNwp.get(listNwp.size() - 96).getWs50());
                                        nwpData.setWs70(listNwp.get(listNwp.size() - 96).getWs70());
                                        nwpData.setWs80(listNwp.get(listNwp.size() - 96).getWs80());
                                        nwpData.setWs90(listNwp.get(listNwp.size() - 96).getWs90());
                                        nwpData.setWs100(listNwp.get(listNwp.size() - 96).getWs100());
                                        nwpData.setWs170(listNwp.get(listNwp.size() - 96).getWs170());

                                        nwpData.setWd10(listNwp.get(listNwp.size() - 96).getWd10());
                                        nwpData.setWd30(listNwp.get(listNwp.size() - 96).getWd30());
                                        nwpData.setWd50(listNwp.get(listNwp.size() - 96).getWd50());
                                        nwpData.setWd70(listNwp.get(listNwp.size() - 96).getWd70());
                                        nwpData.setWd80(listNwp.get(listNwp.size() - 96).getWd80());
                                        nwpData.setWd90(listNwp.get(listNwp.size() - 96).getWd90());
                                        nwpData.setWd100(listNwp.get(listNwp.size() - 96).getWd100());
                                        nwpData.setWd170(listNwp.get(listNwp.size() - 96).getWd170());
                                        listNwp.add(nwpData);
                                    }

                                } else {
                                    flag = false;
                                    log.info(file.getName() + "文件数据内容为空、不能正常解析 、移除该文件、执行数据修正功能");
                                }
                                // The preTime range of the padded list goes to nwpService together
                                // with the rows, and flag is set only after that call returns. An
                                // exception from the service jumps to the outer catch and marks
                                // the file failed.
                                Long startTime = listNwp.get(0).getPreTime();
                                Long endTime = listNwp.get(listNwp.size() - 1).getPreTime();
                                nwpService.deleteBetweenAndPreTime(startTime, endTime, listNwp);
                                flag = true;
                                //风电NWP文件类型
                            } else if (ycbs == 1) {
                                // Wind NWP file, parsed into NwpOne rows, padded the same way and
                                // stored through nwpOneService.
                                List<NwpOne> listNwp = fileAnalysisNwpOne(file);
                                NwpOne nwpData = null;
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

                                if (listNwp != null && listNwp.size() > 0) {
                                    //文件中最后的数据早于【当天零点+96小时-15分钟】时，补齐数据
                                    while (listNwp.get(listNwp.size() - 1).getPreTime()
                                            < (DateTimeUtil.getMillisecondsSubDay() + (1000 * 60 * 60 * 96)) - timeD) {
                                        nwpData = new NwpOne();
                                        long time = 0L;
                                        try {
                                            time = sdf1.parse(listNwp.get(listNwp.size() - 96).getPreDate()).getTime() + 24 * 60 * 60 * 1000;
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        nwpData.setFarmId(listNwp.get(listNwp.size() - 96).getFarmId());
                                        nwpData.setScDate(listNwp.get(listNwp.size() - 96).getScDate());
                                        nwpData.setScTime(listNwp.get(listNwp.size() - 96).getScTime());
                                        nwpData.setPreDate(sdf1.format(time));
                                        nwpData.setPreTime(listNwp.get(listNwp.size() - 1).getPreTime() + timeD);
                                        nwpData.setT(listNwp.get(listNwp.size() - 96).getT());
                                        nwpData.setRh(listNwp.get(listNwp.size() - 96).getRh());
                                        nwpData.setPressure(listNwp.get(listNwp.size() - 96).getPressure());
                                        nwpData.setSwr(listNwp.get(listNwp.size() - 96).getSwr());
                                        nwpData.setLwr(listNwp.get(listNwp.size() - 96).getLwr());
                                        nwpData.setDiffuseRadiation(listNwp.get(listNwp.size() - 96).getDiffuseRadiation());
                                        nwpData.setDirectRadiation(listNwp.get(listNwp.size() - 96).getDirectRadiation());
                                        nwpData.setSenf(listNwp.get(listNwp.size() - 96).getSenf());

                                        nwpData.setWs10(listNwp.get(listNwp.size() - 96).getWs10());
                                        nwpData.setWs30(listNwp.get(listNwp.size() - 96).getWs30());
                                        nwpData.setWs50(listNwp.get(listNwp.size() - 96).getWs50());
                                        nwpData.setWs70(listNwp.get(listNwp.size() - 96).getWs70());
                                        nwpData.setWs80(listNwp.get(listNwp.size() - 96).getWs80());
                                        nwpData.setWs90(listNwp.get(listNwp.size() - 96).getWs90());
                                        nwpData.setWs100(listNwp.get(listNwp.size() - 96).getWs100());
                                        nwpData.setWs170(listNwp.get(listNwp.size() - 96).getWs170());

                                        nwpData.setWd10(listNwp.get(listNwp.size() - 96).getWd10());
                                        nwpData.setWd30(listNwp.get(listNwp.size() - 96).getWd30());
                                        nwpData.setWd50(listNwp.get(listNwp.size() - 96).getWd50());
                                        nwpData.setWd70(listNwp.get(listNwp.size() - 96).getWd70());
                                        nwpData.setWd80(listNwp.get(listNwp.size() - 96).getWd80());
                                        nwpData.setWd90(listNwp.get(listNwp.size() - 96).getWd90());
                                        nwpData.setWd100(listNwp.get(listNwp.size() - 96).getWd100());
                                        nwpData.setWd170(listNwp.get(listNwp.size() - 96).getWd170());
                                        listNwp.add(nwpData);
                                    }

                                } else {
                                    flag = false;
                                    log.info(file.getName() + "风电NWP文件数据内容为空、不能正常解析 、移除该文件、执行数据修正功能");
                                }
                                Long startTime = listNwp.get(0).getPreTime();
                                Long endTime = listNwp.get(listNwp.size() - 1).getPreTime();
                                nwpOneService.deleteBetweenAndPreTime(startTime, endTime, listNwp);
                                flag = true;
                            }

                        } catch (Exception e) {
                            log.error("解析NWP文件失败", e);
                            flag = false;
                        }
                    }
                    // SQL file. Every line that fileAnalysisUP keeps, with a leading // or @@ cut
                    // off and surrounding whitespace trimmed, goes as one list to
                    // entityManagerRepository.executeSql. Blank lines are included as empty
                    // strings. fileAnalysisUP always returns a list, so the Optional always makes
                    // the call, even when the list is empty.
                    if (file.getName().startsWith("UPSQL")) { // SQL文件
                        try {
                            List<String> sqlList = fileAnalysisUP(file);
                            Optional.ofNullable(sqlList).ifPresent(s -> entityManagerRepository.executeSql(s));
                            flag = true;
                        } catch (Exception e) {
                            flag = false;
                            log.error(file.getName() + "解析失败。");
                        }
                    }
                    // Configuration push. Each kept line has the form Type:::json, where Type
                    // selects the entity class and the JSON holds a list of records. A
                    // station-code check runs over the whole file before anything is written. The
                    // local station status then decides which save path each type takes.
                    if (file.getName().startsWith("UPJSON")) {
                        try {
                            Integer operationalStatus = electricField.getStationStatusEnum().getCode();
                            // A station status code of 2 routes every type through single-bean
                            // saveCloud or saveOrUpdate calls. Any other code uses the list
                            // overloads and, for tunnel types, deletes all existing tunnels of
                            // that type before inserting the pushed ones.
                            boolean isOperational = operationalStatus == 2;
                            List<String> list = fileAnalysisUP(file);
                            if (null != list && list.size() > 0) {
                                // 超过10项视为全量下发
                                if (list.size() > 10) {
                                    // A file of more than ten lines counts as a full push. Blank
                                    // lines count too, because fileAnalysisUP keeps them as empty
                                    // strings. Example: a file with eleven lines not starting with
                                    // < sets sfqbxf and is copied to UPJSON_BAK.RB after a
                                    // successful import.
                                    sfqbxf = true;
                                }
                                // Validation pass that runs before any save. An ElectricField
                                // entry carrying another station's code aborts the whole file
                                // through the exception below, so the file writes nothing. Lines
                                // without ::: are not checked, and neither are ElectricField
                                // entries that decode to anything other than exactly one element.
                                for (String str : list) {
                                    String[] strs = str.split(":::");
                                    if (strs.length > 1 && strs[0].equals("ElectricField")) {
                                        List<ElectricField> beans = JsonBeanUtil.jsonToBean(strs[1], ElectricField.class);
                                        if (null != beans && beans.size() == 1 && !electricField.getStationCode().equals(beans.get(0).getStationCode())) {
                                            log.error("云端推送的场站信息中的编号:{} 和本地的编号：{} 不符合，请检查!", beans.get(0).getStationCode(), electricField.getStationCode());
                                            // Thrown so that control reaches the outer catch,
                                            // which records the file as failed and moves it to
                                            // error; the dispatch pass never runs for this file.
                                            throw new IllegalStateException(file.getName() + "场站编号不符");
                                        }
                                    }
                                }
                                // Dispatch pass. Each line's type name is compared with every
                                // supported name in turn. A line whose type matches none of them
                                // is skipped and does not affect the file's result.
                                for (String str : list) {
                                    String[] strs = str.split(":::");
                                    if (null != strs && strs.length > 1) {
                                        if (strs[0].equals("ElectricField")) {
                                            List<ElectricField> beans = JsonBeanUtil.jsonToBean(strs[1], ElectricField.class);
                                            if (null != beans && beans.size() == 1) {
                                                if (!electricField.getStationCode().equals(beans.get(0).getStationCode())) {
                                                    log.error("云端推送的场站信息中的编号:{} 和本地的编号：{} 不符合，请检查!", beans.get(0).getStationCode(), electricField.getStationCode());
                                                    break;
                                                } else {
                                                    // Stores the pushed ElectricField only when its
                                                    // station code equals the local one. The validation
                                                    // pass has already rejected every other case for
                                                    // single-element lists.
                                                    electricFieldRepository.save(beans.get(0));
                                                }
                                            }
                                        }
                                        // Pattern shared by most types below: decode the JSON
                                        // list, then with status code 2 pass each bean to the
                                        // single-bean saveCloud, and otherwise hand the whole list
                                        // to the list overload. How each overload treats existing
                                        // rows is decided in the respective service.
                                        if (strs[0].equals("Quartz")) {
                                            List<Quartz> quartzs = JsonBeanUtil.jsonToBean(strs[1], Quartz.class);
                                            if (isOperational) {
                                                for (Quartz quartz : quartzs) {
                                                    quartzService.saveCloud(quartz);
                                                }
                                            } else {
                                                quartzService.saveCloud(quartzs);
                                            }
                                        }
                                        if (strs[0].equals("OverhaulPlan")) {
                                            List<OverhaulPlan> overhaulPlans = JsonBeanUtil.jsonToBean(strs[1], OverhaulPlan.class);
                                            if (isOperational) {
                                                for (OverhaulPlan overhaulPlan : overhaulPlans) {
                                                    overHaulPlanService.saveCloud(overhaulPlan);
                                                }
                                            } else {
                                                overHaulPlanService.saveCloud(overhaulPlans);
                                            }
                                        }
                                        if (strs[0].equals("SysParameter")) {
                                            List<SysParameter> beans = JsonBeanUtil.jsonToBean(strs[1], SysParameter.class);
                                            if (isOperational) {
                                                for (SysParameter bean : beans) {
                                                    sysParameterService.saveCloud(bean);
                                                }
                                            } else {
                                                sysParameterService.saveCloud(beans);
                                            }
                                        }
                                        if (strs[0].equals("InverterInfo")) {
                                            List<InverterInfo> beans = JsonBeanUtil.jsonToBean(strs[1], InverterInfo.class);
                                            if (isOperational) {
                                                for (InverterInfo bean : beans) {
                                                    inverterInfoService.saveCloud(bean);
                                                }
                                            } else {
                                                inverterInfoService.saveCloud(beans);
                                            }
                                        }
                                        if (strs[0].equals("WeatherStationInfo")) {
                                            List<WeatherStationInfo> beans = JsonBeanUtil.jsonToBean(strs[1], WeatherStationInfo.class);
                                            if (isOperational) {
                                                for (WeatherStationInfo bean : beans) {
                                                    weatherStationInfoService.saveCloud(bean);
                                                }
                                            } else {
                                                weatherStationInfoService.saveCloud(beans);
                                            }
                                        }
                                        if (strs[0].equals("WindTowerInfo")) {
                                            List<WindTowerInfo> beans = JsonBeanUtil.jsonToBean(strs[1], WindTowerInfo.class);
                                            if (isOperational) {
                                                for (WindTowerInfo bean : beans) {
                                                    windTowerInfoService.saveCloud(bean);
                                                }
                                            } else {
                                                windTowerInfoService.saveCloud(beans);
                                            }
                                        }
                                        if (strs[0].equals("WindTurbineInfo")) {
                                            List<WindTurbineInfo> beans = JsonBeanUtil.jsonToBean(strs[1], WindTurbineInfo.class);
                                            if (isOperational) {
                                                for (WindTurbineInfo bean : beans) {
                                                    windTurbineInfoService.saveCloud(bean);
                                                }
                                            } else {
                                                windTurbineInfoService.saveCloud(beans);
                                            }
                                        }
                                        if (strs[0].equals("PvModuleModel")) {
                                            List<PvModuleModel> beans = JsonBeanUtil.jsonToBean(strs[1], PvModuleModel.class);
                                            if (isOperational) {
                                                for (PvModuleModel bean : beans) {
                                                    pvModuleModelService.saveCloud(bean);
                                                }
                                            } else {
                                                pvModuleModelService.saveCloud(beans);
                                            }
                                        }

                                        if (strs[0].equals("AgcAvcInfo")) {
                                            List<AGC_AVCInfo> beans = JsonBeanUtil.jsonToBean(strs[1], AGC_AVCInfo.class);
                                            if (isOperational) {
                                                for (AGC_AVCInfo bean : beans) {
                                                    agcAvcInfoService.saveCloud(bean);
                                                }
                                            } else {
                                                agcAvcInfoService.saveCloud(beans);
                                            }
                                        }

                                        if (strs[0].equals("BoosterStationInfo")) {
                                            List<BoosterStationInfo> beans = JsonBeanUtil.jsonToBean(strs[1], BoosterStationInfo.class);
                                            if (isOperational) {
                                                for (BoosterStationInfo bean : beans) {
                                                    boosterStationInfoService.saveCloud(bean);
                                                }
                                            } else {
                                                boosterStationInfoService.saveCloud(beans);
                                            }
                                        }


                                        if (strs[0].equals("SubsidiaryEquipmentInfo")) {
                                            List<SubsidiaryEquipmentInfo> subsidiaryEquipmentInfoList = JsonBeanUtil.jsonToBean(strs[1], SubsidiaryEquipmentInfo.class);
                                            if (isOperational) {
                                                for (SubsidiaryEquipmentInfo bean : subsidiaryEquipmentInfoList) {
                                                    subsidiaryEquipmentInfoService.saveCloud(bean);
                                                }
                                            } else {
                                                subsidiaryEquipmentInfoService.saveCloud(subsidiaryEquipmentInfoList);
                                            }

                                        }

                                        // Holiday entries ignore the station status and always go
                                        // through the list overload.
                                        if (strs[0].equals("HolidayCalendar")) {
                                            List<HolidayCalendar> beans = JsonBeanUtil.jsonToBean(strs[1], HolidayCalendar.class);
                                            holidayCalendarService.saveCloud(beans);
                                        }
                                        if (strs[0].equals("UploadObject")) {
                                            List<UploadObject> beans = JsonBeanUtil.jsonToBean(strs[1], UploadObject.class);
                                            if (isOperational) {
                                                for (UploadObject bean : beans) {
                                                    uploadObjectService.saveCloud(bean);
                                                }
                                            } else {
                                                uploadObjectService.saveCloud(beans);
                                            }
                                        }
                                        if (strs[0].equals("UploadFileChannel")) {
                                            List<UploadFileChannel> beans = JsonBeanUtil.jsonToBean(strs[1], UploadFileChannel.class);
                                            if (isOperational) {
                                                for (UploadFileChannel bean : beans) {
                                                    uploadFileChannelService.saveCloud(bean);
                                                }
                                            } else {
                                                uploadFileChannelService.saveCloud(beans);
                                            }
                                        }
                                        if (strs[0].equals("UploadFileCode")) {
                                            List<UploadFileCode> beans = JsonBeanUtil.jsonToBean(strs[1], UploadFileCode.class);
                                            if (isOperational) {
                                                for (UploadFileCode bean : beans) {
                                                    uploadFileCodeService.saveCloud(bean);
                                                }
                                            } else {
                                                uploadFileCodeService.saveCloud(beans);
                                            }
                                        }
                                        if (strs[0].equals("UploadURL")) {
                                            List<UploadURL> beans = JsonBeanUtil.jsonToBean(strs[1], UploadURL.class);
                                            if (isOperational) {
                                                for (UploadURL bean : beans) {
                                                    uploadURLService.saveCloud(bean);
                                                }
                                            } else {
                                                uploadURLService.saveCloud(beans);
                                            }
                                        }
                                        // Unlike most other types, a null or empty decoded list is
                                        // skipped here before either save path runs.
                                        if (strs[0].equals("EquipmentAttribute")) {
                                            List<EquipmentAttribute> equipmentAttributeList = JsonBeanUtil.jsonToBean(strs[1], EquipmentAttribute.class);
                                            if (equipmentAttributeList != null && equipmentAttributeList.size() > 0) {
                                                if (isOperational) {
                                                    for (EquipmentAttribute equipmentAttribute : equipmentAttributeList) {
                                                        equipmentAttributeService.saveCloud(equipmentAttribute);
                                                    }
                                                } else {
                                                    equipmentAttributeService.saveCloud(equipmentAttributeList);
                                                }
                                            }

                                        }
                                        // Tunnel types. With status code 2, each bean's data
                                        // points are cleared before saveOrUpdate, so only the
                                        // tunnel settings are applied. Otherwise a non-empty push
                                        // first deletes every existing tunnel of this type by id
                                        // with the tag FILEPARSE, then saves the pushed beans
                                        // together with their data points. An empty push leaves
                                        // existing tunnels unchanged.
                                        if (strs[0].equals("FileParseTunnelInfo")) {
                                            List<FileParseTunnelInfo> beans = JsonBeanUtil.jsonToBean(strs[1], FileParseTunnelInfo.class);
                                            if (isOperational) {
                                                for (FileParseTunnelInfo bean : beans) {
                                                    bean.setDataPoints(null);
                                                    tunnelInfoService.saveOrUpdateFileParseTunnel(bean);
                                                }
                                            } else { // 海量数据以全量为准
                                                if (beans != null && beans.size() > 0) {
                                                    List<FileParseTunnelInfo> fileParseTunnelInfos = tunnelInfoService.getAllFileParseTunnel();
                                                    for (FileParseTunnelInfo fileParseTunnelInfo : fileParseTunnelInfos) {
                                                        tunnelInfoService.delete(fileParseTunnelInfo.getId(), "FILEPARSE");
                                                    }
                                                    for (FileParseTunnelInfo bean : beans) {
                                                        tunnelInfoService.saveOrUpdateFileParseTunnel(bean);
                                                    }
                                                }
                                            }
                                        }

                                        // Same handling as FileParseTunnelInfo, with this class's
                                        // own getAll method and the delete tag IEC104TCPMASTER.
                                        // Each tunnel class below pairs with its own tag, and the
                                        // tag passed to delete must match the class being cleared.
                                        if (strs[0].equals("Gather104TcpTunnelInfo")) {
                                            List<Gather104TcpTunnelInfo> beans = JsonBeanUtil.jsonToBean(strs[1], Gather104TcpTunnelInfo.class);
                                            if (isOperational) {
                                                for (Gather104TcpTunnelInfo bean : beans) {
                                                    bean.setDataPoints(null);
                                                    tunnelInfoService.saveOrUpdateGather104TcpTunnel(bean);
                                                }
                                            } else { // 海量数据以全量为准
                                                if (beans != null && beans.size() > 0) {
                                                    List<Gather104TcpTunnelInfo> list1 = tunnelInfoService.getAllGather104TcpTunnel();
                                                    for (Gather104TcpTunnelInfo bean : list1) {
                                                        tunnelInfoService.delete(bean.getId(), "IEC104TCPMASTER");
                                                    }
                                                    for (Gather104TcpTunnelInfo bean : beans) {
                                                        tunnelInfoService.saveOrUpdateGather104TcpTunnel(bean);
                                                    }
                                                }
                                            }
                                        }

                                        if (strs[0].equals("GatherCdtRtuTunnelInfo")) {
                                            List<GatherCdtRtuTunnelInfo> beans = JsonBeanUtil.jsonToBean(strs[1], GatherCdtRtuTunnelInfo.class);
                                            if (isOperational) {
                                                for (GatherCdtRtuTunnelInfo bean : beans) {
                                                    bean.setDataPoints(null);
                                                    tunnelInfoService.saveOrUpdateGatherCdtRtuTunnel(bean);
                                                }
                                            } else { // 海量数据以全量为准
                                                if (beans != null && beans.size() > 0) {
                                                    List<GatherCdtRtuTunnelInfo> list1 = tunnelInfoService.getAllGatherCdtRtuTunnel();
                                                    for (GatherCdtRtuTunnelInfo bean : list1) {
                                                        tunnelInfoService.delete(bean.getId(), "CDTRTUMASTER");
                                                    }
                                                    for (GatherCdtRtuTunnelInfo bean : beans) {
                                                        tunnelInfoService.saveOrUpdateGatherCdtRtuTunnel(bean);
                                                    }
                                                }
                                            }
                                        }

                                        if (strs[0].equals("GatherModbusRtuTunnelInfo")) {
                                            List<GatherModbusRtuTunnelInfo> beans = JsonBeanUtil.jsonToBean(strs[1], GatherModbusRtuTunnelInfo.class);
                                            if (isOperational) {
                                                for (GatherModbusRtuTunnelInfo bean : beans) {
                                                    bean.setDataPoints(null);
                                                    tunnelInfoService.saveOrUpdateGatherModbusRtuTunnel(bean);
                                                }
                                            } else { // 海量数据以全量为准
                                                if (beans != null && beans.size() > 0) {
                                                    List<GatherModbusRtuTunnelInfo> list1 = tunnelInfoService.getAllGatherModbusRtuTunnel();
                                                    for (GatherModbusRtuTunnelInfo bean : list1) {
                                                        tunnelInfoService.delete(bean.getId(), "MODBUSRTUMASTER");
                                                    }
                                                    for (GatherModbusRtuTunnelInfo bean : beans) {
                                                        tunnelInfoService.saveOrUpdateGatherModbusRtuTunnel(bean);
                                                    }
                                                }
                                            }
                                        }

                                        if (strs[0].equals("GatherModbusTcpTunnelInfo")) {
                                            List<GatherModbusTcpTunnelInfo> beans = JsonBeanUtil.jsonToBean(strs[1], GatherModbusTcpTunnelInfo.class);
                                            if (isOperational) {
                                                for (GatherModbusTcpTunnelInfo bean : beans) {
                                                    bean.setDataPoints(null);
                                                    tunnelInfoService.saveOrUpdateGatherModbusTcpTunnel(bean);
                                                }
                                            } else { // 海量数据以全量为准
                                                if (beans != null && beans.size() > 0) {
                                                    List<GatherModbusTcpTunnelInfo> list1 = tunnelInfoService.getAllGatherModbusTcpTunnel();
                                                    for (GatherModbusTcpTunnelInfo bean : list1) {
                                                        tunnelInfoService.delete(bean.getId(), "MODBUSTCPMASTER");
                                                    }
                                                    for (GatherModbusTcpTunnelInfo bean : beans) {
                                                        tunnelInfoService.saveOrUpdateGatherModbusTcpTunnel(bean);
                                                    }
                                                }
                                            }
                                        }

                                        if (strs[0].equals("GatherModbusRtuWithTcpServerTunnelInfo")) {
                                            List<GatherModbusRtuWithTcpServerTunnelInfo> beans = JsonBeanUtil.jsonToBean(strs[1], GatherModbusRtuWithTcpServerTunnelInfo.class);
                                            if (isOperational) {
                                                for (GatherModbusRtuWithTcpServerTunnelInfo bean : beans) {
                                                    bean.setDataPoints(null);
                                                    tunnelInfoService.saveOrUpdateGatherModbusRtuWithTcpServerTunnel(bean);
                                                }
                                            } else { // 海量数据以全量为准
                                                if (beans != null && beans.size() > 0) {
                                                    List<GatherModbusRtuWithTcpServerTunnelInfo> list1 = tunnelInfoService.getAllGatherModbusRtuWithTcpServerTunnel();
                                                    for (GatherModbusRtuWithTcpServerTunnelInfo bean : list1) {
                                                        tunnelInfoService.delete(bean.getId(), "TCPSERVERASMODBUSMASTER");
                                                    }
                                                    for (GatherModbusRtuWithTcpServerTunnelInfo bean : beans) {
                                                        tunnelInfoService.saveOrUpdateGatherModbusRtuWithTcpServerTunnel(bean);
                                                    }
                                                }
                                            }
                                        }

                                        if (strs[0].equals("Sender104TcpTunnelInfo")) {
                                            List<Sender104TcpTunnelInfo> beans = JsonBeanUtil.jsonToBean(strs[1], Sender104TcpTunnelInfo.class);
                                            if (isOperational) {
                                                for (Sender104TcpTunnelInfo bean : beans) {
                                                    bean.setDataPoints(null);
                                                    tunnelInfoService.saveOrUpdateSender104TcpTunnel(bean);
                                                }
                                            } else { // 海量数据以全量为准
                                                if (beans != null && beans.size() > 0) {
                                                    List<Sender104TcpTunnelInfo> list1 = tunnelInfoService.getAllSender104TcpTunnel();
                                                    for (Sender104TcpTunnelInfo bean : list1) {
                                                        tunnelInfoService.delete(bean.getId(), "IEC104TCPSLAVE");
                                                    }
                                                    for (Sender104TcpTunnelInfo bean : beans) {
                                                        tunnelInfoService.saveOrUpdateSender104TcpTunnel(bean);
                                                    }
                                                }
                                            }
                                        }

                                        if (strs[0].equals("SenderCdtRtuTunnelInfo")) {
                                            List<SenderCdtRtuTunnelInfo> beans = JsonBeanUtil.jsonToBean(strs[1], SenderCdtRtuTunnelInfo.class);
                                            if (isOperational) {
                                                for (SenderCdtRtuTunnelInfo bean : beans) {
                                                    bean.setDataPoints(null);
                                                    tunnelInfoService.saveOrUpdateSenderCdtRtuTunnel(bean);
                                                }
                                            } else { // 海量数据以全量为准
                                                if (beans != null && beans.size() > 0) {
                                                    List<SenderCdtRtuTunnelInfo> list1 = tunnelInfoService.getAllSenderCdtRtuTunnel();
                                                    for (SenderCdtRtuTunnelInfo bean : list1) {
                                                        tunnelInfoService.delete(bean.getId(), "CDTRTUSLAVE");
                                                    }
                                                    for (SenderCdtRtuTunnelInfo bean : beans) {
                                                        tunnelInfoService.saveOrUpdateSenderCdtRtuTunnel(bean);
                                                    }
                                                }
                                            }
                                        }

                                        if (strs[0].equals("SenderModbusRtuTunnelInfo")) {
                                            List<SenderModbusRtuTunnelInfo> beans = JsonBeanUtil.jsonToBean(strs[1], SenderModbusRtuTunnelInfo.class);
                                            if (isOperational) {
                                                for (SenderModbusRtuTunnelInfo bean : beans) {
                                                    bean.setDataPoints(null);
                                                    tunnelInfoService.saveOrUpdateSenderModbusRtuTunnel(bean);
                                                }
                                            } else { // 海量数据以全量为准
                                                if (beans != null && beans.size() > 0) {
                                                    List<SenderModbusRtuTunnelInfo> list1 = tunnelInfoService.getAllSenderModbusRtuTunnel();
                                                    for (SenderModbusRtuTunnelInfo bean : list1) {
                                                        tunnelInfoService.delete(bean.getId(), "MODBUSRTUSLAVE");
                                                    }
                                                    for (SenderModbusRtuTunnelInfo bean : beans) {
                                                        tunnelInfoService.saveOrUpdateSenderModbusRtuTunnel(bean);
                                                    }
                                                }
                                            }
                                        }

                                        if (strs[0].equals("SenderModbusTcpTunnelInfo")) {
                                            List<SenderModbusTcpTunnelInfo> beans = JsonBeanUtil.jsonToBean(strs[1], SenderModbusTcpTunnelInfo.class);
                                            if (isOperational) {
                                                for (SenderModbusTcpTunnelInfo bean : beans) {
                                                    bean.setDataPoints(null);
                                                    tunnelInfoService.saveOrUpdateSenderModbusTcpTunnel(bean);
                                                }
                                            } else { // 海量数据以全量为准
                                                if (beans != null && beans.size() > 0) {
                                                    List<SenderModbusTcpTunnelInfo> list1 = tunnelInfoService.getAllSenderModbusTcpTunnel();
                                                    for (SenderModbusTcpTunnelInfo bean : list1) {
                                                        tunnelInfoService.delete(bean.getId(), "MODBUSTCPSLAVE");
                                                    }
                                                    for (SenderModbusTcpTunnelInfo bean : beans) {
                                                        tunnelInfoService.saveOrUpdateSenderModbusTcpTunnel(bean);
                                                    }
                                                }
                                            }
                                        }
                                        // Data-point types follow the single-bean versus list
                                        // pattern, with no delete step in this class.
                                        if (strs[0].equals("ProtocolSenderDataPoint")) {
                                            List<ProtocolSenderDataPoint> beans = JsonBeanUtil.jsonToBean(strs[1], ProtocolSenderDataPoint.class);
                                            if (isOperational) {
                                                for (ProtocolSenderDataPoint bean : beans) {
                                                    protocolSenderDataPointService.saveCloud(bean);
                                                }
                                            } else {
                                                protocolSenderDataPointService.saveCloud(beans);
                                            }
                                        }
                                        if (strs[0].equals("ProtocolGatherDataPoint")) {
                                            List<ProtocolGatherDataPoint> beans = JsonBeanUtil.jsonToBean(strs[1], ProtocolGatherDataPoint.class);
                                            if (isOperational) {
                                                for (ProtocolGatherDataPoint bean : beans) {
                                                    protocolGatherDataPointService.saveCloud(bean);
                                                }
                                            } else {
                                                protocolGatherDataPointService.saveCloud(beans);
                                            }
                                        }
                                    }
                                }
                            }

                            // Reached only when the whole push ran without an exception.
                            // startConsole makes the success path register the restart callback
                            // after the record has been saved and the file moved.
                            flag = true;
                            startConsole = true;
                            // 全量下发时备份文件到系统目录
                            if (sfqbxf) {
                                // A full push is copied, not moved, to UPJSON_BAK.RB in the system
                                // folder, overwriting any earlier backup. The original still goes
                                // to the backup tree through moveFile. A failed copy is only
                                // logged inside mvFile and does not fail the file.
                                String sysPath = FileUtil.getSystemFilePath();
                                mvFile(file, sysPath + File.separator + "UPJSON_BAK.RB");
                            }
                        } catch (Exception e) {
                            flag = false;
                            log.error(file.getName() + "解析失败。", e);
                        }
                    }
                    // CFT files in this first loop use the same V2 parser as in the second pass. A
                    // true result only requires at least one line starting with #.
                    if (file.getName().startsWith("CFT")) { // 正向隔离数据文件解析，V2格式
                        try {
                            flag = analysisEFormatCftFile(file);
                        } catch (Exception e) {
                            log.info(file.getName() + "文件数据内容为空、不能正常解析 、移除该文件、执行数据修正功能");
                            flag = false;
                        }
                    }


                    // The record is saved before the move, so it stores the file's path inside the
                    // new folder. Failed files go to moveFileError, which returns early when a
                    // parser has already moved the file to error.
                    if (flag) {
                        // 保存解析记录
                        saveFileParsingRecord(file, "1", ycbs);
                        // 移除文件
                        moveFile(file);
                        //UPJSON文件处理完成并提交后重启console服务
                        if (startConsole) {
                            // The restart is deferred to an afterCommit callback. It runs only
                            // after the job's transaction commits, which happens after every file
                            // of this run has been processed and the pushed configuration has been
                            // stored; on rollback it does not run. Registering requires active
                            // transaction synchronization, which the class-level @Transactional
                            // provides when the job is called through the Spring proxy.
                            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                                @Override
                                public void afterCommit() {
                                    log.info("准备重启console........");
                                    // Runs ifconfig through Hutool's RuntimeUtil and logs its
                                    // output before the restart command is issued.
                                    String str = RuntimeUtil.execForStr("ifconfig");
                                    log.info("ifconfig结果:" + str);
                                    try {
                                        // Runtime.exec starts the command and returns without
                                        // waiting for it, so the log only shows whether the
                                        // process could be started. An IOException is logged and
                                        // the callback ends normally.
                                        Runtime.getRuntime().exec("service console restart");
                                    } catch (IOException e) {
                                        log.error("重启console执行失败", e);
                                    }
                                }
                            });
                        }
                    } else {
                        // 保存解析记录
                        saveFileParsingRecord(file, "0", ycbs);
                        // 移除文件
                        moveFileError(file);
                    }
                }
            }
        } else {
            // 没有待解析文件时，默认场站恢复备份的全量下发文件
            if (electricField.getStationCode().equals("T00000")) {
                // Runs only when the first listing found no RB file and the local station code
                // equals T00000. The saved full push is then copied back into the new folder.
                String sysPath = FileUtil.getSystemFilePath();
                File file = new File(sysPath + File.separator + "UPJSON_BAK.RB");
                if (file.exists()) {
                    String downloadPath = FileUtil.getDownloadFilePath() + File.separator + "new" + File.separator;
                    // The name is built so the first loop accepts it. UPJSON_ plus today's
                    // yyyyMMdd plus 0000000 plus .RB is 25 characters, under the 30-character
                    // limit. It also contains today's date, so it is not deleted as stale. mvFile
                    // copies, so the backup stays in the system folder.
                    mvFile(file, downloadPath + "UPJSON_" + dayStr + "0000000.RB");
                }
            }
        }

        // Second listing, taken after the first loop has moved or deleted its files. It returns
        // whatever remains: xml, lowercase rb and txt files, RB names of 30 or more characters,
        // and a backup copy restored just above. Each of these is parsed as a data-point file.
        Collection<File> filesXml = FileUtils.listFiles(dirFile, new String[]{"xml", "rb", "RB", "txt"}, false);
        if (filesXml != null && filesXml.size() > 0) {
            for (File file : filesXml) {
                flag = false;
                try {
                    // Names starting with CFT use the tab-separated V2 format; all other names use
                    // the underscore format handled below.
                    if (file.getName().startsWith("CFT")) {
                        flag = analysisEFormatCftFile(file);
                    } else {
                        List<String> list = fileAnalysisUP(file);
                        if (null != list && list.size() > 0) {
                            for (String s : list) {
                                // Data-point line format: key_value,value,... Example: P1_1.5,2.0
                                // becomes key P1 with values 1.5 and 2.0, delivered in one
                                // receiveData call. Lines without an underscore are skipped. With
                                // several underscores, only the text between the first and second
                                // is read as values. A non-numeric value throws
                                // NumberFormatException and ends the parsing of this file at that
                                // line.
                                if (s.indexOf("_") > -1) {
                                    String[] datas = s.split("_");
                                    List<BigDecimal> ycDatas = new ArrayList<>();
                                    if (datas.length > 1) {
                                        String[] vals = datas[1].split(",");
                                        for (String val : vals) {
                                            ycDatas.add(new BigDecimal(val));
                                        }
                                    }
                                    fileParseTunnelService.receiveData(datas[0], ycDatas);
                                    flag = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error("解析xml文件失败", e);
                } finally {
                    // The finally block records and moves every listed file, whether parsing threw
                    // or not, so no file stays in new for the next run. flag marks the file
                    // successful as soon as one line has been delivered. Type 99 matches no DQ or
                    // NWP station code, so the record type comes from the name prefix alone.
                    if (flag) {
                        // 保存解析记录
                        saveFileParsingRecord(file, "1", 99);
                        // 移除文件
                        moveFile(file);
                    } else {
                        // 保存解析记录
                        saveFileParsingRecord(file, "0", 99);
                        // 移除文件
                        moveFileError(file);
                    }
                }
            }
        }
        log.info("-----------------执行文件解析任务完成----------------------");
    }

    /**
     * 解析V2格式的正向隔离文件
     * @param file 文件
     * @return 是否解析成功
     */
    public boolean analysisEFormatCftFile(File file) {

        // The tunnel id is the name's text before the first underscore, with CFT removed. Example:
        // CFT12_X.RB gives 12. A name without an underscore keeps the whole name minus CFT,
        // extension included, so CFT12.RB gives 12.RB.
        String proId = file.getName().split("_")[0].replace("CFT", "");
        List<String> list = fileAnalysisUP(file, "V2");
        // Stays null unless a single-field line reads exactly #correct (true) or #error (false).
        // The last such line in the file decides, and a null status is passed on to receiveData as
        // it is.
        Boolean tunnelStatus = null;
        if (null != list && list.size() > 0) {
            // A single list collects the values of every data line in file order, so the whole
            // file becomes one receiveData call. Example: the lines #1<TAB>3.2,4.1 then #2<TAB>5
            // then #correct give values 3.2, 4.1, 5 and status true. The text before the tab is
            // not used.
            List<BigDecimal> ycDatas = new ArrayList<>();
            for (String s : list) {
                String[] datas = s.split("\t");
                if (datas.length > 1) {
                    String[] vals = datas[1].split(",");
                    for (String val : vals) {
                        ycDatas.add(new BigDecimal(val));
                    }
                } else {
                    if ("#correct".equals(s)) {
                        tunnelStatus = true;
                    } else if ("#error".equals(s)) {
                        tunnelStatus = false;
                    }
                }
            }
            // receiveData gets the id from the file name, all collected values and the status,
            // which may be null.
            fileParseTunnelService.receiveData(proId, ycDatas, tunnelStatus);
        }
        // Success means the file had at least one line starting with #, even if no line carried
        // values. A non-numeric value throws out of this method to the caller's catch, so the
        // caller marks the file failed.
        return null != list && list.size() > 0;
    }

    /**
     * Copies the file to fdPath and keeps its last-modified time; FileUtils.copyFile creates the
     * target's parent folder when it is missing. The source file stays where it is. An I/O failure
     * is only logged, so callers cannot tell whether the copy happened.
     */
    public static void mvFile(File file, String fdPath) {
        try {
            // 复制文件到目标路径并保留修改时间
            FileUtils.copyFile(file, new File(fdPath), true);
        } catch (IOException e) {
            log.error("文件移动错误", e);
        }
    }


    /**
     * 按行读取NWP文件
     *
     * @param file
     * @return
     */
    private List<Nwp> fileAnalysisNwp(File file) {
        //  调用renameTo判断文件当前是否可用
        List<Nwp> listNwp = new ArrayList<>();
        // renameTo onto the file's own path serves as an availability probe. When it returns
        // false, nothing is read and an empty list comes back, which the caller treats as a failed
        // file.
        if (file.renameTo(file)) {
            //创建获取数据流对象
            InputStreamReader readNwp = null;
            BufferedReader bufferedReaderNwp = null;
            try {
                readNwp = new InputStreamReader(new FileInputStream(file), "utf-8");
                bufferedReaderNwp = new BufferedReader(readNwp);
                String lineTxt;
                String[] datas;
                Nwp nwpData = null;
                // Fixed split of shortwave radiation into 70 percent direct and 30 percent
                // diffuse. These BigDecimals are built from double literals, so they hold the
                // exact binary value. The later setScale(2, HALF_UP) rounds that away for ordinary
                // inputs: 500 × 0.7 gives 350.00 and 500 × 0.3 gives 150.00.
                BigDecimal nwpDirectRadiation = new BigDecimal(0.7);  //NWP直射辐照度
                BigDecimal nwpDiffuseRadiation = new BigDecimal(0.3);  //NWP散射辐照度
                //当读取的每行内容不为空时
                while ((lineTxt = bufferedReaderNwp.readLine()) != null) {
                    datas = lineTxt.split("\t");
                    // A data row must start with # and have at least 35 tab-separated fields,
                    // since the highest index read is 34; header and short rows are skipped.
                    // Fields 12 to 18 are never read.
                    if ((datas.length < 35) || (!datas[0].startsWith("#"))) {
                        continue;
                    }
                    //创建一条NWP记录  存储文件内容
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (datas != null && datas.length > 0) {
                        nwpData = new Nwp();
                        nwpData.setFarmId(datas[1]);
                        nwpData.setScDate(datas[2]);
                        nwpData.setScTime(datas[3]);
                        nwpData.setPreDate(datas[4]);
                        // Field 5 is parsed with yyyy-MM-dd HH:mm:ss into epoch milliseconds. The
                        // caller uses this value both for padding and for the stored range. A new
                        // SimpleDateFormat is created for every row, so no formatter instance is
                        // shared.
                        nwpData.setPreTime(sdf.parse(datas[5]).getTime());
                        // Field 6 is converted from kelvin to degrees Celsius by subtracting
                        // 273.15. The other numeric fields are rounded to two decimals with
                        // HALF_UP.
                        nwpData.setT(NumberUtils.subtract(new BigDecimal(datas[6]),new BigDecimal(273.15)));
                        nwpData.setSenf(new BigDecimal(datas[11]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setSwr(new BigDecimal(datas[9]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setLwr(new BigDecimal(datas[10]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setPressure(new BigDecimal(datas[8]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setRh(new BigDecimal(datas[7]).setScale(2, RoundingMode.HALF_UP));
                        // Diffuse and direct radiation are not read from the file. Both are
                        // derived from field 9, the same value that is stored as swr.
                        nwpData.setDiffuseRadiation(new BigDecimal(datas[9]).multiply(nwpDiffuseRadiation).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setDirectRadiation(new BigDecimal(datas[9]).multiply(nwpDirectRadiation).setScale(2, RoundingMode.HALF_UP));
                        // Fields 19 to 26 are wind speeds and fields 27 to 34 wind directions, for
                        // the heights 10, 30, 50, 70, 80, 90, 100 and 170, in that order.
                        nwpData.setWs10(new BigDecimal(datas[19]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs30(new BigDecimal(datas[20]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs50(new BigDecimal(datas[21]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs70(new BigDecimal(datas[22]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs80(new BigDecimal(datas[23]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs90(new BigDecimal(datas[24]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs100(new BigDecimal(datas[25]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs170(new BigDecimal(datas[26]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd10(new BigDecimal(datas[27]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd30(new BigDecimal(datas[28]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd50(new BigDecimal(datas[29]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd70(new BigDecimal(datas[30]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd80(new BigDecimal(datas[31]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd90(new BigDecimal(datas[32]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd100(new BigDecimal(datas[33]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd170(new BigDecimal(datas[34]).setScale(2, RoundingMode.HALF_UP));
                        listNwp.add(nwpData);
                    }
                }
            } catch (IOException | ParseException| RuntimeException e) {
                log.error("系统错误：", e);
                // Any read, date or number failure discards the partial result, so the caller sees
                // an empty list. The file is moved to the error folder right away. A file of the
                // same name already there is deleted first, because FileUtils.moveFile refuses to
                // overwrite an existing target.
                listNwp.clear();
                String name = "NWP文件解析失败";
                String describe = "请查看NWP文件格式是否正常";
                String solution = "请修改NWP文件内容";
                File destFile = new File(file.getPath().replaceFirst("new", "error"));
                if (destFile.exists()) {
                    destFile.delete();
                }
                try {
                    FileUtils.moveFile(file, destFile);
                } catch (IOException e1) {
                    log.error(file.getName() + "文件解析失败", e);
                }
            } finally {
                // Streams are closed in finally whether or not parsing succeeded, and before the
                // caller moves the file.
                close(bufferedReaderNwp, readNwp);
            }
            return listNwp;
        }
        return listNwp;
    }

    /**
     * 按行读取风电NWP文件
     *
     * @param file
     * @return
     */
    private List<NwpOne> fileAnalysisNwpOne(File file) {
        //  调用renameTo判断文件当前是否可用
        List<NwpOne> listNwpOne = new ArrayList<>();
        // Wind counterpart of fileAnalysisNwp, producing NwpOne rows. It uses the same row filter,
        // column layout, kelvin conversion and radiation split, and the same
        // clear-and-move-to-error handling on failure.
        if (file.renameTo(file)) {
            //创建获取数据流对象
            InputStreamReader readNwp = null;
            BufferedReader bufferedReaderNwp = null;
            try {
                readNwp = new InputStreamReader(new FileInputStream(file), "utf-8");
                bufferedReaderNwp = new BufferedReader(readNwp);
                String lineTxt;
                String[] datas;
                NwpOne nwpData = null;
                BigDecimal nwpDirectRadiation = new BigDecimal(0.7);  //NWP直射辐照度
                BigDecimal nwpDiffuseRadiation = new BigDecimal(0.3);  //NWP散射辐照度
                //当读取的每行内容不为空时
                while ((lineTxt = bufferedReaderNwp.readLine()) != null) {
                    datas = lineTxt.split("\t");
                    if ((datas.length < 35) || (!datas[0].startsWith("#"))) {
                        continue;
                    }
                    //创建一条NWP记录  存储文件内容
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (datas != null && datas.length > 0) {
                        nwpData = new NwpOne();
                        nwpData.setFarmId(datas[1]);
                        nwpData.setScDate(datas[2]);
                        nwpData.setScTime(datas[3]);
                        nwpData.setPreDate(datas[4]);
                        nwpData.setPreTime(sdf.parse(datas[5]).getTime());
                        nwpData.setT(NumberUtils.subtract(new BigDecimal(datas[6]),new BigDecimal(273.15)));
                        nwpData.setSenf(new BigDecimal(datas[11]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setSwr(new BigDecimal(datas[9]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setLwr(new BigDecimal(datas[10]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setPressure(new BigDecimal(datas[8]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setRh(new BigDecimal(datas[7]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setDiffuseRadiation(new BigDecimal(datas[9]).multiply(nwpDiffuseRadiation).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setDirectRadiation(new BigDecimal(datas[9]).multiply(nwpDirectRadiation).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs10(new BigDecimal(datas[19]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs30(new BigDecimal(datas[20]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs50(new BigDecimal(datas[21]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs70(new BigDecimal(datas[22]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs80(new BigDecimal(datas[23]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs90(new BigDecimal(datas[24]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs100(new BigDecimal(datas[25]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs170(new BigDecimal(datas[26]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd10(new BigDecimal(datas[27]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd30(new BigDecimal(datas[28]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd50(new BigDecimal(datas[29]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd70(new BigDecimal(datas[30]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd80(new BigDecimal(datas[31]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd90(new BigDecimal(datas[32]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd100(new BigDecimal(datas[33]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd170(new BigDecimal(datas[34]).setScale(2, RoundingMode.HALF_UP));
                        listNwpOne.add(nwpData);
                    }
                }
            } catch (IOException | ParseException| RuntimeException e) {
                log.error("系统错误：", e);
                listNwpOne.clear();
                File destFile = new File(file.getPath().replaceFirst("new", "error"));
                if (destFile.exists()) {
                    destFile.delete();
                }
                try {
                    FileUtils.moveFile(file, destFile);
                } catch (IOException e1) {
                    log.error(file.getName() + "一期NWP文件解析失败", e);
                }
            } finally {
                close(bufferedReaderNwp, readNwp);
            }
            return listNwpOne;
        }
        return listNwpOne;
    }

    /**
     * Same row filter, column layout and conversions as fileAnalysisNwp, producing NwpTwo rows.
     */
    private List<NwpTwo> fileAnalysisNwpTwo(File file) {
        List<NwpTwo> listNwpTwo = new ArrayList<>();
        if (file.renameTo(file)) {
            //创建获取数据流对象
            InputStreamReader readNwp = null;
            BufferedReader bufferedReaderNwp = null;
            try {
                readNwp = new InputStreamReader(new FileInputStream(file), "utf-8");
                bufferedReaderNwp = new BufferedReader(readNwp);
                String lineTxt;
                String[] datas;
                NwpTwo nwpData = null;
                BigDecimal nwpDirectRadiation = new BigDecimal(0.7);  //NWP直射辐照度
                BigDecimal nwpDiffuseRadiation = new BigDecimal(0.3);  //NWP散射辐照度
                //当读取的每行内容不为空时
                while ((lineTxt = bufferedReaderNwp.readLine()) != null) {
                    datas = lineTxt.split("\t");
                    if ((datas.length < 35) || (!datas[0].startsWith("#"))) {
                        continue;
                    }
                    //创建一条NWP记录  存储文件内容
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (datas != null && datas.length > 0) {
                        nwpData = new NwpTwo();
                        nwpData.setFarmId(datas[1]);
                        nwpData.setScDate(datas[2]);
                        nwpData.setScTime(datas[3]);
                        nwpData.setPreDate(datas[4]);
                        nwpData.setPreTime(sdf.parse(datas[5]).getTime());
                        nwpData.setT(NumberUtils.subtract(new BigDecimal(datas[6]),new BigDecimal(273.15)));
                        nwpData.setSenf(new BigDecimal(datas[11]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setSwr(new BigDecimal(datas[9]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setLwr(new BigDecimal(datas[10]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setPressure(new BigDecimal(datas[8]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setRh(new BigDecimal(datas[7]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setDiffuseRadiation(new BigDecimal(datas[9]).multiply(nwpDiffuseRadiation).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setDirectRadiation(new BigDecimal(datas[9]).multiply(nwpDirectRadiation).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs10(new BigDecimal(datas[19]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs30(new BigDecimal(datas[20]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs50(new BigDecimal(datas[21]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs70(new BigDecimal(datas[22]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs80(new BigDecimal(datas[23]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs90(new BigDecimal(datas[24]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs100(new BigDecimal(datas[25]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWs170(new BigDecimal(datas[26]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd10(new BigDecimal(datas[27]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd30(new BigDecimal(datas[28]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd50(new BigDecimal(datas[29]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd70(new BigDecimal(datas[30]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd80(new BigDecimal(datas[31]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd90(new BigDecimal(datas[32]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd100(new BigDecimal(datas[33]).setScale(2, RoundingMode.HALF_UP));
                        nwpData.setWd170(new BigDecimal(datas[34]).setScale(2, RoundingMode.HALF_UP));
                        listNwpTwo.add(nwpData);
                    }
                }
            } catch (IOException | ParseException| RuntimeException e) {
                log.error("系统错误：", e);
                File destFile = new File(file.getPath().replaceFirst("new", "error"));
                if (destFile.exists()) {
                    destFile.delete();
                }
                try {
                    FileUtils.moveFile(file, destFile);
                } catch (IOException e1) {
                    log.error(file.getName() + "二期NWP文件解析失败", e);
                }
            } finally {
                close(bufferedReaderNwp, readNwp);
            }
            return listNwpTwo;
        }
        return listNwpTwo;
    }


    /**
     * General line reader for SQL, JSON-push and data-point files. Lines starting with < are
     * dropped, so XML-style wrapper lines never reach callers. Every other line is kept after
     * trimming, blank lines included.
     */
    private List<String> fileAnalysisUP(File file) {
        //  调用renameTo判断文件当前是否可用
        List<String> sqlList = new ArrayList<>();
        if (file.renameTo(file)) {
            //创建获取数据流对象
            InputStreamReader readup = null;
            BufferedReader bufferedReaderup = null;
            try {
                readup = new InputStreamReader(new FileInputStream(file), "utf-8");
                bufferedReaderup = new BufferedReader(readup);

                String lineTxt;
                //当读取的每行内容不为空时
                while ((lineTxt = bufferedReaderup.readLine()) != null) {
                    //  跳过以<开头的行，去掉//或@@前缀
                    if (!(lineTxt.startsWith("<"))) {
                        // Only a leading // or @@ is removed. Example: @@INSERT ... becomes INSERT
                        // ..., and a line made only of spaces becomes an empty string after the
                        // trim below.
                        if (lineTxt.startsWith("//") || lineTxt.startsWith("@@")) {
                            lineTxt = lineTxt.substring(2);
                        }
                        sqlList.add(StrUtil.trim(lineTxt));
                    }
                }
            } catch (IOException e) {
                // On an I/O failure the file is moved to error right away, so the caller's later
                // moveFileError finds it gone and returns.
                log.error("系统错误：", e);
                File destFile = new File(file.getPath().replaceFirst("new", "error"));
                if (destFile.exists()) {
                    destFile.delete();
                }
                try {
                    FileUtils.moveFile(file, destFile);
                } catch (IOException e1) {
                    log.error(file.getName() + "文件解析失败", e);
                }
            } finally {
                close(bufferedReaderup, readup);
            }
            return sqlList;
        } else {
            // When the probe fails, nothing is read and an empty list is returned after this log
            // entry.
            log.error("当前配置文件没有读权限：{}", file.getAbsoluteFile());
            return sqlList;
        }
    }

    /**
     * V2 reader for CFT files. It keeps only lines starting with #, trimmed, and drops everything
     * else, blank lines included. When the probe fails it returns an empty list without logging.
     */
    private List<String> fileAnalysisUP(File file, String version) {
        //  调用renameTo判断文件当前是否可用
        List<String> sqlList = new ArrayList<>();
        if (file.renameTo(file)) {
            //创建获取数据流对象
            InputStreamReader readup = null;
            BufferedReader bufferedReaderup = null;
            try {
                readup = new InputStreamReader(new FileInputStream(file), "utf-8");
                bufferedReaderup = new BufferedReader(readup);

                String lineTxt;
                //当读取的每行内容不为空时
                while ((lineTxt = bufferedReaderup.readLine()) != null) {
                    if (lineTxt.startsWith("#")) {
                        sqlList.add(StrUtil.trim(lineTxt));
                    }
                }
            } catch (IOException e) {
                log.error("系统错误：", e);
                File destFile = new File(file.getPath().replaceFirst("new", "error"));
                if (destFile.exists()) {
                    destFile.delete();
                }
                try {
                    FileUtils.moveFile(file, destFile);
                } catch (IOException e1) {
                    log.error(file.getName() + "文件解析失败", e);
                }
            } finally {
                close(bufferedReaderup, readup);
            }
            return sqlList;
        } else {
            return sqlList;
        }
    }


    /**
     * 按行读取节假日文件
     *
     * @param file
     * @return
     */
    private List<HolidayCalendar> fileAnalysisJqTerm(File file) {
        // A holiday row needs exactly seven tab-separated fields with the first starting with #.
        // Start and end times use yyyy-MM-dd HH:mm:ss. The id and the day count must parse as
        // integers, or the whole file fails.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<HolidayCalendar> holidayCalendars = new ArrayList<>();
        if (file.renameTo(file)) {
            //创建获取数据流对象
            InputStreamReader read = null;
            BufferedReader bufferedReader = null;
            try {
                read = new InputStreamReader(new FileInputStream(file), "utf-8");
                bufferedReader = new BufferedReader(read);
                String stringLine;
                String[] string_arr;
                //当读取的每行内容不为空时
                while ((stringLine = bufferedReader.readLine()) != null) {
                    string_arr = stringLine.split("\t");
                    if ((string_arr.length != 7) || (!string_arr[0].startsWith("#"))) {
                        continue;
                    }
                    //创建一条记录  存储文件内容
                    HolidayCalendar holiday = new HolidayCalendar();
                    // Field 1 becomes the entity id, so the ids in the file decide the primary
                    // keys that the caller's saveAll writes after its deleteAll.
                    holiday.setId(Integer.parseInt(string_arr[1] + ""));
                    holiday.setName((string_arr[2] + ""));
                    holiday.setStartTime(sdf.parse(string_arr[3]).getTime());
                    holiday.setEndTime(sdf.parse(string_arr[4]).getTime());
                    holiday.setDays(Integer.parseInt(string_arr[5] + ""));
                    // Only the value 1 maps to a holiday type, E1. Any other value leaves the type
                    // unset and is not treated as an error.
                    if (string_arr[6].equals("1")) {
                        holiday.setHolidayTypeEnum(HolidayTypeEnum.valueOf("E" + string_arr[6]));
                    }
                    holidayCalendars.add(holiday);
                }
            } catch (IOException | ParseException| RuntimeException e) {
                log.error("系统错误：", e);
                String name = "假期文件解析失败";
                String describe = "请查看假期文件格式是否正常";
                String solution = "请修改假期文件内容";
                File destFile = new File(file.getPath().replaceFirst("new", "error"));
                if (destFile.exists()) {
                    destFile.delete();
                }
                try {
                    FileUtils.moveFile(file, destFile);
                } catch (IOException e1) {
                    log.error(file.getName() + "文件解析失败", e);
                }
            } finally {
                close(bufferedReader, read);
            }
            return holidayCalendars;
        }
        return holidayCalendars;
    }

    /**
     * 按行读取短期预测文件
     *
     * @param file
     * @return
     */
    private List<ForecastPowerShortTerm> fileAnalysisShortTerm(File file, Long currentDate) {
        // Photovoltaic short-term power parser. A row needs exactly four tab-separated fields, a
        // first field starting with #, and a non-empty time in field 2. Field 3 holds the power
        // value and field 1 is not read.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<ForecastPowerShortTerm> forecastPowerShortTerm = new ArrayList<>();

        if (file.renameTo(file)) {
            //创建获取数据流对象
            InputStreamReader read = null;
            BufferedReader bufferedReader = null;
            try {
                read = new InputStreamReader(new FileInputStream(file), "utf-8");
                bufferedReader = new BufferedReader(read);
                String stringLine;
                String[] string_arr;
                //当读取的每行内容不为空时
                while ((stringLine = bufferedReader.readLine()) != null) {
                    string_arr = stringLine.split("\t");
                    if ((string_arr.length != 4) || (!string_arr[0].startsWith("#")) || (StringUtils.isEmpty(string_arr[2]))) {
                        continue;
                    }
                    //创建一条记录  存储文件内容
                    ForecastPowerShortTerm stf = new ForecastPowerShortTerm();
                    // The value is rounded to two decimals with HALF_UP, so 12.345 becomes 12.35.
                    // Every row gets currentDate, the job's base time, as generation date and
                    // model E1.
                    stf.setFpValue(new BigDecimal(string_arr[3] + "").setScale(2, RoundingMode.HALF_UP));
                    stf.setForecastTime(sdf.parse(string_arr[2]).getTime());
                    stf.setGenDate(new Date(currentDate));
                    stf.setPredictionModelEnum(PredictionModelEnum.E1);
                    forecastPowerShortTerm.add(stf);
                }
            } catch (IOException | ParseException| RuntimeException e) {
                log.error("系统错误：", e);
                // Any failure empties the list, so the caller stores a file completely or not at
                // all, and the file is moved to error here.
                forecastPowerShortTerm.clear();
                File destFile = new File(file.getPath().replaceFirst("new", "error"));
                if (destFile.exists()) {
                    destFile.delete();
                }
                try {
                    FileUtils.moveFile(file, destFile);
                } catch (IOException e1) {
                    log.error(file.getName() + "文件解析失败", e);
                }
            } finally {
                close(bufferedReader, read);
            }
            return forecastPowerShortTerm;
        }
        return forecastPowerShortTerm;
    }

    /**
     * 按行读取短期预测一期文件
     *
     * @param file
     * @return
     */
    private List<ForecastPowerShortTermOne> fileAnalysisShortTermOne(File file, Long currentDate) {
        // Wind counterpart of fileAnalysisShortTerm, producing ForecastPowerShortTermOne rows with
        // the same row filter, rounding and failure handling.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<ForecastPowerShortTermOne> forecastPowerShortTermOne = new ArrayList<>();

        if (file.renameTo(file)) {
            //创建获取数据流对象
            InputStreamReader read = null;
            BufferedReader bufferedReader = null;
            try {
                read = new InputStreamReader(new FileInputStream(file), "utf-8");
                bufferedReader = new BufferedReader(read);
                String stringLine;
                String[] string_arr;
                //当读取的每行内容不为空时
                while ((stringLine = bufferedReader.readLine()) != null) {
                    string_arr = stringLine.split("\t");
                    if ((string_arr.length != 4) || (!string_arr[0].startsWith("#")) || (StringUtils.isEmpty(string_arr[2]))) {
                        continue;
                    }
                    //创建一条记录  存储文件内容
                    ForecastPowerShortTermOne stf = new ForecastPowerShortTermOne();
                    stf.setFpValue(new BigDecimal(string_arr[3] + "").setScale(2, RoundingMode.HALF_UP));
                    stf.setForecastTime(sdf.parse(string_arr[2]).getTime());
                    stf.setGenDate(new Date(currentDate));
                    stf.setPredictionModelEnum(PredictionModelEnum.E1);
                    forecastPowerShortTermOne.add(stf);
                }
            } catch (IOException | ParseException| RuntimeException e) {
                log.error("系统错误：", e);
                forecastPowerShortTermOne.clear();
                File destFile = new File(file.getPath().replaceFirst("new", "error"));
                if (destFile.exists()) {
                    destFile.delete();
                }
                try {
                    FileUtils.moveFile(file, destFile);
                } catch (IOException e1) {
                    log.error(file.getName() + "一期文件解析失败", e);
                }
            } finally {
                close(bufferedReader, read);
            }
            return forecastPowerShortTermOne;
        }
        return forecastPowerShortTermOne;
    }


    private List<ForecastPowerShortTermTwo> fileAnalysisShortTermTwo(File file, Long currentDate) {
        // Same row format and rounding as fileAnalysisShortTerm, producing
        // ForecastPowerShortTermTwo rows.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<ForecastPowerShortTermTwo> forecastPowerShortTermTwo = new ArrayList<>();

        if (file.renameTo(file)) {
            //创建获取数据流对象
            InputStreamReader read = null;
            BufferedReader bufferedReader = null;
            try {
                read = new InputStreamReader(new FileInputStream(file), "utf-8");
                bufferedReader = new BufferedReader(read);
                String stringLine;
                String[] string_arr;
                //当读取的每行内容不为空时
                while ((stringLine = bufferedReader.readLine()) != null) {
                    string_arr = stringLine.split("\t");
                    if ((string_arr.length != 4) || (!string_arr[0].startsWith("#")) || (StringUtils.isEmpty(string_arr[2]))) {
                        continue;
                    }
                    //创建一条记录  存储文件内容
                    ForecastPowerShortTermTwo stf = new ForecastPowerShortTermTwo();
                    stf.setFpValue(new BigDecimal(string_arr[3] + "").setScale(2, RoundingMode.HALF_UP));
                    stf.setForecastTime(sdf.parse(string_arr[2]).getTime());
                    stf.setGenDate(new Date(currentDate));
                    stf.setPredictionModelEnum(PredictionModelEnum.E1);
                    forecastPowerShortTermTwo.add(stf);
                }
            } catch (IOException | ParseException| RuntimeException e) {
                log.error("系统错误：", e);
                File destFile = new File(file.getPath().replaceFirst("new", "error"));
                if (destFile.exists()) {
                    destFile.delete();
                }
                try {
                    FileUtils.moveFile(file, destFile);
                } catch (IOException e1) {
                    log.error(file.getName() + "二期文件解析失败", e);
                }
            } finally {
                close(bufferedReader, read);
            }
            return forecastPowerShortTermTwo;
        }
        return forecastPowerShortTermTwo;
    }

    /**
     * 按行读取一体化集文件
     *
     * @param file
     * @return
     */
    private Map<String, List> fileAnalysisAmendfoForecast(File file, Long currentDate) throws BusinessException {
        // 1.获取电场容量
        ElectricField electricField = super.getElectricField();
        // 1.1获取开机容量
        Map<Long, BigDecimal> openCapacityMap = new HashMap<>();
        // Looks up the in-service capacity per timestamp for the window from currentDate to
        // currentDate + 864,000,000 ms, which is 10 days. If the query fails, the map stays empty
        // and every lookup below falls back to the full station capacity.
        try {
            openCapacityMap = super.queryOpenCapacity(currentDate, currentDate + 864000000, electricField.getCapacity());
        } catch (BusinessException e) {
            log.error("预测数据生成获取开机容量出错：" + CommonUtil.printStackTraceToString(e));
        }
        // Times in this file are compact yyyyMMddHHmmss strings, unlike the dashed format of the
        // other forecast files.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        List<InForecastPowerShortTerm> inForecastPowerShortTerms = new ArrayList<>();
        List<ForecastPowerShortTermHis> forecastPowerShortTermHiss = new ArrayList<>();
        if (file.renameTo(file)) {
            //创建获取数据流对象
            InputStreamReader read = null;
            BufferedReader bufferedReader = null;
            try {
                read = new InputStreamReader(new FileInputStream(file), "utf-8");
                bufferedReader = new BufferedReader(read);
                String stringLine;
                String[] string_arr;
                //当读取的每行内容不为空时
                while ((stringLine = bufferedReader.readLine()) != null) {
                    string_arr = stringLine.split("\t");
                    // A row needs exactly 20 tab-separated fields, a first field starting with #,
                    // and a non-empty time in field 1. Each accepted row adds one integrated row
                    // and one history row with the same forecast time, so both lists always end up
                    // the same length.
                    if ((string_arr.length != 20) || (!string_arr[0].startsWith("#")) || (StringUtils.isEmpty(string_arr[1]))) {
                        continue;
                    }
                    //创建一条记录  存储文件内容
                    InForecastPowerShortTerm istf = new InForecastPowerShortTerm();
                    // Integrated row columns: 3 power, 5 shortwave, 7 direct, 9 diffuse, 11 wind
                    // speed, 13 wind direction, 15 temperature, 17 humidity and 19 pressure, each
                    // rounded to two decimals. The history row takes its weather values from the
                    // even columns 10 to 18 and its available power from column 2.
                    istf.setFpValue(new BigDecimal(string_arr[3] + "").setScale(2, RoundingMode.HALF_UP));
                    istf.setSwr(new BigDecimal(string_arr[5] + "").setScale(2, RoundingMode.HALF_UP));
                    istf.setDiffuseRadiation(new BigDecimal(string_arr[9] + "").setScale(2, RoundingMode.HALF_UP));
                    istf.setDirectRadiation(new BigDecimal(string_arr[7] + "").setScale(2, RoundingMode.HALF_UP));
                    istf.setHumidity(new BigDecimal(string_arr[17] + "").setScale(2, RoundingMode.HALF_UP));
                    istf.setPressure(new BigDecimal(string_arr[19] + "").setScale(2, RoundingMode.HALF_UP));
                    istf.setTemperature(new BigDecimal(string_arr[15] + "").setScale(2, RoundingMode.HALF_UP));
                    istf.setWindspeed(new BigDecimal(string_arr[11] + "").setScale(2, RoundingMode.HALF_UP));
                    istf.setWindDir(new BigDecimal(string_arr[13] + "").setScale(2, RoundingMode.HALF_UP));
                    istf.setForecastTime(sdf.parse(string_arr[1]).getTime());
                    istf.setGenDate(new Date(currentDate));
                    istf.setPredictionModelEnum(PredictionModelEnum.E11);
                    inForecastPowerShortTerms.add(istf);

                    ForecastPowerShortTermHis forecastPowerShortTermHis = new ForecastPowerShortTermHis();

                    forecastPowerShortTermHis.setForecastTime(sdf.parse(string_arr[1]).getTime());
                    forecastPowerShortTermHis.setTheoryValue(new BigDecimal(string_arr[3] + "").setScale(2, RoundingMode.HALF_UP));
                    forecastPowerShortTermHis.setCapacity(electricField.getCapacity());
                    // Available power is column 2 scaled by the capacity in service at that time
                    // divided by the installed capacity, to two decimals. Example: 40 with 80 in
                    // service out of 100 gives 40 × 80 / 100 = 32.00. With no map entry the factor
                    // is 100/100 and the value stays 40.00. An installed capacity of zero throws
                    // ArithmeticException, which empties both lists and moves the file to error.
                    BigDecimal ableValue =
                            new BigDecimal(string_arr[2] + "")
                                    .multiply(openCapacityMap.getOrDefault(sdf.parse(string_arr[1]).getTime(), electricField.getCapacity()))
                                    .divide(electricField.getCapacity(), 2, BigDecimal.ROUND_HALF_UP);
                    forecastPowerShortTermHis.setAbleValue(ableValue);
                    forecastPowerShortTermHis.setHumidity(new BigDecimal(string_arr[16] + "").setScale(2, RoundingMode.HALF_UP));
                    forecastPowerShortTermHis.setPressure(new BigDecimal(string_arr[18] + "").setScale(2, RoundingMode.HALF_UP));
                    forecastPowerShortTermHis.setTemperature(new BigDecimal(string_arr[14] + "").setScale(2, RoundingMode.HALF_UP));
                    forecastPowerShortTermHis.setWindspeed(new BigDecimal(string_arr[10] + "").setScale(2, RoundingMode.HALF_UP));
                    forecastPowerShortTermHis.setWindDir(new BigDecimal(string_arr[12] + "").setScale(2, RoundingMode.HALF_UP));
                    forecastPowerShortTermHis.setPredictionModelEnum(PredictionModelEnum.E11);
                    // History rows get the current time as generation date, while integrated rows
                    // carry currentDate.
                    forecastPowerShortTermHis.setGenDate(new Date());
                    // Uses the same lookup and fallback to installed capacity as the
                    // available-power calculation.
                    forecastPowerShortTermHis.setSuCapacity(openCapacityMap.getOrDefault(sdf.parse(string_arr[1]).getTime(), electricField.getCapacity()));
                    // Number of days between the job's base time and this forecast time, as
                    // computed by DateMomentUtil.getDaysBetweenTwoDate.
                    forecastPowerShortTermHis.setForecastHowLongAgo(DateMomentUtil.getDaysBetweenTwoDate(currentDate, forecastPowerShortTermHis.getForecastTime()));
                    forecastPowerShortTermHiss.add(forecastPowerShortTermHis);
                }
            } catch (IOException | ParseException| RuntimeException e) {
                log.error("系统错误：", e);
                inForecastPowerShortTerms.clear();
                forecastPowerShortTermHiss.clear();
                File destFile = new File(file.getPath().replaceFirst("new", "error"));
                if (destFile.exists()) {
                    destFile.delete();
                }
                try {
                    FileUtils.moveFile(file, destFile);
                } catch (IOException e1) {
                    log.error(file.getName() + "文件解析失败", e);
                }
            } finally {
                close(bufferedReader, read);
            }
        }
        // The map is built even when the probe failed or parsing threw, so the caller always finds
        // both keys, holding lists that may be empty.
        Map<String, List> map = new HashMap<>();
        map.put("inForecast", inForecastPowerShortTerms);
        map.put("forecastHis", forecastPowerShortTermHiss);
        return map;
    }

    /**
     * 将解析成功的文件移到临时目录，再转存到按时间划分的备份目录
     *
     * @param file 文件
     */
    private void moveFile(File file) {
        // A successful file first moves to the same relative path with the first new replaced by
        // backupsTemp. moveFileBackups then moves everything in that temp folder into the dated
        // backup tree. A failed move is logged and the backup step still runs.
        File destFile = new File(file.getPath().replaceFirst("new", "backupsTemp"));
        log.info("move file :{}, dest file:{}", file, destFile);
        if (destFile.exists()) {
            destFile.delete();
        }
        try {
            FileUtils.moveFile(file, destFile);
        } catch (IOException e) {
            log.error("系统移除文件错误：", e);
        }
        // The parent folder is passed, so any file already sitting in backupsTemp is moved into
        // the dated tree together with this one.
        moveFileBackups(destFile.getParent());
    }

    /**
     * 转移解析好的文件到备份文件夹
     *
     * @param filePath 文件路径
     */
    private void moveFileBackups(String filePath) {
        // Builds backups/<yyyy>/<MM>/<yyyyMMdd>/<HHmm>/ one level per call, because mkDirForTime
        // creates only the last directory with mkdir. The first call with a null format makes sure
        // backups itself exists before the year folder is created.
        String targetRoot = filePath.replaceFirst("backupsTemp", "backups");
        String path = FileAnalysisService.mkDirForTime(targetRoot, null);
        path = FileAnalysisService.mkDirForTime(path, "yyyy");
        path = FileAnalysisService.mkDirForTime(path, "MM");
        path = FileAnalysisService.mkDirForTime(path, "yyyyMMdd");
        path = FileAnalysisService.mkDirForTime(path, "HHmm");
        File sourceFile = new File(filePath);
        if (sourceFile.exists()) {
            try {
                File[] files = sourceFile.listFiles();
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        // renameTo moves each file into the dated folder. A false result is not
                        // logged and leaves the file in backupsTemp, where the next call picks it
                        // up again. Any exception in the loop is swallowed.
                        if (f.renameTo(new File(path + f.getName()))) {
                            log.info("move file :{}, dest file:{}", path, f.getName());
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * 将解析失败的文件移到error目录
     *
     * @param file 文件
     */
    private void moveFileError(File file) {
        if (!file.exists()) { // the parser has already moved it to error/
            return;
        }
        // Same target rule as the parsers' own failure handling: the first new in the path becomes
        // error. An older file of that name is deleted first so that FileUtils.moveFile can
        // proceed.
        File destFile = new File(file.getPath().replaceFirst("new", "error"));
        if (destFile.exists()) {
            destFile.delete();
        }
        try {
            FileUtils.moveFile(file, destFile);
        } catch (IOException e) {
            log.error(file.getName() + "文件解析失败", e);
        }
    }

    /**
     * 创建文件夹 yyyyMMddhhmm
     *
     * @param targetRoot 根目录
     * @param format     文件夹格式 yyyy年,MM月,dd日,HH时,mm分,ss秒,SSS毫秒 可传null 直接转到根目录
     * @return 目录
     */
    public static String mkDirForTime(String targetRoot, String format) {
        // Returns targetRoot, or targetRoot plus a folder named by formatting the current time
        // with format, always ending in a separator so callers can append a name. Only the final
        // directory is created. If its parent is missing, mkdir fails, which is only logged, and
        // the path is still returned. Example: format HHmm at 09:05 gives <targetRoot>/0905/.
        String path = null;
        File file = null;
        if (StringUtils.isNotEmpty(format)) {
            Long current = System.currentTimeMillis();
            path = DateFormatUtils.format(current, format);
            //根目录下按时间格式命名的子目录
            file = new File(targetRoot + File.separator + path + File.separator);
        } else {
            file = new File(targetRoot + File.separator);
        }

        if (!file.exists() && !file.isFile()) {//如果文件夹不存在
            //创建文件夹
            if (file.mkdir()) {
                log.info("已创建文件夹");
            } else {
                log.info("创建文件夹失败,路径：" + file.getPath());
            }
        }

        // File drops the trailing separator given to its constructor, so the separator is appended
        // again here.
        return file.getPath() + File.separator;
    }

    /**
     * 保存文件解析记录
     *
     * @param file       文件
     * @param fileStatus 文件状态
     */
    private void saveFileParsingRecord(File file, String fileStatus, Integer ycbs) {
        // Record type: JH for holiday files; DQ, DQ1 or DQ2 and NWP, NWP1 or NWP2 by station type;
        // UP for SQL and JSON pushes; ZXGL for any other name, such as CFT or AMENDFORECAST.
        // Example: a wind DQ file with ycbs 1 becomes DQ1. A DQ name passed 99 matches none of the
        // station codes and keeps the empty type.
        String fileType = "";
        if (file.getName().startsWith("JH")) {
            fileType = "JH";
        } else if (file.getName().startsWith("DQ")) {
            if (ycbs == 0) {
                fileType = "DQ";
            } else if (ycbs == 1) {
                fileType = "DQ1";
            } else if (ycbs == 2) {
                fileType = "DQ2";
            }
        } else if (file.getName().startsWith("NWP")) {
            if (ycbs == 0) {
                fileType = "NWP";
            } else if (ycbs == 1) {
                fileType = "NWP1";
            } else if (ycbs == 2) {
                fileType = "NWP2";
            }
        } else if (file.getName().startsWith("UP")) {
            fileType = "UP";
        } else {
            fileType = "ZXGL";
        }
        FileAnalysisRecord fileParsingRecord = new FileAnalysisRecord();
        fileParsingRecord.setFileTitle(file.getName());
        fileParsingRecord.setFileType(fileType);
        fileParsingRecord.setFileStatus(fileStatus);
        fileParsingRecord.setFilePath(file.getPath());
        fileParsingRecord.setFileDescription(DateTimeUtil.getStringDate() + " 正常解析文件");
        fileAnalysisRecordService.save(fileParsingRecord);
    }

    /**
     * Variant that takes the record type directly; the Shandong power-plan job uses it with
     * PowerPlanSD.
     */
    private void saveFileParsingRecord(File file, String fileStatus, String fileType) {
        FileAnalysisRecord fileParsingRecord = new FileAnalysisRecord();
        fileParsingRecord.setFileTitle(file.getName());
        fileParsingRecord.setFileType(fileType);
        fileParsingRecord.setFileStatus(fileStatus);
        fileParsingRecord.setFilePath(file.getPath());
        fileParsingRecord.setFileDescription(DateTimeUtil.getStringDate() + " 正常解析文件");
        fileAnalysisRecordService.save(fileParsingRecord);
    }


    /**
     * 关闭文件流
     *
     * @param bufferedReader
     * @param read
     */
    private void close(BufferedReader bufferedReader, InputStreamReader read) {
        // Closes the buffered reader, then the underlying reader. Closing the buffered one already
        // closes the inner reader, and closing an already closed reader has no effect. A failure
        // is logged and not rethrown, so it cannot change a parser's result.
        try {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (read != null) {
                // Also covers the case where the buffered reader was never created because opening
                // the stream failed partway.
                read.close();
            }
        } catch (IOException e) {
            log.error("关闭文件流失败:", e);
        }
    }



    @SneakyThrows
    public void analysisJobZxgl() {
        log.info("-----------------开始执行解析正向隔离文件任务----------------------");
        boolean flag = false;
        // 根据文件类型调用不同的分析方法
        String path = FileUtil.getZxglFilePath() + File.separator + "new";
        File dirFile = new File(path);
        if (!dirFile.exists()) { //如果文件夹不存在
            dirFile.mkdirs(); //创建文件夹
            log.info("【" + dirFile.getPath()
                    + "】目录不存在，系统自动创建文件目录");
        }
        log.info("系统扫描路径【" + dirFile.getPath() + "】");
        Collection<File> files = FileUtils.listFiles(dirFile, new String[]{"xml", "rb", "txt"}, false);
        if (files != null && files.size() > 0) {
            for (File file : files) {
                flag = false;
                try {
                    String name = file.getName();
                    List<String> list = fileAnalysisUP(file);
                    if (null != list && list.size() > 0) {
                        for (String s : list) {
                            // Same parsing as the second pass of analysisJob: each line containing
                            // an underscore becomes one receiveData call and sets flag.
                            if (s.indexOf("_") > -1) {
                                String[] datas = s.split("_");
                                List<BigDecimal> ycDatas = new ArrayList<>();
                                if (datas.length > 1) {
                                    String[] vals = datas[1].split(",");
                                    for (String val : vals) {
                                        ycDatas.add(new BigDecimal(val));
                                    }
                                }
                                fileParseTunnelService.receiveData(datas[0], ycDatas);
                                flag = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error("解析正向隔离文件失败", e);
                } finally {
                    // Every listed file is recorded with status 1 or 0 and moved out of new, so no
                    // file is parsed twice. Type 99 gives a ZXGL record for most names.
                    if (flag) {
                        // 保存解析记录
                        saveFileParsingRecord(file, "1", 99);
                        // 移除文件
                        moveFile(file);
                    } else {
                        // 保存解析记录
                        saveFileParsingRecord(file, "0", 99);
                        // 移除文件
                        moveFileError(file);
                    }
                }
            }
        }
        log.info("-----------------执行解析正向隔离文件任务完成----------------------");
    }

    /**
     * 解析山东发电计划文件
     */
    @SneakyThrows
    public  void analysisJobSDPowerPlan() {
        // Reads each RB file as a date line followed by #-rows of timed plan values. It replaces
        // the stored plan over the file's time range and records the file under the type
        // PowerPlanSD.
        log.info("-----------------开始执行解析山东发电计划文件任务----------------------");
        boolean flag = false;
        // 根据文件类型调用不同的分析方法
        String path = FileUtil.getDownloadFilePath() + File.separator + "sdpowerplan" + File.separator + "new";
        File dirFile = new File(path);
        if (!dirFile.exists()) { //如果文件夹不存在
            dirFile.mkdirs(); //创建文件夹
            log.info("【" + dirFile.getPath()
                    + "】目录不存在，系统自动创建文件目录");
        }
        log.info("系统扫描路径【" + dirFile.getPath() + "】");
        // Only RB files in download/sdpowerplan/new are listed. analysisJob scans download/new
        // without recursion, so neither job lists the other's files.
        Collection<File> files = FileUtils.listFiles(dirFile, new String[]{"RB"}, false);
        if (files != null && files.size() > 0) {
            for (File file : files) {
                flag = false;
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;
                try {
                    inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    bufferedReader = new BufferedReader(inputStreamReader);
                    String lineTxt = null;
                    List<PowerPlanSD> powerPlanList = new ArrayList<>();
                    String dateStr = "";

                    while ((lineTxt = bufferedReader.readLine()) != null) {
                        PowerPlanSD powerPlan = new PowerPlanSD();
                        // Any line with = after its first character sets the date: the text after
                        // the first =, with quotes, > and - removed. Example: a header ending
                        // date='YYYY-MM-DD'> gives YYYYMMDD. A #-row that comes before such a line
                        // is parsed with an empty date and fails the file.
                        if (lineTxt.indexOf("=") > 0) {
                            String[] dataTimeStr = lineTxt.split("=");
                            dateStr = dataTimeStr[1].replace("'", "").replace(">", "").replace("-", "").trim();
                        }
                        if (lineTxt.startsWith("#")) {
                            String[] b = lineTxt.split("\t");
                            // A data row is #<TAB>VALhhmm<TAB>value. Removing VAL leaves the time,
                            // so VAL0015 gives 0015, and the plan time is parsed from date plus
                            // 0015 with yyyyMMddHHmm. The default lenient SimpleDateFormat turns
                            // VAL2400 into 00:00 of the following day.
                            String time = b[1].replace("VAL", "");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                            long planTime = sdf.parse(dateStr + time).getTime();
                            powerPlan.setPlanTime(planTime);
                            // The value is parsed as a float. A non-numeric value throws and fails
                            // the whole file before anything is stored.
                            powerPlan.setPlanValue(Float.parseFloat(b[2]));
                            powerPlanList.add(powerPlan);
                        }
                    }
                    // The delete range runs from the first to the last plan time in file order, so
                    // rows must be ascending for the replace to cover all of them. A file without
                    // #-rows keeps flag false and is recorded as failed.
                    if (!powerPlanList.isEmpty()) {
                        Long startTime = powerPlanList.get(0).getPlanTime();
                        Long endTime = powerPlanList.get(powerPlanList.size() - 1).getPlanTime();
                        powerPlanSDService.deleteByPlanTime(startTime, endTime);
                        powerPlanSDService.saveAll(powerPlanList);
                        flag = true;
                    }
                } catch (Exception e) {
                    log.error("解析山东发电计划文件失败", e);
                    flag = false;
                } finally {
                    // Both readers are closed before the file is recorded and moved. Closing the
                    // buffered reader already closes the inner one, and the second close has no
                    // effect.
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    // Status and move follow flag. Because the targets replace the first new in
                    // the path, success moves the file through backupsTemp into
                    // sdpowerplan/backups and failure moves it into sdpowerplan/error.
                    if (flag) {
                        // 保存解析记录
                        saveFileParsingRecord(file, "1", "PowerPlanSD");
                        // 移除文件
                        moveFile(file);
                    } else {
                        // 保存解析记录
                        saveFileParsingRecord(file, "0", "PowerPlanSD");
                        // 移除文件
                        moveFileError(file);
                    }
                }
            }
        }
        log.info("-----------------执行解析山东发电计划文件任务完成----------------------");
    }
}
