/*
 * Serves stored NwpTwo weather forecast records to callers in five shapes: a chart of quarter-hour
 * series, a sorted page of rows with column labels and per-day means, wind-speed maximum, minimum
 * and mean per day, month or year, a list thinned to a time step, and a plain sorted list. Every
 * query goes through NwpTwoRepository by forecast time (preTime). Column labels come from the
 * system parameter NWP_CHANGE_WIND, with fixed labels as the fallback. Placeholder handling is
 * shared with NwpOneService through isPlaceholder, presentCount and skipMissing. defaultReplace
 * changes the records passed to it in place, turning -99 readings into null before they are
 * returned.
 */
package com.evravex.ipfcst.service;

import static com.evravex.ipfcst.service.NwpOneService.isPlaceholder;
import static com.evravex.ipfcst.service.NwpOneService.presentCount;
import static com.evravex.ipfcst.service.NwpOneService.skipMissing;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.CommonUtil;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.NwpTwo;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.NwpTwoRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

// @Transactional Propagation.NOT_SUPPORTED表示 不使用任何事物 readOnly = true表示只读事务
@Service
public class NwpTwoService  extends BaseService{
    /**
     * Receives only the label-parameter failures and the FILE_NWP_DAYS parse failure; no other
     * path in this class logs.
     */
    private static final Logger log = LoggerFactory.getLogger(NwpTwoService.class);
    /**
     * Source of every NwpTwo read in this class; findByPreTimeBetween serves the chart, daily,
     * statistics and list queries, and findAll with a Specification serves the paged table.
     */
    private final NwpTwoRepository nwpTwoRepository;
    /**
     * Read only for the NWP_CHANGE_WIND key, which supplies the height labels in both chart and
     * table responses.
     */
    private final SysParameterRepository sysParameterRepository;

    /**
     * Constructor injection makes both repositories final, so every method can use them without
     * null checks.
     */
    @Autowired
    public NwpTwoService(NwpTwoRepository nwpTwoRepository,SysParameterRepository sysParameterRepository) {
        this.nwpTwoRepository = nwpTwoRepository;
        this.sysParameterRepository = sysParameterRepository;
    }

    /**
      * 曲线接口
      * @Param:[startTime, endTime]
      * @return:java.util.Map<java.lang.String, java.lang.Object>
      */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public  Map<String, Object> findByForecastTimeBetween(Long startTime, Long endTime) throws BusinessException {
        // Builds a dense series with one slot every 15 minutes from the aligned start up to, but
        // not including, endTime; each slot takes the record whose preTime equals it exactly, or
        // an empty NwpTwo when none does, so every data list lines up index for index with
        // "times".
        Map<String, Object> map = new HashMap<>();
        List<NwpTwo> list = new ArrayList<>();
        List<NwpTwo> checkList = new ArrayList<>();
        Map<String, Object> datas =  new LinkedHashMap<>();
        list = nwpTwoRepository.findByPreTimeBetween( startTime,  endTime);
        // When several records share one preTime, the filter at 83 keeps the first of them in this
        // sorted order.
        list.sort(Comparator.comparing(NwpTwo::getPreTime));
        long startTimeLong = startTime;
        long endTimeLong = endTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 15 minutes in milliseconds, 900,000, is both the alignment unit and the slot spacing.
        long timeStep = 15*60*1000;
        // Rounds the start down to the previous multiple of 900,000 ms from the epoch, e.g.
        // 1,000,000 % 900,000 = 100,000 gives 900,000; a start already on a boundary is kept as
        // is.
        if (startTimeLong % timeStep != 0){
            startTimeLong = startTimeLong - startTimeLong % timeStep;
        }
        List<String> times = new ArrayList<>();
        // The bound is exclusive, so an aligned start of 0 and an end of 3,600,000 give four
        // slots, at 0, 900,000, 1,800,000 and 2,700,000; an end at or before the start gives no
        // slots and empty lists.
        for (long i = startTimeLong; i < endTimeLong; i+=timeStep){
            long finalI = i;
            // Scans the whole result for every slot, so the cost grows with slots times records.
            List<NwpTwo> p = list.stream().filter(t -> t.getPreTime() == finalI).collect(Collectors.toList());
            if(p != null && p.size() > 0){
                checkList.add(p.get(0));
            } else {
                // A new NwpTwo stands in for a missing slot, keeping the lists at the same length
                // as "times".
                checkList.add(new NwpTwo());
            }
            // SimpleDateFormat uses the JVM default time zone, so the labels are local wall-clock
            // times even though the slots are aligned on epoch milliseconds.
            String timeFormat = sdf.format(new Date(i));
            times.add(timeFormat);
        }
        // Runs before the series are extracted, so -99 readings reach the chart as null.
        defaultReplace(checkList);
        // The field type decides which series are returned: code 1 gives the three radiation
        // series, and any other code gives the eight wind-speed series with their labels.
        ElectricField electricField = getElectricField();
        //风速风向10、30、50、70、80、90、100、170
        List<BigDecimal> ws10Collect = new ArrayList<>();
        List<BigDecimal> ws30Collect = new ArrayList<>();
        List<BigDecimal> ws50Collect = new ArrayList<>();
        List<BigDecimal> ws70Collect = new ArrayList<>();
        List<BigDecimal> ws80Collect = new ArrayList<>();
        List<BigDecimal> ws90Collect = new ArrayList<>();
        List<BigDecimal> ws100Collect = new ArrayList<>();
        List<BigDecimal> ws170Collect = new ArrayList<>();
        //太阳能总辐射  漫辐射   直接辐射
        List<BigDecimal> swrCollect = new ArrayList<>();
        List<BigDecimal> diffuseRadiationCollect = new ArrayList<>();
        List<BigDecimal> directRadiationCollect = new ArrayList<>();
        // Holds the series labels; on the radiation branch it stays empty, so "cName" is an empty
        // map there.
        Map<String,String> map1 = new HashMap<>();
        //太阳能电站
        if(electricField.getElectricFieldTypeEnum().getCode() == 1){
            swrCollect = checkList.stream().map(NwpTwo::getSwr).collect(Collectors.toList());
            diffuseRadiationCollect = checkList.stream().map(NwpTwo::getDiffuseRadiation).collect(Collectors.toList());
            directRadiationCollect = checkList.stream().map(NwpTwo::getDirectRadiation).collect(Collectors.toList());
            datas.put("swr", swrCollect);
            datas.put("diffuseRadiation", diffuseRadiationCollect);
            datas.put("directRadiation", directRadiationCollect);
        }else {
            ws10Collect = checkList.stream().map(NwpTwo::getWs10).collect(Collectors.toList());
            ws30Collect = checkList.stream().map(NwpTwo::getWs30).collect(Collectors.toList());
            ws50Collect = checkList.stream().map(NwpTwo::getWs50).collect(Collectors.toList());
            ws70Collect = checkList.stream().map(NwpTwo::getWs70).collect(Collectors.toList());
            ws80Collect = checkList.stream().map(NwpTwo::getWs80).collect(Collectors.toList());
            ws90Collect = checkList.stream().map(NwpTwo::getWs90).collect(Collectors.toList());
            ws100Collect = checkList.stream().map(NwpTwo::getWs100).collect(Collectors.toList());
            ws170Collect = checkList.stream().map(NwpTwo::getWs170).collect(Collectors.toList());
            datas.put("ws10", ws10Collect);
            datas.put("ws30", ws30Collect);
            datas.put("ws50", ws50Collect);
            datas.put("ws70", ws70Collect);
            datas.put("ws80", ws80Collect);
            datas.put("ws90", ws90Collect);
            datas.put("ws100", ws100Collect);
            datas.put("ws170", ws170Collect);
            //风速风向
            try {
                // NWP_CHANGE_WIND is a comma-separated list; only a list of exactly 16 items is
                // used, and the chart takes the first eight as speed heights, e.g. "12" becomes
                // the label "12米风速" for ws10.
                SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("NWP_CHANGE_WIND");
                if (sysParameter != null) {
                    String nwpChangeWind = sysParameter.getSysValue();
                    String[] windChangeName = nwpChangeWind.split(",");
                    // Any other item count leaves map1 empty, so the fixed labels at 154 apply.
                    if (windChangeName.length == 16) {
                        map1.put("ws10", windChangeName[0] + "米风速");
                        map1.put("ws30", windChangeName[1] + "米风速");
                        map1.put("ws50", windChangeName[2] + "米风速");
                        map1.put("ws70", windChangeName[3] + "米风速");
                        map1.put("ws80", windChangeName[4] + "米风速");
                        map1.put("ws90", windChangeName[5] + "米风速");
                        map1.put("ws100", windChangeName[6] + "米风速");
                        map1.put("ws170", windChangeName[7] + "米风速");
                    }
                }
            } catch (RuntimeException e) {
                String errorInfo = "NWP风速风向别名参数获取失败" + CommonUtil.printStackTraceToString(e);
                log.error(errorInfo, e);
            }
            // Fallback labels are built from the column heights, so the response always carries
            // labels for all eight wind series.
            if (map1.isEmpty()) {
                map1.put("ws10", "10米风速");
                map1.put("ws30", "30米风速");
                map1.put("ws50", "50米风速");
                map1.put("ws70", "70米风速");
                map1.put("ws80", "80米风速");
                map1.put("ws90", "90米风速");
                map1.put("ws100", "100米风速");
                map1.put("ws170", "170米风速");
            }
        }
        // Result keys: "cName" maps series keys to labels, "times" holds the formatted slot times,
        // and "datas" maps series keys to value lists in slot order.
        map.put("cName",map1);
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * @Description: 列表接口,
     * @Param:
     * @return:
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public  Map<String, Object> findByTimeBetweenAndNoForPaging(Long startTime, Long endTime, Integer page, Integer size, String sortOrder) {
        // Returns one page of raw rows ("content", "count"), the column labels ("cName") and one
        // averaged row per day that has data ("statistics"); the page uses a half-open time
        // filter, while the daily means query the repository again, one call per day.
        Map<String, Object>  map = new HashMap<>();
        //添加查询条件
        Sort sort = Sort.by(Sort.Direction.DESC, "preTime");
        // Any sortOrder containing "asc" sorts ascending by preTime, anything else (null
        // included) descending.
        if (sortOrder != null && sortOrder.contains("asc")) {
            sort = Sort.by(Sort.Direction.ASC, "preTime");
        }

        // Restricts the page to startTime <= preTime < endTime; either bound may be null and then
        // is not applied.
        Specification<NwpTwo> specification = specificationFindByTime(startTime, endTime);

        // The page argument is 1-based, so page 1 maps to index 0; PageRequest rejects a resulting
        // index below 0 or a size below 1 with IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<NwpTwo> nwps = nwpTwoRepository.findAll(specification, pageable);
        List<NwpTwo> datas = new ArrayList<>();
        // The page's own entity objects are returned, and defaultReplace changes their fields in
        // place.
        datas = nwps.getContent();
        defaultReplace(datas);
        map.put("content",datas);
        // Total matches across all pages, not the size of this page.
        map.put("count", nwps.getTotalElements());
        Map<String,String> map1 = new HashMap<>();
        //风速风向
        try {
            SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("NWP_CHANGE_WIND");
            if (sysParameter != null) {
                String nwpChangeWind = sysParameter.getSysValue();
                String[] windChangeName = nwpChangeWind.split(",");
                // With 16 items, items 0–7 label the speed columns ws10…ws170 and items 8–15 label
                // the direction columns wd10…wd170, in that height order; the non-wind column
                // labels are fixed.
                if (windChangeName.length == 16) {
                    map1.put("preTime", "预测时间");
                    map1.put("scTime", "生成时间");
                    map1.put("pressure", "气压(KPa)");
                    map1.put("t", "温度(℃)");
                    map1.put("rh", "湿度(%)");
                    map1.put("swr", "总辐射(W/㎡)");
                    map1.put("directRadiation", "直辐射(W/㎡)");
                    map1.put("diffuseRadiation", "散辐射(W/㎡)");
                    map1.put("senf", "热感通量(W/㎡)");
                    map1.put("ws10",  windChangeName[0] + "米风速(m/s)");
                    map1.put("ws30",  windChangeName[1] + "米风速(m/s)");
                    map1.put("ws50",  windChangeName[2] + "米风速(m/s)");
                    map1.put("ws70",  windChangeName[3] + "米风速(m/s)");
                    map1.put("ws80",  windChangeName[4] + "米风速(m/s)");
                    map1.put("ws90",  windChangeName[5] + "米风速(m/s)");
                    map1.put("ws100", windChangeName[6] + "米风速(m/s)");
                    map1.put("ws170", windChangeName[7] + "米风速(m/s)");
                    map1.put("wd10", windChangeName[8]  + "米风向(°)");
                    map1.put("wd30", windChangeName[9]  +  "米风向(°)");
                    map1.put("wd50", windChangeName[10] +  "米风向(°)");
                    map1.put("wd70", windChangeName[11] +  "米风向(°)");
                    map1.put("wd80", windChangeName[12] +  "米风向(°)");
                    map1.put("wd90", windChangeName[13] +  "米风向(°)");
                    map1.put("wd100",windChangeName[14] +  "米风向(°)");
                    map1.put("wd170",windChangeName[15] +  "米风向(°)");
                }
            }
        } catch (RuntimeException e) {
            String errorInfo = "NWP风速风向别名参数获取失败" + CommonUtil.printStackTraceToString(e);
            log.error(errorInfo, e);
        }
        // Also covers a missing parameter or a wrong item count, so "cName" always carries all 25
        // column labels.
        if (map1.isEmpty()) {
            map1.put("preTime", "预测时间");
            map1.put("scTime", "生成时间");
            map1.put("pressure", "气压(KPa)");
            map1.put("t", "温度(℃)");
            map1.put("rh", "湿度(%)");
            map1.put("swr", "总辐射(W/㎡)");
            map1.put("directRadiation", "直辐射(W/㎡)");
            map1.put("diffuseRadiation", "散辐射(W/㎡)");
            map1.put("senf", "热感通量(W/㎡)");
            map1.put("ws10", "10米风速(m/s)");
            map1.put("ws30", "30米风速(m/s)");
            map1.put("ws50", "50米风速(m/s)");
            map1.put("ws70", "70米风速(m/s)");
            map1.put("ws80", "80米风速(m/s)");
            map1.put("ws90", "90米风速(m/s)");
            map1.put("ws100","100米风速(m/s)");
            map1.put("ws170","170米风速(m/s)");
            map1.put("wd10", "10米风向(°)");
            map1.put("wd30", "30米风向(°)");
            map1.put("wd50", "50米风向(°)");
            map1.put("wd70", "70米风向(°)");
            map1.put("wd80", "80米风向(°)");
            map1.put("wd90", "90米风向(°)");
            map1.put("wd100","100米风向(°)");
            map1.put("wd170","170米风向(°)");
        }
        map.put("cName",map1);
        //获取每天NWP的统计值
        int days = DateMomentUtil.getDaysBetweenTwoDate(startTime,endTime+1000);
        List<NwpTwo> dataList = new ArrayList<NwpTwo>();
        for(int i = 0 ; i<days;i++){
            NwpTwo nwp = new NwpTwo();
            // Day i covers [startTime + i·86,400,000, startTime + (i+1)·86,400,000 − 1000], e.g.
            // day 0 runs from startTime to startTime + 86,399,000; these are 24-hour windows
            // counted from startTime, so they match calendar days only when startTime is a
            // midnight.
            List<NwpTwo> nwpTwoList = nwpTwoRepository.findByPreTimeBetween(  startTime+i*60L*60L*24L*1000L,   startTime+((i+1)*60L*60L*24L*1000L-1000L));
            // One running sum per column, starting at zero for each day.
            BigDecimal t = new BigDecimal(0);
            BigDecimal rh = new BigDecimal(0);
            BigDecimal pressure = new BigDecimal(0);
            BigDecimal swr = new BigDecimal(0);
            BigDecimal lwr = new BigDecimal(0);
            BigDecimal directRadiation = new BigDecimal(0);
            BigDecimal diffuseRadiation = new BigDecimal(0);
            BigDecimal senf = new BigDecimal(0);
            BigDecimal ws10 = new BigDecimal(0);
            BigDecimal ws30 = new BigDecimal(0);
            BigDecimal ws50 = new BigDecimal(0);
            BigDecimal ws70 = new BigDecimal(0);
            BigDecimal ws80 = new BigDecimal(0);
            BigDecimal ws90 = new BigDecimal(0);
            BigDecimal ws100 = new BigDecimal(0);
            BigDecimal ws170 = new BigDecimal(0);
            BigDecimal wd10 = new BigDecimal(0);
            BigDecimal wd30 = new BigDecimal(0);
            BigDecimal wd50 = new BigDecimal(0);
            BigDecimal wd70 = new BigDecimal(0);
            BigDecimal wd80 = new BigDecimal(0);
            BigDecimal wd90 = new BigDecimal(0);
            BigDecimal wd100 = new BigDecimal(0);
            BigDecimal wd170 = new BigDecimal(0);
            for(int j = 0 ; j< nwpTwoList.size();j++){
                t = t.add(skipMissing(nwpTwoList.get(j).getT()));
                rh = rh.add(skipMissing(nwpTwoList.get(j).getRh()));
                pressure = pressure.add(skipMissing(nwpTwoList.get(j).getPressure()));
                swr = swr.add(skipMissing(nwpTwoList.get(j).getSwr()));
                lwr = lwr.add(skipMissing(nwpTwoList.get(j).getLwr()));
                directRadiation = directRadiation.add(skipMissing(nwpTwoList.get(j).getDirectRadiation()));
                diffuseRadiation = diffuseRadiation.add(skipMissing(nwpTwoList.get(j).getDiffuseRadiation()));
                senf = senf.add(skipMissing(nwpTwoList.get(j).getSenf()));
                ws10 = ws10.add(skipMissing(nwpTwoList.get(j).getWs10()));
                ws30 = ws30.add(skipMissing(nwpTwoList.get(j).getWs30()));
                ws50 = ws50.add(skipMissing(nwpTwoList.get(j).getWs50()));
                ws70 = ws70.add(skipMissing(nwpTwoList.get(j).getWs70()));
                ws80 = ws80.add(skipMissing(nwpTwoList.get(j).getWs80()));
                ws90 = ws90.add(skipMissing(nwpTwoList.get(j).getWs90()));
                ws100 = ws100.add(skipMissing(nwpTwoList.get(j).getWs100()));
                ws170 = ws170.add(skipMissing(nwpTwoList.get(j).getWs170()));
                // Directions are averaged as plain numbers, so readings of 350 and 10 average to
                // 180, not to north.
                wd10 = wd10.add(skipMissing(nwpTwoList.get(j).getWd10()));
                wd30 = wd30.add(skipMissing(nwpTwoList.get(j).getWd30()));
                wd50 = wd50.add(skipMissing(nwpTwoList.get(j).getWd50()));
                wd70 = wd70.add(skipMissing(nwpTwoList.get(j).getWd70()));
                wd80 = wd80.add(skipMissing(nwpTwoList.get(j).getWd80()));
                wd90 = wd90.add(skipMissing(nwpTwoList.get(j).getWd90()));
                wd100 = wd100.add(skipMissing(nwpTwoList.get(j).getWd100()));
                wd170 = wd170.add(skipMissing(nwpTwoList.get(j).getWd170()));
            }
            // A day with no records adds no entry, so "statistics" can be shorter than the day
            // count, and its entries carry no empty days.
            if(nwpTwoList.size() > 0){
                // The time, date and farm fields come from the first record of the day in
                // repository order, not from a computed value.
                nwp.setScTime(nwpTwoList.get(0).getScTime());
                nwp.setScDate(nwpTwoList.get(0).getScDate());
                nwp.setPreTime(nwpTwoList.get(0).getPreTime());
                nwp.setPreDate(nwpTwoList.get(0).getPreDate());
                nwp.setFarmId(nwpTwoList.get(0).getFarmId());
                // divide(n, 2, 4) keeps two decimals with rounding mode 4, half-up, e.g. a sum of
                // 25 over 3 records gives 8.33. A negative mean, other than temperature, is stored
                // as 0. A null field or a -99 placeholder neither adds to the sum nor counts toward
                // the divisor, e.g. values 6, null and 9 average to 7.50.
                nwp.setT(t.divide(presentCount(nwpTwoList, NwpTwo::getT), 2, 4));
                // Each clamped mean is computed twice, once for the sign test and once as the
                // stored value, so both expressions must stay identical when one is edited.
                nwp.setRh(rh.divide(presentCount(nwpTwoList, NwpTwo::getRh), 2, 4).doubleValue() < 0 ?new BigDecimal(0)  : rh.divide(presentCount(nwpTwoList, NwpTwo::getRh), 2, 4));
                nwp.setPressure(pressure.divide(presentCount(nwpTwoList, NwpTwo::getPressure), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : pressure.divide(presentCount(nwpTwoList, NwpTwo::getPressure), 2, 4));
                nwp.setSwr(swr.divide(presentCount(nwpTwoList, NwpTwo::getSwr), 2, 4).doubleValue() < 0 ?new BigDecimal(0)  : swr.divide(presentCount(nwpTwoList, NwpTwo::getSwr), 2, 4));
                nwp.setLwr(lwr.divide(presentCount(nwpTwoList, NwpTwo::getLwr), 2, 4).doubleValue() < 0 ?new BigDecimal(0)  : lwr.divide(presentCount(nwpTwoList, NwpTwo::getLwr), 2, 4));
                nwp.setDirectRadiation(directRadiation.divide(presentCount(nwpTwoList, NwpTwo::getDirectRadiation), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : directRadiation.divide(presentCount(nwpTwoList, NwpTwo::getDirectRadiation), 2, 4));
                nwp.setDiffuseRadiation(diffuseRadiation.divide(presentCount(nwpTwoList, NwpTwo::getDiffuseRadiation), 2, 4).doubleValue() < 0 ?new BigDecimal(0)  : diffuseRadiation.divide(presentCount(nwpTwoList, NwpTwo::getDiffuseRadiation), 2, 4));
                nwp.setSenf(senf.divide(presentCount(nwpTwoList, NwpTwo::getSenf), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : senf.divide(presentCount(nwpTwoList, NwpTwo::getSenf), 2, 4));
                nwp.setWs10(ws10.divide(presentCount(nwpTwoList, NwpTwo::getWs10), 2, 4).doubleValue() < 0 ?new BigDecimal(0)  : ws10.divide(presentCount(nwpTwoList, NwpTwo::getWs10), 2, 4));
                nwp.setWs30(ws30.divide(presentCount(nwpTwoList, NwpTwo::getWs30), 2, 4).doubleValue() < 0 ? new BigDecimal(0) : ws30.divide(presentCount(nwpTwoList, NwpTwo::getWs30), 2, 4));
                nwp.setWs50(ws50.divide(presentCount(nwpTwoList, NwpTwo::getWs50), 2, 4).doubleValue() < 0 ?new BigDecimal(0)  : ws50.divide(presentCount(nwpTwoList, NwpTwo::getWs50), 2, 4));
                nwp.setWs70(ws70.divide(presentCount(nwpTwoList, NwpTwo::getWs70), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : ws70.divide(presentCount(nwpTwoList, NwpTwo::getWs70), 2, 4));
                nwp.setWs80(ws80.divide(presentCount(nwpTwoList, NwpTwo::getWs80), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : ws80.divide(presentCount(nwpTwoList, NwpTwo::getWs80), 2, 4));
                nwp.setWs90(ws90.divide(presentCount(nwpTwoList, NwpTwo::getWs90), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : ws90.divide(presentCount(nwpTwoList, NwpTwo::getWs90), 2, 4));
                nwp.setWs100(ws100.divide(presentCount(nwpTwoList, NwpTwo::getWs100), 2, 4).doubleValue() < 0 ? new BigDecimal(0) : ws100.divide(presentCount(nwpTwoList, NwpTwo::getWs100), 2, 4));
                nwp.setWs170(ws170.divide(presentCount(nwpTwoList, NwpTwo::getWs170), 2, 4).doubleValue() < 0? new BigDecimal(0)  : ws170.divide(presentCount(nwpTwoList, NwpTwo::getWs170), 2, 4));
                nwp.setWd10(wd10.divide(presentCount(nwpTwoList, NwpTwo::getWd10), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : wd10.divide(presentCount(nwpTwoList, NwpTwo::getWd10), 2, 4));
                nwp.setWd30(wd30.divide(presentCount(nwpTwoList, NwpTwo::getWd30), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : wd30.divide(presentCount(nwpTwoList, NwpTwo::getWd30), 2, 4));
                nwp.setWd50(wd50.divide(presentCount(nwpTwoList, NwpTwo::getWd50), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : wd50.divide(presentCount(nwpTwoList, NwpTwo::getWd50), 2, 4));
                nwp.setWd70(wd70.divide(presentCount(nwpTwoList, NwpTwo::getWd70), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : wd70.divide(presentCount(nwpTwoList, NwpTwo::getWd70), 2, 4));
                nwp.setWd80(wd80.divide(presentCount(nwpTwoList, NwpTwo::getWd80), 2, 4).doubleValue() < 0 ?new BigDecimal(0)  : wd80.divide(presentCount(nwpTwoList, NwpTwo::getWd80), 2, 4));
                nwp.setWd90(wd90.divide(presentCount(nwpTwoList, NwpTwo::getWd90), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : wd90.divide(presentCount(nwpTwoList, NwpTwo::getWd90), 2, 4));
                nwp.setWd100(wd100.divide(presentCount(nwpTwoList, NwpTwo::getWd100), 2, 4).doubleValue() < 0 ?new BigDecimal(0) : wd100.divide(presentCount(nwpTwoList, NwpTwo::getWd100), 2, 4));
                nwp.setWd170(wd170.divide(presentCount(nwpTwoList, NwpTwo::getWd170), 2, 4).doubleValue() < 0 ? new BigDecimal(0)  : wd170.divide(presentCount(nwpTwoList, NwpTwo::getWd170), 2, 4));
                dataList.add(nwp);
            }
        }
        // Holds the daily mean rows in day order.
        map.put("statistics",dataList);
        return map;
    }

    /**
     * Builds the page filter as startTime <= preTime < endTime, so a row exactly at endTime
     * belongs to the next range.
     */
    Specification<NwpTwo> specificationFindByTime(Long startTime, Long endTime) {

        //设置查询条件
        return (Specification<NwpTwo> & Serializable) (root, criteriaQuery, cb) -> {
            // A null bound adds no predicate; with both bounds null, cb.and over an empty array
            // matches every row.
            List<Predicate> predicates = new ArrayList<>();
            //预测时间起始
            if (startTime != null) {
                // as(Long.class) makes the criteria compare preTime as a Long against the
                // epoch-millisecond bounds.
                predicates.add(cb.greaterThanOrEqualTo(root.get("preTime").as(Long.class), startTime));
            }
            //预测时间
            if (endTime != null) {
                predicates.add(cb.lessThan(root.get("preTime").as(Long.class), endTime));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * 数据模板 null替换画面返回空  -99 替换为空
     * @Param:
     * @return:
     */
    public void defaultReplace(List<NwpTwo> datas){
        // compareTo compares numeric value and ignores scale, so a stored -99.00 matches -99,
        // where equals would not.
        BigDecimal nullBig = new BigDecimal(-99);
        // Changes each element in place and returns nothing; every field checked below must be
        // non-null, since compareTo is called on it directly, and lwr is not among the checked
        // fields.
        for (NwpTwo i:datas) {
            if(i.getT().compareTo(nullBig) == 0){
                i.setT(null);
            }
            if(i.getRh().compareTo(nullBig) == 0){
                i.setRh(null);
            }
            if(i.getPressure().compareTo(nullBig) == 0){
                i.setPressure(null);
            }
            if(i.getSwr().compareTo(nullBig) == 0){
                i.setSwr(null);
            }
            if(i.getDirectRadiation().compareTo(nullBig) == 0){
                i.setDirectRadiation(null);
            }
            if(i.getDiffuseRadiation().compareTo(nullBig) == 0){
                i.setDiffuseRadiation(null);
            }
            if(i.getSenf().compareTo(nullBig) == 0){
                i.setSenf(null);
            }
            //风速
            if(i.getWs10().compareTo(nullBig) == 0){
                i.setWs10(null);
            }
            if(i.getWs30().compareTo(nullBig) == 0){
                i.setWs30(null);
            }
            if(i.getWs50().compareTo(nullBig) == 0){
                i.setWs50(null);
            }
            if(i.getWs70().compareTo(nullBig) == 0){
                i.setWs70(null);
            }
            if(i.getWs80().compareTo(nullBig) == 0){
                i.setWs80(null);
            }
            if(i.getWs90().compareTo(nullBig) == 0){
                i.setWs90(null);
            }
            if(i.getWs100().compareTo(nullBig) == 0){
                i.setWs100(null);
            }
            if(i.getWs170().compareTo(nullBig) == 0){
                i.setWs170(null);
            }
            //风向
            if(i.getWd10().compareTo(nullBig) == 0){
                i.setWd10(null);
            }
            if(i.getWd30().compareTo(nullBig) == 0){
                i.setWd30(null);
            }
            if(i.getWd50().compareTo(nullBig) == 0){
                i.setWd50(null);
            }
            if(i.getWd70().compareTo(nullBig) == 0){
                i.setWd70(null);
            }
            if(i.getWd80().compareTo(nullBig) == 0){
                i.setWd80(null);
            }
            if(i.getWd90().compareTo(nullBig) == 0){
                i.setWd90(null);
            }
            if(i.getWd100().compareTo(nullBig) == 0){
                i.setWd100(null);
            }
            if(i.getWd170().compareTo(nullBig) == 0){
                i.setWd170(null);
            }
        }
    }

    /**
     * 历史NWP风速统计
     * @Param: startTime 开始时间 endTime 结束时间 statistics 时间间隔 wsHeight 风速高度
     * @return:
     */
    public List<Map<String,Object>> getWsStatistics(Long startTime, Long endTime, String statistics, Integer wsHeight) {
        // Groups the chosen height's wind speeds by a formatted date key and returns, per key in
        // ascending order, the maximum, minimum, mean to four decimals and the maximum raised by
        // 5%; a wsHeight outside 10, 30, 50, 70, 80, 90, 100, 170 matches no branch and gives an
        // empty list.
        List<Map<String,Object>> resultList=new ArrayList<>();
        List<NwpTwo> nList = nwpTwoRepository.findByPreTimeBetween(startTime, endTime);
        List<Map<String,Float>> beforeFormatting=new ArrayList<>();
        Map<String,List<Float>> afterFormatting=new HashMap<>();
        // "month" groups by yyyyMM and "year" by yyyy; any other value, including a misspelling,
        // falls back to daily yyyyMMdd keys.
        String dateformat = "yyyyMMdd";
        if(statistics.equals("month")){
            dateformat = "yyyyMM";
        }
        if(statistics.equals("year")){
            dateformat = "yyyy";
        }
        if(wsHeight==10){
            //格式化风速数据
            for (NwpTwo n : nList) {
                // A one-entry map per record, key to speed, is flattened and regrouped below, so
                // records in the same period collect into one list.
                Map<String, Float> map1=new HashMap<>();
                // DateFormatUtils formats in the JVM default time zone, so bucket boundaries
                // follow that zone. A null or -99 speed is left out.
                if(n.getWs10() == null || isPlaceholder(n.getWs10())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(),dateformat), n.getWs10().floatValue());
                beforeFormatting.add(map1);
            }
            //按时间间隔对风速分组
            afterFormatting = beforeFormatting.stream().flatMap(m -> m.entrySet().stream()).collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight==30){
            for (NwpTwo n : nList) {
                Map<String, Float> map1=new HashMap<>();
                if(n.getWs30() == null || isPlaceholder(n.getWs30())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(),dateformat), n.getWs30().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream().flatMap(m -> m.entrySet().stream()).collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight==50){
            for (NwpTwo n : nList) {
                Map<String, Float> map1=new HashMap<>();
                if(n.getWs50() == null || isPlaceholder(n.getWs50())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(),dateformat), n.getWs50().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream().flatMap(m -> m.entrySet().stream()).collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight==70){
            for (NwpTwo n : nList) {
                Map<String, Float> map1=new HashMap<>();
                if(n.getWs70() == null || isPlaceholder(n.getWs70())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(),dateformat), n.getWs70().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream().flatMap(m -> m.entrySet().stream()).collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight==80){
            for (NwpTwo n : nList) {
                Map<String, Float> map1=new HashMap<>();
                if(n.getWs80() == null || isPlaceholder(n.getWs80())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(),dateformat), n.getWs80().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream().flatMap(m -> m.entrySet().stream()).collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight==90){
            for (NwpTwo n : nList) {
                Map<String, Float> map1=new HashMap<>();
                if(n.getWs90() == null || isPlaceholder(n.getWs90())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(),dateformat), n.getWs90().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream().flatMap(m -> m.entrySet().stream()).collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight==100){
            for (NwpTwo n : nList) {
                Map<String, Float> map1=new HashMap<>();
                if(n.getWs100() == null || isPlaceholder(n.getWs100())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(),dateformat), n.getWs100().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream().flatMap(m -> m.entrySet().stream()).collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight==170){
            for (NwpTwo n : nList) {
                Map<String, Float> map1=new HashMap<>();
                if(n.getWs170() == null || isPlaceholder(n.getWs170())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(),dateformat), n.getWs170().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream().flatMap(m -> m.entrySet().stream()).collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }

        //时间格式进行排序
        Map<String, List<Float>> resultMap = new TreeMap<>((str1, str2) -> str1.compareTo(str2));
        resultMap.putAll(afterFormatting);
        //最终计算
        for (String key : resultMap.keySet()) {
            // The value is read from afterFormatting, which holds the same lists as resultMap.
            List<Float>n=afterFormatting.get(key);
            // Collections.max and min are given lists that are never empty, because a key exists
            // only once a value has been added.
            Float maxValue = Collections.max(n);
            Float minValue = Collections.min(n);
            Float init=0.0f;
            BigDecimal sum=new BigDecimal(init);
            for(int i=0;i<n.size();i++){
                // new BigDecimal from a float keeps the float's exact binary value, e.g. 0.1f
                // enters as 0.100000001490116119384765625, so the tiny error is carried until the
                // mean is rounded.
                BigDecimal value=new BigDecimal(n.get(i));
                sum=sum.add(value);
            }
            BigDecimal size=new BigDecimal(n.size());
            // Mean to 4 decimals with rounding mode 4 (half-up), e.g. 7.5, 8.0 and 9.0 sum to 24.5
            // and give 8.1667.
            BigDecimal avgValue=sum.divide(size,4,4);
            // topWs = max × 1.05 rounded half-up to 4 places, e.g. a maximum of 10 gives 10.5000;
            // new BigDecimal(0.05) is the double's exact value, which is a hair above 0.05.
            BigDecimal topWs =new BigDecimal(maxValue).multiply(new BigDecimal(0.05)).add(new BigDecimal(maxValue)).setScale(4, 4);
            Map<String,Object> map2=new HashMap<>();
            map2.put("time", key);
            // Callers read these exact keys, "wsHight" included; maxWs and minWs are Float, topWs
            // a float and avgWs a BigDecimal.
            map2.put("wsHight", wsHeight);
            map2.put("maxWs",maxValue);
            map2.put("topWs",topWs.floatValue());
            map2.put("minWs",minValue);
            map2.put("avgWs",avgValue);
            resultList.add(map2);
        }
        return resultList;
    }
    /**
     * @Description: 风功率接口
     * @Param: [startTime, endTime, timeStep]
     * @return:java.util.List<com.evravex.ipfcst.common.data.entity.NwpTwo>
     */
    public List<NwpTwo> findByPreTimeBetween(Long startTime, Long endTime ,Long timeStep) {
        // Returns only records whose preTime falls exactly on a multiple of timeStep from the
        // aligned start; unlike the chart method, missing slots are left out rather than filled,
        // and the output follows slot order, not repository order.
        List<NwpTwo> list = new ArrayList<>();
        List<NwpTwo> resultList = new ArrayList<>();
        // The query uses startTime as passed; the alignment below changes only which slots are
        // matched.
        list = nwpTwoRepository.findByPreTimeBetween( startTime,  endTime);
        // timeStep must be positive: zero makes the remainder throw ArithmeticException, e.g. a
        // step of 3,600,000 moves a 10:07 start back to the whole hour on the epoch grid.
        if (startTime % timeStep != 0){
            startTime = startTime - startTime % timeStep;
        }
        for (long i = startTime; i < endTime; i+=timeStep){
            long finalI = i;
            // A preTime that falls between slots never matches and is dropped; when a slot has
            // several records, only the first in query order is kept.
            List<NwpTwo> w = list.stream().filter(t -> t.getPreTime() == finalI).collect(Collectors.toList());
            if(w.size() > 0){
                resultList.add(w.get(0));
            }

        }
        return resultList;
    }

    /**
     * @Description: 系统查询
     * @Param: [startTime, endTime]
     * @return:java.util.List<com.evravex.ipfcst.common.data.entity.NwpTwo>
     */
    public List<NwpTwo> findByTimeBetween(Long startTime, Long endTime) {
        // Returns every record the repository gives for the range, -99 placeholders included,
        // since defaultReplace is not applied here.
        List<NwpTwo> nwpTwoList = nwpTwoRepository.findByPreTimeBetween(startTime, endTime);
        // Sorts ascending by preTime in place, so the repository must return a modifiable list.
        Collections.sort(nwpTwoList, Comparator.comparing(NwpTwo::getPreTime));
        return nwpTwoList;
    }
    /**
     * 超短期预测使用模型 返回nwp天数
     */
    public int getNwpDay(){
        // Three days applies both when FILE_NWP_DAYS is absent, through the default passed to
        // getSysParameter, and when its value does not parse as an int.
        int nwpDays = 3;
        String days = super.getSysParameter("FILE_NWP_DAYS", "3");
        try {
            // A non-numeric or null value throws NumberFormatException, which the broad catch
            // turns into a logged error and the default of 3.
            nwpDays = Integer.parseInt(days);
        } catch (Exception e) {
            log.error("参数转换数据类型失败");
            e.printStackTrace();
        }
        return nwpDays;
    }
}
