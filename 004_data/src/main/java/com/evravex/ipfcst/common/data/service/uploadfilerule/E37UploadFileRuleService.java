/*
 * Works out, for one field, which upload file names should exist for a given date and file type,
 * and builds each name. getShouldFile calls the inherited caleTime with the date and then reads
 * the inherited midNightTime and endTime window. Depending on the type, it yields either one daily
 * name or one name per 15- or 5-minute slot inside that window. A candidate is kept if the window
 * ends on a day other than today, if no cron string is given, or if an inherited cron check
 * accepts it. getFileNameRule builds each name by joining the field's sign or net substation name
 * with a formatted time and a suffix for the type.
 */
package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The two switches below cover the same 21 type codes. A new code must be added to both, since
 * getFileNameRule returns an empty string for a code it does not know.
 */
@Service
public class E37UploadFileRuleService extends UploadFileRuleCommonService implements IUploadFileRuleService {

  /**
   * Injected repository, used only to read the CDQ_UP_MIN delay for E2 and E133.
   */
  @Autowired
  SysParameterRepository sysParameterRepository;

  /**
   * Returns the expected names in the order they are generated, or an empty list for an unknown
   * fileType. It is synchronized because caleTime and the E2/E133 shifts write the inherited
   * window fields, and a Spring service is a shared singleton by default. Without the lock,
   * concurrent calls could read each other's window.
   */
  @Override
  public synchronized List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr) {
    // Called first because every branch then reads the inherited midNightTime and endTime fields
    // for this date.
    super.caleTime(date);
    Long startTime = 0L;
    String fileName = "";
    List<String> shouldFileNameList = new ArrayList<>();
    //当前系统时间用于校验其他
    Date currentDate = new Date();
    // Upload delay in minutes. It stays 0 unless E2 or E133 reads the parameter.
    int cdqUpMin = 0;

    switch (fileType) {
      // E1              功率预测文件
      case "E1":
        // Same gate in every branch. If the window's end falls on a different yyyyMMdd than now,
        // the file is always listed, and a null or empty cron lists it too. Only for today does
        // the cron check decide. Short-circuiting means the cron check is never called with a null
        // or empty cron.
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // Fields of type E1 get a name for the given date's own day. Other field types use the
          // next day and a different name format in getFileNameRule.
          if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
            startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 0).getTime());
          } else {
            startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
          }
          fileName = getFileNameRule(electricFieldInfo, "E1", startTime);
          shouldFileNameList.add(fileName);
        }
        break;
      //E2              超短期
      case "E2":
        //超短期针对每个15分钟文件检测
        //超短期上报延时（分钟），取系统参数CDQ_UP_MIN
        try {
          Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
          // A missing parameter gives "0". A non-numeric value throws NumberFormatException, which
          // the catch below takes, so cdqUpMin stays 0.
          cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0"));
        }catch (RuntimeException e){
          e.printStackTrace();
        }
        // Shifts both window ends by the delay, e.g. CDQ_UP_MIN = 5 adds 5 * 1000 * 60 = 300000
        // ms. The fields themselves change, so the day comparison below uses the shifted endTime.
        midNightTime += (cdqUpMin * 1000 * 60);
        endTime += (cdqUpMin * 1000 * 60);
        // Walks the window minute by minute, end exclusive. It keeps only instants that are whole
        // multiples of 900000 ms since the epoch: 00:00, 00:15 and 00:30 UTC pass, while 00:01 to
        // 00:14 do not.
        for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 60000L) {
          if (tempDateTime % 900000L == 0L) {
            // Same gate, but the cron check gets the slot time and a 15-minute interval.
            if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
              try {
                // Names the slot by the instant one quarter hour after its start, passed through
                // getMomentTime with the 900000 ms step.
                fileName = getFileNameRule(electricFieldInfo, "E2", DateMomentUtil.getMomentTime(tempDateTime + 900000L, 1, 900000L));
              } catch (Exception e) {
                e.printStackTrace();
              }
              shouldFileNameList.add(fileName);
            }
          }
        }
        break;
      case "E4":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // Named for the start of the day after date.
          startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
          fileName = getFileNameRule(electricFieldInfo, "E4", startTime);
          shouldFileNameList.add(fileName);
        }
        break;
      case "E5":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // Like E4, the name uses the start of the next day, with the 72nwp pattern.
          startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
          fileName = getFileNameRule(electricFieldInfo, "E5", startTime);
          shouldFileNameList.add(fileName);
        }
        break;
      //E11             检修容量日报
      case "E11":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // Uses date's raw millisecond time, not a day start. The name keeps only yyyyMMdd, so
          // the time of day has no effect.
          fileName = getFileNameRule(electricFieldInfo, "E11", date.getTime());
          shouldFileNameList.add(fileName);
        }
        break;
      case "E12":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // The only branch that looks back: named for the start of the day before date.
          startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, -1).getTime());
          fileName = getFileNameRule(electricFieldInfo, "E12", startTime);
          shouldFileNameList.add(fileName);
        }
        break;
      //E15             功率预测文件
      case "E15":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // Raw date time as in E11. Only its yyyyMMdd reaches the name.
          fileName = getFileNameRule(electricFieldInfo, "E15", date.getTime());
          shouldFileNameList.add(fileName);
        }
        break;
      //E16             未来14日功率预测
      case "E16":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // Raw date time again, formatted as yyyyMMdd with the 14-day prefix.
          fileName = getFileNameRule(electricFieldInfo, "E16", date.getTime());
          shouldFileNameList.add(fileName);
        }
        break;
      case "E17":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // Next-day start, as in E4.
          startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
          fileName = getFileNameRule(electricFieldInfo, "E17", startTime);
          shouldFileNameList.add(fileName);
        }
        break;
      //E18             限电日报
      case "E18":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // Raw date time. Only the day part reaches the name.
          fileName = getFileNameRule(electricFieldInfo, "E18", date.getTime());
          shouldFileNameList.add(fileName);
        }
        break;
      //E19             弃风日报
      case "E19":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // Raw date time. Only the day part reaches the name.
          fileName = getFileNameRule(electricFieldInfo, "E19", date.getTime());
          shouldFileNameList.add(fileName);
        }
        break;
      // E133             超短期
      case "E133":
        //超短期针对每个15分钟文件检测
        //超短期上报延时（分钟），取系统参数CDQ_UP_MIN
        try {
          Optional<SysParameter> optional = sysParameterRepository.findBySysKey("CDQ_UP_MIN");
          // Same lookup as E2. A missing or unparsable value leaves the delay at 0.
          cdqUpMin = Integer.parseInt(optional.map(SysParameter::getSysValue).orElse("0"));
        }catch (RuntimeException e){
          e.printStackTrace();
        }
        // Same window shift as E2, so the later day comparison also sees the shifted endTime.
        midNightTime += (cdqUpMin* 1000 * 60);
        endTime += (cdqUpMin* 1000 * 60);
        // Same 15-minute alignment walk as E2, but the names are built from the net substation
        // name.
        for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 60000L) {
          if (tempDateTime % 900000L == 0L) {
            if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 15)) {
              try {
                fileName = getFileNameRule(electricFieldInfo, "E133", DateMomentUtil.getMomentTime(tempDateTime + 900000L, 1, 900000L));
              } catch (Exception e) {
                e.printStackTrace();
              }
              shouldFileNameList.add(fileName);
            }
          }
        }
        break;
      case "E135":
        // Steps every 300000 ms from midNightTime up to, but not including, endTime. There is no
        // alignment test and no delay shift, so the slots keep midNightTime's own offset. A
        // 24-hour window gives 288 names.
        for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000L) {
          // The cron check uses a 5-minute interval here.
          if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
            // Named by the slot start itself, not by the following slot as in E2 and E133.
            fileName = getFileNameRule(electricFieldInfo, "E135", tempDateTime);
            shouldFileNameList.add(fileName);
          }

        }
        break;
      // E138             理论功率
      case "E138":
        // Same 5-minute walk as E135, producing names with the THEORY suffix.
        for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000L) {
          if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
            fileName = getFileNameRule(electricFieldInfo, "E138", tempDateTime);
            shouldFileNameList.add(fileName);
          }
        }
        break;
      case "E137":
        // Same 5-minute walk as E135, producing names with the FJ suffix.
        for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000L) {
          if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
            fileName = getFileNameRule(electricFieldInfo, "E137", tempDateTime);
            shouldFileNameList.add(fileName);
          }
        }
        break;
      case "E140":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // The E140 name carries no time, so the computed day start has no effect on it and the
          // same name is listed on every day.
          startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
          fileName = getFileNameRule(electricFieldInfo, "E140", startTime);
          shouldFileNameList.add(fileName);
        }
        break;
      case "E131":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // Next-day start. The HHmm part of the name comes from that day-start value.
          startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
          fileName = getFileNameRule(electricFieldInfo, "E131", startTime);
          shouldFileNameList.add(fileName);
        }
        break;
      case "E132":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // Next-day start, as in E131, with the XDQ suffix.
          startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
          fileName = getFileNameRule(electricFieldInfo, "E132", startTime);
          shouldFileNameList.add(fileName);
        }
        break;
      // E134             气象站
      case "E134":
        // Same 5-minute walk as E135, producing names with the QXZ suffix.
        for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000L) {
          if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
            fileName = getFileNameRule(electricFieldInfo, "E134", tempDateTime);
            shouldFileNameList.add(fileName);
          }
        }
        break;
      // E136             逆变器
      case "E136":
        // Same 5-minute walk as E135, producing names with the NBQ suffix.
        for (Long tempDateTime = midNightTime; tempDateTime < endTime; tempDateTime = tempDateTime + 300000L) {
          if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isEveryTimeShouldFile(tempDateTime, currentDate, cronStr, 5)) {
            fileName = getFileNameRule(electricFieldInfo, "E136", tempDateTime);
            shouldFileNameList.add(fileName);
          }
        }
        break;
      case "E139":
        if (!DateFormatUtils.format(endTime, "yyyyMMdd").equals(DateFormatUtils.format(currentDate, "yyyyMMdd")) || cronStr == null || "".equals(cronStr) || isSpecifiedTimeShouldFile(currentDate, cronStr)) {
          // As with E140, the E139 name has no time, so the day computed here does not change it.
          startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(date, 1).getTime());
          fileName = getFileNameRule(electricFieldInfo, "E139", startTime);
          shouldFileNameList.add(fileName);
        }
        break;
      default:
        break;
    }
    return shouldFileNameList;
  }

  /**
   * Builds one name from a type code and an epoch-millisecond time. DateFormatUtils formats in the
   * JVM default time zone, so the same instant can give different date text on servers in
   * different zones. An unknown code returns an empty string.
   */
  @Override
  public String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime) {
    String fileName = "";
    switch (fileType) {
      // E1              功率预测文件
      case "E1":
        // Must match the same type test in getShouldFile so that the date offset and the name
        // format agree.
        if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
          // Sign, literal text, then fileNameTime as yyyyMMdd with an upper-case extension. The
          // other branch below uses a lower-case .rb.
          fileName = electricFieldInfo.getSign() + "功率预测" + DateFormatUtils.format(fileNameTime , "yyyyMMdd") + ".RB";
        } else {
          fileName = electricFieldInfo.getSign() + "_72wind_" + DateFormatUtils.format(fileNameTime , "yyyyMMdd") + ".rb";
        }
        break;
      //E2              超短期
      case "E2":
        // The only sign-based name that keeps hours and minutes (yyyyMMddHHmm), one name per
        // quarter-hour slot.
        fileName = electricFieldInfo.getSign() + "实时功率预测" + DateFormatUtils.format(fileNameTime, "yyyyMMddHHmm") + ".RB";
        break;
      case "E4":
        fileName = electricFieldInfo.getSign() + "_24nwp_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
        break;
      case "E5":
        fileName = electricFieldInfo.getSign() + "_72nwp_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
        break;
      //E11             检修容量日报
      case "E11":
        fileName = electricFieldInfo.getSign() + "检修容量日报" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".RB";
        break;
      case "E12":
        fileName = electricFieldInfo.getSign() + "_24Bwind_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".rb";
        break;
      //E15             功率预测文件
      case "E15":
        // Gives the same text as the E1 branch for fields of type E1, so the two types can collide
        // on one name for the same day.
        fileName = electricFieldInfo.getSign() + "功率预测" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".RB";
        break;
      //E16             未来14日功率预测
      case "E16":
        fileName = electricFieldInfo.getSign() + "功率预测14_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".RB";
        break;
      case "E17":
        fileName = electricFieldInfo.getSign() + "_7DQ_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".RB";
        break;
      //E18             限电日报
      case "E18":
        fileName = electricFieldInfo.getSign() + "限电日报" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".RB";
        break;
      //E19             弃风日报
      case "E19":
        fileName = electricFieldInfo.getSign() + "弃风日报" + DateFormatUtils.format(fileNameTime, "yyyyMMdd") + ".RB";
        break;
      case "E131":
        // From here on, names start with the net substation name instead of the sign, use
        // yyyyMMdd_HHmm and end with a type suffix before .RB.
        fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_DQ.RB";
        break;
      case "E132":
        fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_XDQ.RB";
        break;
      // E134             气象站
      case "E134":
        fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_QXZ.RB";
        break;
      // E136             逆变器
      case "E136":
        fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_NBQ.RB";
        break;
      // E133             超短期
      case "E133":
        fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CDQ.RB";
        break;
      case "E135":
        fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_CFT.RB";
        break;
      // E138             理论功率
      case "E138":
        fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_THEORY.RB";
        break;
      case "E137":
        fileName = electricFieldInfo.getNetSubstationName() + "_" + DateFormatUtils.format(fileNameTime, "yyyyMMdd_HHmm") + "_FJ.RB";
        break;
      case "E139":
        // Fixed name: fileNameTime is ignored for E139 and, below, E140.
        fileName = electricFieldInfo.getNetSubstationName() + "_" + "BASE" + "_NBQ.RB";
        break;
      case "E140":
        fileName = electricFieldInfo.getNetSubstationName() + "_" + "BASE" + "_FJ.RB";
        break;
      default:
        break;
    }
    return fileName;
  }
}
