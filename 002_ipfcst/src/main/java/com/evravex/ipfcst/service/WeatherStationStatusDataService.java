/*
 * Reads weather station records for one equipment number over a time window through the repository
 * and reshapes them for charts, tables and period statistics. Several methods lay a fixed grid of
 * timestamps over the window, rounded up to a multiple of the step counted from the epoch, and
 * keep only records whose time equals a grid point to the millisecond. Readings equal to -99
 * become null, either while the per-field series are built or through defaultReplace, which edits
 * entities in place and is shared by both table methods. The paging method filters through
 * Specification, while findWeatherData groups one chosen field by year, month or day and returns
 * max, min and average per period.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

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
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds no state besides the injected repository; every method builds its own lists and date
 * formatter per call.
 */
@Service
public class WeatherStationStatusDataService extends BaseService {

    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;

    @Autowired
    public WeatherStationStatusDataService(WeatherStationStatusDataRepository weatherStationStatusDataRepository) {
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
    }

    /**
     * Builds a 5-minute chart grid: times holds one label per slot, and every series in the three
     * nested maps holds one value per slot at the same index. A value is null where no record sits
     * exactly on the slot or the stored reading is -99. NOT_SUPPORTED suspends any caller
     * transaction, so the read runs outside one.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndEquipmentNo(Date startTime, Date endTime, Integer no) {
        Map<String, Object> map = new HashMap<>();
        List<WeatherStationStatusData> list = new ArrayList<>();
        List<WeatherStationStatusData> checkList = new ArrayList<>();
        list = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(startTime, endTime, no);
        // The sort is stable, so among records sharing one timestamp the repository order decides
        // which one the slot loop takes first.
        list.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime)); // 时间按照从小到大排序
        long startTimeLong = startTime.getTime();// 单位是毫秒
        long endTimeLong = endTime.getTime();// 单位是毫秒
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();

        //时间间隔为5分钟
        long timeStep = 5 * 60 * 1000;

        // Rounds an off-grid start up to the next multiple of the step, while an aligned start is
        // kept. For example, with 300000 ms a start of 1000100000 leaves a remainder of 200000 and
        // becomes 1000200000.
        if (startTimeLong % timeStep != 0) {
            startTimeLong = startTimeLong - (startTimeLong % timeStep) + timeStep;
        }
        // The end is exclusive, so a record stamped exactly at endTime gets no slot. Matching
        // needs equal milliseconds, so records even a second off the grid are ignored. Each slot
        // scans the whole list, so the work grows with slots times records.
        for (long i = startTimeLong; i < endTimeLong; i += (5 * 60 * 1000)) {

            long finalI = i;
            List<WeatherStationStatusData> w = list.stream()
                    .filter(t -> t.getTime().getTime() == finalI)
                    .collect(Collectors.toList());
            if (w != null && w.size() > 0) {
                checkList.add(w.get(0));
            } else {
                // A blank entity is added so that checkList stays index-aligned with times even
                // for empty slots.
                checkList.add(new WeatherStationStatusData());
            }
            // SimpleDateFormat formats in the JVM default time zone, so labels depend on the
            // server's zone.
            String timeFormat = sdf.format(new Date(i));//时间戳转换时间
            times.add(timeFormat);
        }
        List<Float> globalRDatas = new ArrayList<>();
        List<Float> directRDatas = new ArrayList<>();
        List<Float> diffuseRDatas = new ArrayList<>();
        List<Float> obliqueRDatas = new ArrayList<>();
        Map<String, Object> radiationMap = new HashMap<>();
        List<Float> airTDatas = new ArrayList<>();
        List<Float> cellTDatas = new ArrayList<>();
        Map<String, Object> aAndCMap = new HashMap<>();
        List<Float> pDatas = new ArrayList<>();
        List<Float> rhDatas = new ArrayList<>();
        List<Float> wsDatas = new ArrayList<>();
        List<Float> wdDatas = new ArrayList<>();
        Map<String, Object> otherMap = new HashMap<>();
        // The sentinel is tested with compareTo rather than equals, so -99, -99.0 and -99.00 all
        // match whatever their scale.
        BigDecimal nullValue = new BigDecimal(-99);
        // Each of the ten blocks below has the same shape: one output entry per slot, null for the
        // sentinel, otherwise the float value.
        List<BigDecimal> globalRs = checkList.stream()
                .map(WeatherStationStatusData::getGlobalR)
                .collect(Collectors.toList());
        for (BigDecimal b : globalRs) {
            if (b.compareTo(nullValue) == 0) {
                globalRDatas.add(null);
            } else {
                globalRDatas.add(b.floatValue());
            }
        }
        List<BigDecimal> directRs = checkList.stream()
                .map(WeatherStationStatusData::getDirectR)
                .collect(Collectors.toList());
        for (BigDecimal b : directRs) {
            if (b.compareTo(nullValue) == 0) {
                directRDatas.add(null);
            } else {
                directRDatas.add(b.floatValue());
            }
        }
        List<BigDecimal> diffuseRs = checkList.stream()
                .map(WeatherStationStatusData::getDiffuseR)
                .collect(Collectors.toList());
        for (BigDecimal b : diffuseRs) {
            if (b.compareTo(nullValue) == 0) {
                diffuseRDatas.add(null);
            } else {
                diffuseRDatas.add(b.floatValue());
            }
        }
        List<BigDecimal> obliqueRs = checkList.stream()
                .map(WeatherStationStatusData::getObliqueR)
                .collect(Collectors.toList());
        for (BigDecimal b : obliqueRs) {
            if (b.compareTo(nullValue) == 0) {
                obliqueRDatas.add(null);
            } else {
                obliqueRDatas.add(b.floatValue());
            }
        }
        List<BigDecimal> airTs = checkList.stream()
                .map(WeatherStationStatusData::getAirT)
                .collect(Collectors.toList());
        for (BigDecimal b : airTs) {
            if (b.compareTo(nullValue) == 0) {
                airTDatas.add(null);
            } else {
                airTDatas.add(b.floatValue());
            }
        }
        List<BigDecimal> cellTs = checkList.stream()
                .map(WeatherStationStatusData::getCellT)
                .collect(Collectors.toList());
        for (BigDecimal b : cellTs) {
            if (b.compareTo(nullValue) == 0) {
                cellTDatas.add(null);
            } else {
                cellTDatas.add(b.floatValue());
            }
        }
        List<BigDecimal> ps = checkList.stream()
                .map(WeatherStationStatusData::getP)
                .collect(Collectors.toList());
        for (BigDecimal b : ps) {
            if (b.compareTo(nullValue) == 0) {
                pDatas.add(null);
            } else {
                pDatas.add(b.floatValue());
            }
        }
        List<BigDecimal> rhs = checkList.stream()
                .map(WeatherStationStatusData::getRh)
                .collect(Collectors.toList());
        for (BigDecimal b : rhs) {
            if (b.compareTo(nullValue) == 0) {
                rhDatas.add(null);
            } else {
                rhDatas.add(b.floatValue());
            }
        }
        List<BigDecimal> wss = checkList.stream()
                .map(WeatherStationStatusData::getWs)
                .collect(Collectors.toList());
        for (BigDecimal b : wss) {
            if (b.compareTo(nullValue) == 0) {
                wsDatas.add(null);
            } else {
                wsDatas.add(b.floatValue());
            }
        }
        List<BigDecimal> wds = checkList.stream()
                .map(WeatherStationStatusData::getWd)
                .collect(Collectors.toList());
        for (BigDecimal b : wds) {
            if (b.compareTo(nullValue) == 0) {
                wdDatas.add(null);
            } else {
                wdDatas.add(b.floatValue());
            }
        }
        // Radiation series go under radiationMap, air and cell temperature under aAndCMap, and the
        // other four fields under otherMap, with times at the top level.
        radiationMap.put("globalRs", globalRDatas);
        radiationMap.put("directRs", directRDatas);
        radiationMap.put("diffuseRs", diffuseRDatas);
        radiationMap.put("obliqueRs", obliqueRDatas);
        aAndCMap.put("airTs", airTDatas);
        aAndCMap.put("cellTs", cellTDatas);
        otherMap.put("ps", pDatas);
        otherMap.put("rhs", rhDatas);
        otherMap.put("wss", wsDatas);
        otherMap.put("wds", wdDatas);
        map.put("times", times);
        map.put("radiationMap", radiationMap);
        map.put("aAndCMap", aAndCMap);
        map.put("otherMap", otherMap);
        return map;
    }

    /**
     * Single-series variant for comparison charts. It uses 15-minute slots and global radiation
     * only, and returns times and datas of equal length, with null for an empty slot or a -99
     * reading.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndEquipmentNoForContrast(Date startTime, Date endTime, Integer no) {
        Map<String, Object> map = new HashMap<>();
        List<WeatherStationStatusData> list = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        list = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(startTime, endTime, no);
        Collections.sort(list, Comparator.comparing(AbstractEquipmentStatusData::getTime));// 时间按照从小到大排序
        long startTimeLong = startTime.getTime();// 单位是毫秒
        long endTimeLong = endTime.getTime();// 单位是毫秒
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();

        //时间间隔为15分钟
        long timeStep = 15 * 60 * 1000;

        // This is the same round-up as the chart method, with a 900000 ms step. For example, a
        // remainder of 420000 moves the start forward by 480000.
        if (startTimeLong % timeStep != 0) {
            startTimeLong = startTimeLong - (startTimeLong % timeStep) + timeStep;
        }
        BigDecimal nullValue = new BigDecimal(-99);
        for (long i = startTimeLong; i < endTimeLong; i += (15 * 60 * 1000)) {
            long finalI = i;
            List<WeatherStationStatusData> w = list.stream()
                    .filter(t -> t.getTime().getTime() == finalI)
                    .collect(Collectors.toList());
            if (w != null && w.size() > 0) {
                WeatherStationStatusData wResult = w.get(0);
                // The sentinel is checked per slot here because no blank placeholder is added in
                // this method.
                if (wResult.getGlobalR().compareTo(nullValue) != 0) {
                    datas.add(wResult.getGlobalR().floatValue());
                } else {//为空
                    datas.add(null);
                }
            } else {//为空
                datas.add(null);
            }
            String timeFormat = sdf.format(new Date(i));//时间戳转换时间
            times.add(timeFormat);
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * Returns the records found exactly on a caller-chosen grid, skipping empty slots and leaving
     * -99 values untouched. timeStep is in milliseconds and must be non-null and positive: null
     * fails on unboxing, and zero makes the modulo throw ArithmeticException.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public List<WeatherStationStatusData> findByTimeBetweenAndEquipmentNoForContrastData(Date startTime, Date endTime, Integer no, Long timeStep) {
        List<WeatherStationStatusData> list = new ArrayList<>();
        List<WeatherStationStatusData> resultList = new ArrayList<>();
        list = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(startTime, endTime, no);
        long startTimeLong = startTime.getTime();// 单位是毫秒
        long endTimeLong = endTime.getTime();// 单位是毫秒
        if (startTimeLong % timeStep != 0) {
            startTimeLong = startTimeLong - (startTimeLong % timeStep) + timeStep;
        }
        // The result comes out in ascending time without a sort, because slots are visited in
        // ascending order and at most one record is taken per slot.
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            List<WeatherStationStatusData> w = list.stream()
                    .filter(t -> t.getTime().getTime() == finalI)
                    .collect(Collectors.toList());
            if(w.size()>0){
                resultList.add(w.get(0));
            }
        }
        return resultList;
    }


    /**
     * Returns one page of raw records filtered by Specification, with the sentinel values nulled.
     * page is 1-based and converted to the 0-based index PageRequest expects, so page 1 returns
     * the first size rows. PageRequest.of rejects a page below 1 or a size below 1. count is the
     * total across all pages.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenForPaging(Date startTime, Date endTime,
                                                          Integer page, Integer size, Integer no, String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        // 排序
        Sort sort = Sort.by(Sort.Direction.DESC, "time");
        // Any sortOrder containing asc selects ascending time; null or anything else keeps the
        // descending default.
        if (sortOrder != null && sortOrder.contains("asc")) {
            sort = sort.by(Sort.Direction.ASC, "time");
        }
        Specification<WeatherStationStatusData> specification = Specification(startTime, endTime, no);
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<WeatherStationStatusData> weatherStationStatusDatas = weatherStationStatusDataRepository.findAll(specification, pageable);
        List<WeatherStationStatusData> datas = weatherStationStatusDatas.getContent();
        // Replaces -99 with null in the very entities placed into the response.
        defaultReplace(datas);
        map.put("content", datas);
        map.put("count", weatherStationStatusDatas.getTotalElements());
        return map;
    }

    /**
     * Samples the grid like the contrast data method, then sorts by time and clears the sentinels.
     * The whole matched list is returned unpaged, and count is the number of matched slots.
     * timeStep must be non-null and positive here as well.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndNoAndTimeStep(Date startTime, Date endTime, Integer no,
                                                                 Long timeStep, String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        List<WeatherStationStatusData> list = new ArrayList<>();
        List<WeatherStationStatusData> resultList = new ArrayList<>();
        list = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(startTime, endTime, no);
        long startTimeLong = startTime.getTime();// 单位是毫秒
        long endTimeLong = endTime.getTime();// 单位是毫秒
        if (startTimeLong % timeStep != 0) {
            startTimeLong = startTimeLong - (startTimeLong % timeStep) + timeStep;
        }
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            List<WeatherStationStatusData> w = list.stream()
                    .filter(t -> t.getTime().getTime() == finalI)
                    .collect(Collectors.toList());
            if (w.size() > 0) {
                resultList.add(w.get(0));
            }
        }
        List<WeatherStationStatusData> collect = null;
        // Uses the same rule as the paging method: any sortOrder containing asc sorts ascending,
        // and everything else sorts descending.
        if (sortOrder != null && sortOrder.contains("asc")) {
            collect = resultList.stream().sorted(Comparator.comparing(AbstractEquipmentStatusData::getTime)).collect(Collectors.toList());
        } else {
            collect = resultList.stream().sorted(Comparator.comparing(AbstractEquipmentStatusData::getTime).reversed()).collect(Collectors.toList());
        }
        defaultReplace(collect);
        map.put("content", collect);
        map.put("count", resultList.size());
        return map;
    }

    /**
     * Builds the JPA filter: time from startTime inclusive to endTime exclusive, and equipmentNo
     * equal to no. Each null argument drops its predicate, and with all three null, cb.and of an
     * empty array matches every row.
     */
    Specification<WeatherStationStatusData> Specification(final Date startTime, final Date endTime, final Integer no) {
        return (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (startTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("time").as(Date.class), startTime));
            }
            if (endTime != null) {
                predicates.add(cb.lessThan(root.get("time").as(Date.class), endTime));
            }
            if (no != null) {
                predicates.add(cb.equal(root.get("equipmentNo").as(Integer.class), no));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * Mutates each entity in place, replacing any of fifteen fields equal to -99 with null,
     * whatever its scale. Each listed getter must return non-null, since compareTo is called on
     * its result. An empty list leaves nothing to change.
     */
    public void defaultReplace(List<WeatherStationStatusData> datas) {
        BigDecimal nullBig = new BigDecimal(-99);
        for (WeatherStationStatusData w : datas) {
            if (w.getDirectR().compareTo(nullBig) == 0) {
                w.setDirectR(null);
            }
            if (w.getGlobalR().compareTo(nullBig) == 0) {
                w.setGlobalR(null);
            }
            if (w.getDiffuseR().compareTo(nullBig) == 0) {
                w.setDiffuseR(null);
            }
            if (w.getObliqueR().compareTo(nullBig) == 0) {
                w.setObliqueR(null);
            }
            if (w.getAirT().compareTo(nullBig) == 0) {
                w.setAirT(null);
            }
            if (w.getP().compareTo(nullBig) == 0) {
                w.setP(null);
            }
            if (w.getRh().compareTo(nullBig) == 0) {
                w.setRh(null);
            }
            if (w.getCellT().compareTo(nullBig) == 0) {
                w.setCellT(null);
            }
            if (w.getWs().compareTo(nullBig) == 0) {
                w.setWs(null);
            }
            if (w.getWd().compareTo(nullBig) == 0) {
                w.setWd(null);
            }
            if (w.getHourDA().compareTo(nullBig) == 0) {
                w.setHourDA(null);
            }
            if (w.getGlobalRDA().compareTo(nullBig) == 0) {
                w.setGlobalRDA(null);
            }
            if (w.getDirectRDA().compareTo(nullBig) == 0) {
                w.setDirectRDA(null);
            }
            if (w.getDiffuseRDA().compareTo(nullBig) == 0) {
                w.setDiffuseRDA(null);
            }
            if (w.getObliqueRDA().compareTo(nullBig) == 0) {
                w.setObliqueRDA(null);
            }
        }
    }

    /**
     * 功能描述: 查询气象站状态监测数据
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param no        设备编号
     * @param dateType  时间类型
     * @param dataType  数据类型
     * @return java.util.List<java.util.Map<java.lang.String,java.lang.Object>>
     */
    public List<Map<String, Object>> findWeatherData(Long startTime, Long endTime, Integer no, String dateType, String dataType) {
        List<Map<String, Object>> dataList = new ArrayList<>();
        // The epoch-millisecond bounds are wrapped in Date for the repository call.
        List<WeatherStationStatusData> list = weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(new Date(startTime), new Date(endTime), no);
        Map<String, List<Float>> afterFormatting = null;
        // The period key pattern is yyyy for year and yyyyMM for month; any other dateType falls
        // back to daily keys. dateType and dataType must be non-null because equals is called on
        // them.
        String date = "yyyyMMdd";
        if (dateType.equals("year")) {
            date = "yyyy";
        } else if (dateType.equals("month")) {
            date = "yyyyMM";
        }
        List<Map<String, Float>> beforeFormatting = new ArrayList<>();
        // Each record yields a one-entry map from its period key to the field selected by
        // dataType. A label matching no branch leaves the map empty, so an unknown dataType gives
        // an empty result.
        for (WeatherStationStatusData n : list) {
            Map<String, Float> map1 = new HashMap<>();
            if (dataType.equals("总辐射")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getGlobalR().floatValue());
            } else if (dataType.equals("直接辐射")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getDirectR().floatValue());
            } else if (dataType.equals("散射辐射")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getDiffuseR().floatValue());
            } else if (dataType.equals("斜面辐射")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getObliqueR().floatValue());
            } else if (dataType.equals("环境温度")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getAirT().floatValue());
            } else if (dataType.equals("气压")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getP().floatValue());
            } else if (dataType.equals("湿度")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getRh().floatValue());
            } else if (dataType.equals("光伏电池板温度")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getCellT().floatValue());
            } else if (dataType.equals("风速")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getWs().floatValue());
            } else if (dataType.equals("风向")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getWd().floatValue());
            } else if (dataType.equals("日照小时数")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getHourDA().floatValue());
            } else if (dataType.equals("总辐射日累计")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getGlobalRDA().floatValue());
            } else if (dataType.equals("直接辐射日累计")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getDirectRDA().floatValue());
            } else if (dataType.equals("斜面辐射日累计")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getObliqueRDA().floatValue());
            }
            // Drops the entry when the value is -99, so that record adds nothing to its period. A
            // period whose records are all -99 never appears in the output.
            map1.values().removeIf(f -> f == -99f);
            beforeFormatting.add(map1);
        }

        // Merges the one-entry maps into a map from each period key to the list of all its kept
        // values.
        afterFormatting = beforeFormatting.stream()
                .flatMap(m -> m.entrySet().stream())
                .collect(Collectors.groupingBy(Map.Entry::getKey,
                        Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        // The LinkedHashMap keeps the key-sorted order. Keys are fixed-width digit strings, so
        // string order matches time order.
        Map<String, List<Float>> resultMap = new LinkedHashMap<>();
        afterFormatting.entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey())
                .forEachOrdered(e -> resultMap.put(e.getKey(), e.getValue()));
        for (String key : resultMap.keySet()) {
            List<Float> v = resultMap.get(key);
            // Each list holds at least one value, because keys come only from kept entries, so max
            // and min never see an empty list.
            Float maxValue = Collections.max(v);   //最大值
            Float minValue = Collections.min(v);   //最小值
            Float init = 0f;
            // Sums through BigDecimal built from each float's exact binary value, then divides by
            // the count at scale 4 with half-up rounding. For example, 1.5, 2.5 and 3 sum to 7 and
            // average 2.3333.
            BigDecimal sum = new BigDecimal(init);
            for (int j = 0; j < v.size(); j++) {
                BigDecimal value = new BigDecimal(v.get(j));
                sum = sum.add(value);
            }       //求和
            BigDecimal size = new BigDecimal(v.size());
            BigDecimal avgValue = sum.divide(size, 4, BigDecimal.ROUND_HALF_UP);   //平均值
            Map<String, Object> map2 = new HashMap<>();
            // Each row carries the period key with max and min as Float and the average as
            // BigDecimal.
            map2.put("time", key);
            map2.put("maxValue", maxValue);
            map2.put("avgValue", avgValue);
            map2.put("minValue", minValue);
            dataList.add(map2);
        }
        return dataList;
    }

}
