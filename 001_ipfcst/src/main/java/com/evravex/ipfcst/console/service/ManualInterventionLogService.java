/*
 * Serves manual-intervention logs and builds the 15-minute power curve shown after manual
 * intervention. queryForecastAndManualInterventionData reads short-term forecasts when fileType is
 * "0" and ultra-short-term forecasts otherwise. If none are stored for the window, it calls the
 * matching forecast service and then reads them again. For each slot it prefers a manual
 * intervention value over the forecast, scales the slots covered by ratio records, caps the result
 * at the station capacity, and returns one [time text, value] row per slot. The log methods pass
 * straight through to the log repository.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTerm;
import com.evravex.ipfcst.common.data.entity.ManualInterventionData;
import com.evravex.ipfcst.common.data.entity.ManualInterventionLog;
import com.evravex.ipfcst.common.data.entity.ManualInterventionRatioData;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermRepository;
import com.evravex.ipfcst.common.data.repository.ManualInterventionLogRepository;
import com.evravex.ipfcst.console.util.ForecastPowerAndManualIntervention;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ManualInterventionLogService extends BaseUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(ManualInterventionLogService.class);

    private final ManualInterventionLogRepository manualInterventionLogRepository;

    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    private final ForecastPowerShortTermService forecastPowerShortTermService;

    private final ManualInterventionService manualInterventionService;

    private final ForecastPowerUltraShortTermRepository forecastPowerUltraShortTermRepository;

    private final ForecastPowerShortTermRepository forecastPowerShortTermRepository;

    private final ManualInterventionRatioService manualInterventionRatioService;

    private final ElectricFieldService electricFieldService;

    public ManualInterventionLogService(ManualInterventionLogRepository manualInterventionLogRepository,ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,ForecastPowerShortTermService forecastPowerShortTermService,ManualInterventionService manualInterventionService,ForecastPowerUltraShortTermRepository forecastPowerUltraShortTermRepository,ForecastPowerShortTermRepository forecastPowerShortTermRepository,ManualInterventionRatioService manualInterventionRatioService,ElectricFieldService electricFieldService) {
        this.manualInterventionLogRepository = manualInterventionLogRepository;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.manualInterventionService = manualInterventionService;
        this.forecastPowerUltraShortTermRepository = forecastPowerUltraShortTermRepository;
        this.forecastPowerShortTermRepository = forecastPowerShortTermRepository;
        this.manualInterventionRatioService = manualInterventionRatioService;
        this.electricFieldService = electricFieldService;
    }

    /**
     * 根据时间区间和类型查询人工干预操作日志
     *
     * @return
     */
    public List<ManualInterventionLog> queryManualInterventionLog(Long startTime, Long endTime,String fileType) {
        System.out.println("开始时间"+ startTime);
        System.out.println("结束时间"+ endTime);
        System.out.println("类型"+ fileType);

        // Results are newest first. Both bounds are epoch-millisecond operational times and are
        // inclusive. The println lines write to standard output, not to the logger.
        List<ManualInterventionLog> manualInterventionLogList = manualInterventionLogRepository.findByOperationalTimeBetweenAndFileTypeOrderByOperationalTimeDesc(startTime, endTime,fileType);
        System.out.println("结果"+manualInterventionLogList);
        return manualInterventionLogList;
    }


    public List<List<Object>> queryForecastAndManualInterventionData(Long startTime, Long endTime, String fileType) {
        List<List<Object>> lists = new ArrayList<>();
        Map<Long,BigDecimal> forecastMap = new HashMap<>();
        List<ForecastPowerUltraShortTerm> ulist = new ArrayList<>();
        List<ForecastPowerShortTerm> slist = new ArrayList<>();
        List<ForecastPowerUltraShortTerm> ulist1 = new ArrayList<>();
        List<ForecastPowerShortTerm> slist1 = new ArrayList<>();
        // fileType "0" selects short-term data and any other value selects ultra-short-term.
        // Because equals follows the == test, the choice depends on the text, not the reference. A
        // null fileType throws NullPointerException here.
        if (fileType == "0" || fileType.equals("0")) {
            slist = forecastPowerShortTermRepository.findByForecastTimeBetween(startTime, endTime);
        } else {
            ulist = forecastPowerUltraShortTermRepository.findByForecastTimeBetween(startTime, endTime);
        }

        if (fileType == "0" || fileType.equals("0")) {
            if (slist.size() == 0){
                // The return value is not used. The code depends on the repository being queried
                // again below, not on this call's result, so only rows stored for the window by
                // then reach the curve.
                forecastPowerShortTermService.getForecastPowerShortTerm(startTime, endTime);
            }
        }else {
            if (ulist.size() == 0){
                forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
            }
        }
        Map<Long,BigDecimal> forecastMap1 = new HashMap<>();
        Map<Long,BigDecimal> ultraMap = new HashMap<>();
        Map<Long,BigDecimal> sMap = new HashMap<>();
        Map<Long,BigDecimal> mMap = new HashMap<>();
        // Both maps are keyed by epoch-millisecond time, so a slot lookup only hits when a stored
        // time equals the slot exactly. A forecast at 00:07 is never picked up by the 00:00 or
        // 00:15 slot. When two rows share a time, the later one in the list wins.
        if (fileType == "0" || fileType.equals("0")) {
            slist1 = forecastPowerShortTermRepository.findByForecastTimeBetween(startTime, endTime);
            for(ForecastPowerShortTerm forecastPowerShortTerm : slist1){
                sMap.put(forecastPowerShortTerm.getForecastTime(),forecastPowerShortTerm.getFpValue());
            }
        } else {
            ulist1 = forecastPowerUltraShortTermRepository.findByForecastTimeBetween(startTime, endTime);
            for (ForecastPowerUltraShortTerm forecastPowerUltraShortTerm : ulist1){
                ultraMap.put(forecastPowerUltraShortTerm.getForecastTime(),forecastPowerUltraShortTerm.getFpValue());
            }
        }

        List<ForecastPowerAndManualIntervention>forecastPowerAndManualInterventionList = new ArrayList<>();

        // Intervention values are fetched for the same window and type. Their times must land
        // exactly on the 15-minute grid below to be used.
        List<ManualInterventionData> manualInterventionDataList = manualInterventionService.queryManualIntervention(startTime,endTime,fileType);
        if(manualInterventionDataList.size() > 0){
            for(ManualInterventionData manualInterventionData : manualInterventionDataList){
                mMap.put(manualInterventionData.getInterveneTime(),manualInterventionData.getInterveneData());
            }
        }



        // Slots start at startTime and advance by 900,000 ms (15 minutes) while below endTime, so
        // 00:00 to 01:00 gives 00:00, 00:15, 00:30 and 00:45. Each slot gets exactly one entry,
        // whose value is null when neither source has data for it.
        for (Long tempDateTime = startTime;tempDateTime < endTime;tempDateTime = tempDateTime + 15 * 60 * 1000L) {
            //创建预测数据和人工干预相同数据类
            BigDecimal forecastValue = sMap.get(tempDateTime);
            BigDecimal interveneValue = mMap.get(tempDateTime);
            BigDecimal ultraValue = ultraMap.get(tempDateTime);

            // Manual intervention wins in both branches. The branches differ only in the fallback
            // map: ultraMap for types other than "0", sMap for "0".
            if (fileType != "0" && !fileType.equals("0")){
        //有人工干预数据则优先使用
        if (interveneValue != null && !interveneValue.equals(null)){
                     ForecastPowerAndManualIntervention forecastPowerAndManualIntervention1 = new ForecastPowerAndManualIntervention();
                     forecastPowerAndManualIntervention1.setIntervention(interveneValue);
                     forecastPowerAndManualIntervention1.setTime(tempDateTime);
                     forecastPowerAndManualInterventionList.add(forecastPowerAndManualIntervention1);
                 }else {
                     ForecastPowerAndManualIntervention forecastPowerAndManualIntervention1 = new ForecastPowerAndManualIntervention();
                     forecastPowerAndManualIntervention1.setIntervention(ultraValue);
                     forecastPowerAndManualIntervention1.setTime(tempDateTime);
                     forecastPowerAndManualInterventionList.add(forecastPowerAndManualIntervention1);
                 }
         } else {
            if (interveneValue != null && !interveneValue.equals(null)){
                     ForecastPowerAndManualIntervention forecastPowerAndManualIntervention1 = new ForecastPowerAndManualIntervention();
                     forecastPowerAndManualIntervention1.setIntervention(interveneValue);
                     forecastPowerAndManualIntervention1.setTime(tempDateTime);
                     forecastPowerAndManualInterventionList.add(forecastPowerAndManualIntervention1);
                 }else {
                     ForecastPowerAndManualIntervention forecastPowerAndManualIntervention1 = new ForecastPowerAndManualIntervention();
                     forecastPowerAndManualIntervention1.setIntervention(forecastValue);
                     forecastPowerAndManualIntervention1.setTime(tempDateTime);
                     forecastPowerAndManualInterventionList.add(forecastPowerAndManualIntervention1);
                 }

                 }
             }


        //获取厂站属性信息
        ElectricField electricFieldInfo = electricFieldService.get();
        //查询人工干预系数数据集合
        List<ManualInterventionRatioData> manualInterventionRatioDataList = manualInterventionRatioService.queryManualInterventionRatio(startTime, endTime, fileType);

    // Ratio records are chosen by their creation time falling in the window (see
    // queryManualInterventionRatio), not by their intervention window. Each record then walks its
    // own window in 15-minute steps, both ends inclusive, and scales only slots whose time matches
    // exactly. A record whose window lies off the startTime grid scales nothing. Overlapping
    // records multiply the same slot again, because each one reads the value the previous one
    // wrote back.
    if (manualInterventionRatioDataList.size() > 0) {
            for (ManualInterventionRatioData manualInterventionRatioData : manualInterventionRatioDataList) {
                for (Long tempTime = manualInterventionRatioData.getInterveneStartTime(); tempTime <= manualInterventionRatioData.getInterveneEndTime(); tempTime = tempTime + 15 * 60 * 1000L) {
                    int matchIndex = 0;
                    for (ForecastPowerAndManualIntervention f : forecastPowerAndManualInterventionList) {
                        if (f.getTime().equals(tempTime)) {
                            //匹配上，则对数值进行乘积系数处理展示
                            BigDecimal fpValue;
                            try {
                                // Example: 50.00 with ratio 1.2 gives 60.00 after HALF_UP rounding
                                // to two decimals. A null intervention makes multiply throw, and
                                // the catch sets that slot to 0.
                                fpValue = f.getIntervention().multiply(new BigDecimal(manualInterventionRatioData.getRatio().toString())).setScale(2, BigDecimal.ROUND_HALF_UP);
                            } catch (Exception e) {
                                fpValue = new BigDecimal(0);
                            }
                            //判断处理后的值是否超过装机容量
                            if (fpValue.compareTo(new BigDecimal(electricFieldInfo.getCapacity().toString())) > 0) {
                                fpValue = new BigDecimal(electricFieldInfo.getCapacity().toString());
                            }
                            f.setIntervention(fpValue);
                            f.setTime(f.getTime());
                            // f is the same object that the list already holds, so set simply
                            // stores it back at its own index. matchIndex counts every element
                            // visited, matched or not, so that the index stays correct.
                            forecastPowerAndManualInterventionList.set(matchIndex, f);
                        }
                        matchIndex++;
                    }
                }
            }
        }

        //按15分钟间隔组装结果
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Output rows follow the same 15-minute grid, and the time text uses the JVM default time
        // zone. A slot with a null value becomes the integer 0 and a slot with no entry becomes an
        // empty string, so the value column mixes Float, Integer and String.
        for (long i = startTime; i < endTime; i += 15 * 60 * 1000) {
            List<Object> list = new ArrayList<>();
            long finalI = i;
            list.add( simpleDateFormat.format(new Date(finalI)));
            List<ForecastPowerAndManualIntervention> matchValue = forecastPowerAndManualInterventionList.stream().filter(t -> t.getTime() == finalI).collect(Collectors.toList());
            if (matchValue != null && matchValue.size() > 0) {
                if (matchValue.get(0).getIntervention() != null) {
                    list.add(matchValue.get(0).getIntervention().floatValue());
                } else {
                    list.add(0);
                }
            } else {
                list.add("");
            }
            lists.add(list);
        }
        return lists;
    }


    /**
     * Returns the whole log history for one type, newest first, with no time bounds.
     */
    public List<ManualInterventionLog> findByFileTypeOrderByOperationalTimeDesc(String  fileType){
        return manualInterventionLogRepository.findByFileTypeOrderByOperationalTimeDesc(fileType);
    }
    /**
     * Writes one log row as given; the caller fills in its time, status and type.
     */
    public void save(ManualInterventionLog manualInterventionLog){
        manualInterventionLogRepository.save(manualInterventionLog);
    }

}
