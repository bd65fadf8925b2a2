/*
 * Keeps the manually entered forecast values for one day and one forecast type, and adds two
 * helpers around the short-term forecast. saveManualIntervention reads the day's entries through
 * queryManualIntervention, deletes them, saves the submitted rows, reads the day again and writes
 * one ManualInterventionLog whose status depends on whether entries existed before and after.
 * refreshSt copies the current day's short-term forecast into the history table, taking open
 * capacity from the inherited queryOpenCapacity. getForecastPowerShortTermForDrawing lays
 * short-term or ultra-short-term forecasts onto a 15-minute grid of [time, value] rows.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.CommonUtil;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.constant.enums.PredictionModelEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTerm;
import com.evravex.ipfcst.common.data.entity.ManualInterventionData;
import com.evravex.ipfcst.common.data.entity.ManualInterventionLog;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermRepository;
import com.evravex.ipfcst.common.data.repository.ManualInterventionDataRepository;
import com.evravex.ipfcst.common.data.repository.ManualInterventionLogRepository;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class ManualInterventionService extends BaseUploadFileService {

  private static final Logger log = LoggerFactory.getLogger(ManualInterventionService.class);

  /**
   * 人工干预数据
   */
  private final ManualInterventionDataRepository manualInterventionDataRepository;

  /**
   * 人工干预日志
   */
  private final ManualInterventionLogRepository manualInterventionLogRepository;

  /**
   * 短期原始
   */
  private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

  /**
   * 短期
   */
  private final ForecastPowerShortTermRepository forecastPowerShortTermRepository;

  /**
   * 电场服务
   */
  private final ElectricFieldService electricFieldService;

  /**
   * 超短期
   */
  private final ForecastPowerUltraShortTermRepository forecastPowerUltraShortTermRepository;

  public ManualInterventionService(ManualInterventionDataRepository manualInterventionDataRepository,
      ManualInterventionLogRepository manualInterventionLogRepository,
      ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository,
      ForecastPowerShortTermRepository forecastPowerShortTermRepository,
      ElectricFieldService electricFieldService,
      ForecastPowerUltraShortTermRepository forecastPowerUltraShortTermRepository) {
    this.manualInterventionDataRepository = manualInterventionDataRepository;
    this.manualInterventionLogRepository = manualInterventionLogRepository;
    this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
    this.forecastPowerShortTermRepository = forecastPowerShortTermRepository;
    this.electricFieldService = electricFieldService;
    this.forecastPowerUltraShortTermRepository = forecastPowerUltraShortTermRepository;
  }

  /**
   * 查询人工干预
   *
   * @param startTime 开始时间
   * @param endTime   结束时间
   * @param fileType  文件类型
   * @return 按干预时间排序的人工干预数据
   **/
  @Transactional(propagation = Propagation.REQUIRED)
  public List<ManualInterventionData> queryManualIntervention(Long startTime, Long endTime,
      String fileType) {
    List<ManualInterventionData> manualInterventionDataList = new ArrayList<>();
    // Only "0" selects type "0"; every other fileType, unknown values included, is read as type
    // "1", and a null fileType throws NullPointerException here.
    if (fileType.equals("0") || fileType == "0") {
      manualInterventionDataList = manualInterventionDataRepository
          .findByInterveneTimeBetweenAndInterveneType(
              startTime, endTime, "0");
    } else {
      manualInterventionDataList = manualInterventionDataRepository
          .findByInterveneTimeBetweenAndInterveneType(
              startTime, endTime, "1");
    }
    // Sorts in place by interveneTime ascending, so callers get entries in time order whatever
    // order the repository returns them in.
    manualInterventionDataList.sort(Comparator.comparing(ManualInterventionData::getInterveneTime));
    return manualInterventionDataList;
  }

  /**
   * 更新进行确定人工干预
   *
   * @param list 列表
   * @return boolean
   */
  @Transactional(propagation = Propagation.REQUIRED)
  public boolean saveManualIntervention(List<Map<String, String>> list) {
    Map<String, String> map1 = new HashMap<>();
    try {
      // The window comes from the first map only: lastModifyTime plus 86400000 - 1000 spans 24
      // hours less one second, so a start at 00:00:00 ends at 23:59:59 and the next day's first
      // moment stays out. An empty list fails on get(0) and lands in the catch. This read, taken
      // before the delete, shows what existed before the save and feeds the log status below.
      List<ManualInterventionData> lists = queryManualIntervention(
          Long.parseLong(list.get(0).get("lastModifyTime")),
          Long.parseLong(list.get(0).get("lastModifyTime")) + 86400000 - 1000,
          list.get(0).get("fileType"));
      // Deleting the window before inserting means that resubmitting the same day replaces its
      // entries rather than adding to them.
      manualInterventionDataRepository
          .deleteByInterveneTimeBetweenAndInterveneType(
              Long.parseLong(list.get(0).get("lastModifyTime")),
              Long.parseLong(list.get(0).get("lastModifyTime")) + 86400000 - 1000,
              list.get(0).get("fileType"));
      // Each time1 must match yyyy-MM-dd HH:mm; a value that does not parse throws ParseException,
      // which rolls the whole save back through the catch.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      Date systemDate = new Date();
      List<ManualInterventionData> manualInterventionDataList = new ArrayList<>();
      for (int i = 0; i < list.size(); i++) {
        map1 = list.get(i);
        // 跳过未填写干预值的时刻
        if (!map1.get("data1").equals("")) {
          ManualInterventionData manualInterventionData = new ManualInterventionData();
          String strDate = map1.get("time1");
          Date date = simpleDateFormat.parse(strDate);
          // A non-numeric data1 makes the BigDecimal constructor throw, and a missing data1 key
          // fails on the equals check above; both end in the catch.
          manualInterventionData.setInterveneData(new BigDecimal(map1.get("data1")));
          manualInterventionData.setInterveneTime(date.getTime());
          // Every row takes its type from the first map, not from its own map.
          manualInterventionData.setInterveneType(list.get(0).get("fileType"));
          manualInterventionDataList.add(manualInterventionData);
        }
        manualInterventionDataRepository.saveAll(manualInterventionDataList);
      }
      // Reading the window again after saving gives what now stands for the day, which is the
      // content written to the log.
      List<ManualInterventionData> listss = queryManualIntervention(
          Long.parseLong(list.get(0).get("lastModifyTime")),
          Long.parseLong(list.get(0).get("lastModifyTime")) + 86400000 - 1000,
          list.get(0).get("fileType"));
      // One log object serves three branches whose size conditions exclude one another, so at most
      // one log is saved; when the day was empty both before and after, no log is written.
      ManualInterventionLog manualInterventionLog = new ManualInterventionLog();
      List<String> absStrings = new ArrayList<>();
      String d = new String();
      listss.sort(Comparator.comparing(ManualInterventionData::getInterveneTime));
      // Status 1: entries existed before and still exist. The context lists every current entry on
      // its own line as time, value and type, for example "<yyyy-MM-dd HH:mm> 12.5 短期".
      if (lists.size() > 0 && listss.size() > 0) {
        for (int i = 0; i < listss.size(); i++) {
          String a = simpleDateFormat.format(listss.get(i).getInterveneTime());  //时间
          String b = listss.get(i).getInterveneData().toString();  //原本值
          String c;  //预测类型
          // Type "0" is labelled 短期 and any other type 超短期.
          if (listss.get(i).getInterveneType().equals("0") || listss.get(i).getInterveneType() == "0") {
            c = "短期";
          } else {
            c = "超短期";
          }
          // line.separator depends on the platform, so the stored context uses the server's line
          // ending.
          d = d + a + " " + b + " " + c + System.getProperty("line.separator");
        }
        manualInterventionLog.setFileType(list.get(0).get("fileType"));  //预测类型
        manualInterventionLog.setOperationalTime(systemDate.getTime());  //操作时间
        manualInterventionLog.setOperationalContext(d);  //操作内容
        manualInterventionLog.setOperationalStatus(1);  //状态值
        manualInterventionLog
            .setInterveneTime(Long.parseLong(list.get(0).get("lastModifyTime")));  //干预时间
        manualInterventionLogRepository.save(manualInterventionLog);
      }
      // Status 0: the day had no entries before and has some now.
      if (lists.size() == 0 && listss.size() > 0) {
        for (int i = 0; i < listss.size(); i++) {
          String a = simpleDateFormat.format(listss.get(i).getInterveneTime());  //原本时间
          String b = listss.get(i).getInterveneData().toString();  //原本值
          String c;  //预测类型
          if (listss.get(i).getInterveneType().equals("0") || listss.get(i).getInterveneType() == "0") {
            c = "短期";
          } else {
            c = "超短期";
          }
          d = d + a + " " + b + " " + c + System.getProperty("line.separator");
        }
        manualInterventionLog.setFileType(list.get(0).get("fileType"));
        manualInterventionLog.setOperationalTime(systemDate.getTime());
        manualInterventionLog.setOperationalContext(d);
        manualInterventionLog.setOperationalStatus(0);
        manualInterventionLog
            .setInterveneTime(Long.parseLong(list.get(0).get("lastModifyTime")));
        manualInterventionLogRepository.save(manualInterventionLog);
      }
      // Status 2: the day had entries before and none now, for example when every submitted value
      // was blank, so the context is empty.
      if (lists.size() > 0 && listss.size() == 0) {
        manualInterventionLog.setFileType(list.get(0).get("fileType"));
        manualInterventionLog.setOperationalTime(systemDate.getTime());
        manualInterventionLog.setOperationalContext("");
        manualInterventionLog.setOperationalStatus(2);
        manualInterventionLog
            .setInterveneTime(Long.parseLong(list.get(0).get("lastModifyTime")));
        manualInterventionLogRepository.save(manualInterventionLog);
      }
      return true;
    } catch (Exception e) {
      log.error("保存人工干预出错：" + CommonUtil.printStackTraceToString(e));
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      return false;
    }

  }

  /**
   * Returns true only after the current day's short-term rows have been copied to the history
   * table with model E8 and forecastHowLongAgo 1; otherwise it returns false.
   */
  @Transactional(propagation = Propagation.REQUIRED)
  public Boolean refreshSt() {
    Boolean b = false;
    List<ForecastPowerShortTermHis> fpList = new ArrayList<>();
    Date nowDate = new Date();
    Long startTime = DateMomentUtil.getDayStartTime(nowDate.getTime());
    Long endTime = DateMomentUtil.getDayLastTime(nowDate.getTime());
    List<ForecastPowerShortTerm> forecastPowerShortTermList = forecastPowerShortTermRepository
        .findByForecastTimeBetween(startTime, endTime);
    ElectricField electricFieldInfo = electricFieldService.get();
    Map<Long, BigDecimal> openCapacityMap = null;

    // A failure here is logged, and the method then returns false and writes nothing.
    try {
      openCapacityMap = super.queryOpenCapacity(startTime, endTime,
          electricFieldInfo.getCapacity());
    } catch (BusinessException e) {
      log.error(
          "更新短期数据获取开机容量出错：" + CommonUtil.printStackTraceToString(e));
      return false;
    }

    // Exactly 96 rows are required (96 × 900000 ms = 24 hours); with fewer or more, nothing is
    // deleted or written and the result is false.
    if (forecastPowerShortTermList.size() != 96) {
      b = false;
    } else {
      for (ForecastPowerShortTerm f : forecastPowerShortTermList) {
        ForecastPowerShortTermHis fpsth = new ForecastPowerShortTermHis();
        fpsth.setForecastTime(f.getForecastTime());
        fpsth.setPredictionModelEnum(PredictionModelEnum.E8);
        fpsth.setGenDate(nowDate);
        // Theory value and able value both take the same forecast value.
        fpsth.setTheoryValue(f.getFpValue());
        fpsth.setAbleValue(f.getFpValue());
        // Open capacity is looked up by the exact forecastTime, so a time that is missing from the
        // map stores null.
        fpsth.setSuCapacity(openCapacityMap.get(f.getForecastTime()));
        fpsth.setForecastHowLongAgo(1);
        fpsth.setCapacity(electricFieldInfo.getCapacity());
        fpList.add(fpsth);
      }
      fpList.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
      //把之前的短期删除
      forecastPowerShortTermHisRepository
          .deleteByForecastTimeBetweenAndForecastHowLongAgo(startTime,
              endTime, 1);
      // The delete and the save run in one REQUIRED transaction, so an unchecked exception from
      // the save also undoes the delete.
      forecastPowerShortTermHisRepository.saveAll(fpList);
      b = true;
    }
    return b;
  }

  /**
   * NOT_SUPPORTED runs this outside any transaction and suspends the caller's; fileType "0" draws
   * short-term data, anything else ultra-short-term, and a null fileType throws.
   */
  @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
  public List<List<Object>> getForecastPowerShortTermForDrawing(Long startTime, Long endTime,
      String fileType) {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    List<List<Object>> lists = new ArrayList<>();
    if (fileType.equals("0")) {
      //短期
      makeForecastPowerShortTerm(startTime, endTime, simpleDateFormat, lists);
    } else {
      //超短期
      makeForecastPowerUltraShortTerm(startTime, endTime, simpleDateFormat, lists);
    }
    System.out.println("可拖拽的数据" + lists);
    return lists;
  }

  /**
   * Appends one row per 15-minute step, from startTime inclusive to endTime exclusive: a midnight
   * start with a 23:59:59 end gives 96 rows, from 00:00:00 to 23:45:00.
   */
  private void makeForecastPowerShortTerm(Long startTime, Long endTime,
      SimpleDateFormat simpleDateFormat, List<List<Object>> lists) {
    List<ForecastPowerShortTerm> forecastPowerShortTermList = forecastPowerShortTermRepository
        .findByForecastTimeBetween(startTime, endTime);
    for (long i = startTime; i < endTime; i = i + 900000) {
      List<Object> list = new ArrayList<>();
      long finalI = i;
      list.add(simpleDateFormat.format(new Date(finalI)));
      // A value appears only when its forecastTime equals the step exactly; the first match wins,
      // and a gap becomes an empty string so the chart keeps one point per step.
      List<ForecastPowerShortTerm> p = forecastPowerShortTermList.stream()
          .filter(t -> t.getForecastTime() == finalI).collect(Collectors.toList());
      if (p != null && p.size() > 0) {
        list.add(p.get(0).getFpValue().floatValue());
      } else {
        list.add("");
      }
      lists.add(list);
    }
  }

  /**
   * Builds the same grid and the same row shape as the short-term builder, but reads from the
   * ultra-short-term table.
   */
  private void makeForecastPowerUltraShortTerm(Long startTime, Long endTime,
      SimpleDateFormat simpleDateFormat, List<List<Object>> lists) {
    List<ForecastPowerUltraShortTerm> forecastPowerUltraShortTermList = forecastPowerUltraShortTermRepository
        .findByForecastTimeBetween(startTime, endTime);
    for (long i = startTime; i < endTime; i = i + 900000) {
      List<Object> list = new ArrayList<>();
      long finalI = i;
      list.add(simpleDateFormat.format(new Date(finalI)));
      List<ForecastPowerUltraShortTerm> p = forecastPowerUltraShortTermList.stream()
          .filter(t -> t.getForecastTime() == finalI).collect(Collectors.toList());
      if (p != null && p.size() > 0) {
        list.add(p.get(0).getFpValue().floatValue());
      } else {
        list.add("");
      }
      lists.add(list);
    }
  }

}
