/*
 * Builds environmental statistics tables for a weather station or a wind tower, together with
 * station-wide attributes, over a time range. getData picks the equipment type and syncs the
 * stored display config so that newly gathered fields are shown. It then narrows the attributes to
 * those gathered on the chosen device and listed as shown, loads the statistic rows, and passes
 * them to getDayData, getMonthData, getYearData and getFootData. Those four builders share
 * getEnvMax, getEnvMin, getEnvAvg, putVal and putNoThing. Every row value is keyed by the
 * equipment type text joined to the field name, and getTableColumn publishes the same keys so that
 * column descriptors line up with row values. A fixed set of accumulating fields also gets a sum
 * key, built from per-day peak rows.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.EnvironmentalDataOne;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.repository.DisplayConfigRepository;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;
import com.evravex.ipfcst.common.data.repository.EnvironmentalDataOneRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.repository.EquipmentAttributeRepository;
import com.evravex.ipfcst.repository.ProtocolGatherDataPointRepository;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateFormatUtils;
import org.springframework.stereotype.Service;

/**
 * Spring service bean whose only fields are final injected repositories, so calls share no mutable
 * state here; the one write it makes is saving the display config in getData.
 */
@Service
public class EnvironmentalDataOneService extends BaseService {
    /**
     * All five repositories are set once by the constructor at the end of the class and are never
     * reassigned.
     */
    private final EnvironmentalDataOneRepository environmentalDataOneRepository;
    private final ProtocolGatherDataPointRepository protocolGatherDataPointRepository;
    private final ElectricFieldRepository electricFieldRepository;
    private final EquipmentAttributeRepository equipmentAttributeRepository;
    private final DisplayConfigRepository displayConfigRepository;


    /**
     * Returns a map holding footerData, tableColumn, dayList, monthList and yearList. startTime
     * and endTime are epoch milliseconds turned into Date bounds, and eqId picks the device; rows
     * with equipment id 0 are fetched alongside it in every query below. A code of 1 selects the
     * weather station and any other value selects the wind tower; a null code throws
     * NullPointerException when it is unboxed in that comparison.
     */
    public Map<String, Object> getData(Long startTime, Long endTime, Integer eqId, Integer code) {
        Map<String, Object> map = new HashMap<>();
        ElectricField electricField = electricFieldRepository.findAll().get(0);
        Map<String, Object> footMap = new HashMap<>();
        // The weather station display code is the default and is replaced in the wind tower
        // branch, so the two equipment types keep separate show and hidden lists.
        String displayCode = "weatherStationEnvironmental";
        EquipmentTypeEnum equipmentTypeEnum;
        if (code == 1) {
            equipmentTypeEnum = EquipmentTypeEnum.WEATHERSTATION;
        } else {
            equipmentTypeEnum = EquipmentTypeEnum.WINDTOWER;
            displayCode = "windTowerEnvironmental";
        }
        // May be null; a missing config switches off both the sync block and the show-list filter
        // further down.
        DisplayConfig displayConfig = displayConfigRepository.findByDisplayCode(displayCode);
        // Attributes of the chosen type plus POWERSTATION ones; this single list drives both the
        // config sync and the final column set.
        List<EquipmentAttribute> equipmentAttributes = equipmentAttributeRepository.findByEquipmentTypeOrEquipmentType(equipmentTypeEnum, EquipmentTypeEnum.POWERSTATION);
        if (displayConfig != null) {
            // Attribute ids are copied into an array sized to the list, for the IN query on gather
            // points.
            Integer[] allEqId = new Integer[equipmentAttributes.size()];
            int n = 0;
            for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
                allEqId[n] = equipmentAttribute.getId();
                n++;
            }
            // Gather points from any equipment that use one of these attributes; they serve only
            // to discover field keys that the config does not list yet.
            List<ProtocolGatherDataPoint> byEquipmentAttribute = protocolGatherDataPointRepository.findByEquipmentAttributeIdIn(allEqId);
            // Show and hidden strings are joined with no separator, so the last show entry and the
            // first hidden entry split apart only when the show string ends with a comma, which
            // the appends below preserve.
            String allCode = displayConfig.getShowCode() + displayConfig.getHiddenCode();
            StringBuilder showCode = new StringBuilder(displayConfig.getShowCode());
            // Computed once from the stored strings, so keys appended during this loop are checked
            // through the builder instead.
            String[] allCodes = allCode.split(",");
            for (ProtocolGatherDataPoint protocolGatherDataPoint : byEquipmentAttribute) {
                // Composite key, for example an attribute whose type prints as WEATHERSTATION with
                // field name globalRDA gives WEATHERSTATIONglobalRDA, the form the literal checks
                // later in this class compare against.
                String nFeildName = protocolGatherDataPoint.getEquipmentAttribute().getEquipmentType().toString()
                        + protocolGatherDataPoint.getEquipmentAttribute().getFieldName();
                // A key is appended only if it is in neither the stored lists nor the growing
                // builder, so a key met twice in this loop is added once. Hidden keys stay hidden,
                // and unseen keys become visible by default.
                if (!Arrays.asList(allCodes).contains(nFeildName)
                        && !Arrays.asList(showCode.toString().split(",")).contains(nFeildName)) {
                    showCode.append(nFeildName).append(",");
                }
            }
            // The show list is written back and saved on each call that finds a config, even when
            // nothing was appended.
            displayConfig.setShowCode(showCode.toString());
            displayConfigRepository.save(displayConfig);
        }
        // Points on the requested device or on equipment id 0; an attribute survives the loop
        // below only if one of these points uses it, and the attribute list's order is kept.
        List<ProtocolGatherDataPoint> protocolGatherDataPoints = protocolGatherDataPointRepository.findByEquipmentIdOrEquipmentId(eqId, 0);
        List<EquipmentAttribute> equipmentAttributess = new ArrayList<>();
        for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
            if (protocolGatherDataPoints.stream().anyMatch(m -> m.getEquipmentAttribute().getId().equals(equipmentAttribute.getId()))) {
                equipmentAttributess.add(equipmentAttribute);
            }
        }

        List<EquipmentAttribute> resultEquipmentAttributes = new ArrayList<>();
        // With no config, every gathered attribute becomes a column. Otherwise an attribute is
        // kept when its key equals a show entry; a key listed twice in the show string adds the
        // attribute twice.
        if (displayConfig == null) {
            resultEquipmentAttributes = equipmentAttributess;
        } else {
            String showCode = displayConfig.getShowCode();
            String[] split = showCode.split(",");
            for (EquipmentAttribute equipmentAttribute : equipmentAttributess) {
                String nFeildName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
                for (String s : split) {
                    if (s.equals(nFeildName)) {
                        resultEquipmentAttributes.add(equipmentAttribute);
                    }
                }
            }
        }
        // Columns come from the same filtered list that the row builders iterate, so column keys
        // and row keys line up.
        List<Map<String, Object>> tableColumn = getTableColumn(resultEquipmentAttributes);
        EquipmentTypeEnum[] equipmentTypeEnums = {equipmentTypeEnum, EquipmentTypeEnum.POWERSTATION};
        Integer[] eqIds = {eqId, 0};
        // Statistic rows inside the time range whose type is the chosen one or POWERSTATION and
        // whose equipment id is eqId or 0.
        List<EnvironmentalDataOne> environmentalDatas = environmentalDataOneRepository.
                findByStatisticalTimeBetweenAndEquipmentTypeEnumInAndEquipmentIdIn(new Date(startTime), new Date(endTime), equipmentTypeEnums, eqIds);
        // Rows lacking an average are dropped before any grouping, so they reach none of the day,
        // month, year or footer results.
        List<EnvironmentalDataOne> environmentalDataList = environmentalDatas.stream().filter
                (c -> c.getAvgValue() != null).collect(Collectors.toList());
        List<Map<String, Object>> dayList = new ArrayList<>();
        List<Map<String, Object>> monthList = new ArrayList<>();
        List<Map<String, Object>> yearList = new ArrayList<>();
        // The builders need a non-empty list because their grouping maps stay null without rows;
        // with no data the response carries empty lists and an empty footer map.
        if (!environmentalDataList.isEmpty()) {
            dayList = getDayData(environmentalDataList, resultEquipmentAttributes, dayList);
            monthList = getMonthData(environmentalDataList, resultEquipmentAttributes, monthList);
            yearList = getYearData(environmentalDataList, resultEquipmentAttributes, yearList);
            footMap = getFootData(footMap, resultEquipmentAttributes, environmentalDataList);
        }
        // Keys here are the contract with the caller: footerData is one flat map, and the three
        // lists hold one map per period, labelled by times.
        map.put("footerData", footMap);
        map.put("tableColumn", tableColumn);
        map.put("dayList", dayList);
        map.put("monthList", monthList);
        map.put("yearList", yearList);
        return map;
    }

    /**
     * Lists wind tower and station attributes as pairs, with the explanation under key and the
     * composite type-plus-field string under value, the same form the display config lists store.
     */
    public List<Map<String, String>> eqAttribute() {
        List<Map<String, String>> list = new ArrayList<>();
        List<EquipmentAttribute> equipmentAttributes = equipmentAttributeRepository.findByEquipmentTypeOrEquipmentType(EquipmentTypeEnum.WINDTOWER, EquipmentTypeEnum.POWERSTATION);
        for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
            Map<String, String> map = new HashMap<>();
            String nFeildName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
            map.put("key", equipmentAttribute.getExplanation());
            map.put("value", nFeildName);
            list.add(map);
        }
        return list;
    }

    /**
     * Returns the wind tower and station attributes that have a gather point on eqId or on
     * equipment id 0, in the order the attribute query returns them.
     */
    public List<EquipmentAttribute> getEqAttributeById(Integer eqId) {
        EquipmentTypeEnum equipmentTypeEnum = EquipmentTypeEnum.WINDTOWER;
        List<EquipmentAttribute> equipmentAttributes = equipmentAttributeRepository.findByEquipmentTypeOrEquipmentType(equipmentTypeEnum, EquipmentTypeEnum.POWERSTATION);
        List<ProtocolGatherDataPoint> protocolGatherDataPointList = protocolGatherDataPointRepository.findByEquipmentIdOrEquipmentId(eqId, 0);
        List<ProtocolGatherDataPoint> protocolGatherDataPoints = new ArrayList<>();
        for (ProtocolGatherDataPoint protocolGatherDataPoint : protocolGatherDataPointList) {
            // Each point's attribute is reloaded by id; Optional.get throws NoSuchElementException
            // if the id does not resolve. Only points whose attribute is wind tower or station
            // type are kept.
            EquipmentAttribute equipmentAttribute = equipmentAttributeRepository.findById(protocolGatherDataPoint.getEquipmentAttribute().getId()).get();
            if (equipmentAttribute.getEquipmentType().equals(equipmentTypeEnum) || equipmentAttribute.getEquipmentType().equals(EquipmentTypeEnum.POWERSTATION)) {
                protocolGatherDataPoints.add(protocolGatherDataPoint);
            }
        }
        List<EquipmentAttribute> equipmentAttributess = new ArrayList<>();
        // An attribute is returned when at least one kept point refers to its id; attributes with
        // no point on this device are left out.
        for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
            if (protocolGatherDataPoints.stream().anyMatch(m -> m.getEquipmentAttribute().getId().equals(equipmentAttribute.getId()))) {
                equipmentAttributess.add(equipmentAttribute);
            }
        }
        return equipmentAttributess;
    }

    /**
     * Picks the row with the largest maxValue among rows where it is set; Stream.max keeps the
     * earlier row on ties. For an empty list, or one where every maxValue is null, get throws
     * NoSuchElementException.
     */
    public EnvironmentalDataOne getEnvMax(List<EnvironmentalDataOne> environmentalDatass) {
        EnvironmentalDataOne maxData;
        try {
            maxData = environmentalDatass.stream()
                    .filter(environmentalData -> environmentalData.getMaxValue() != null)
                    .collect(Collectors.toList())
                    .stream()
                    .max(Comparator.comparing(EnvironmentalDataOne::getMaxValue)).get();
        } catch (NoSuchElementException e) {
            // The exception is printed and replaced by a newly constructed EnvironmentalDataOne,
            // so callers always receive a non-null object and test its fields instead.
            e.printStackTrace();
            maxData = new EnvironmentalDataOne();

        }
        return maxData;
    }

    /**
     * Mirror of getEnvMax on minValue: Stream.min keeps the earlier row on ties, and a list with
     * no usable minValue yields a newly constructed entity after the caught
     * NoSuchElementException.
     */
    public EnvironmentalDataOne getEnvMin(List<EnvironmentalDataOne> environmentalDatass) {
        EnvironmentalDataOne minData;
        try {
            minData = environmentalDatass.stream()
                    .filter(environmentalData -> environmentalData.getMinValue() != null)
                    .collect(Collectors.toList())
                    .stream()
                    .min(Comparator.comparing(EnvironmentalDataOne::getMinValue)).get();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
            minData = new EnvironmentalDataOne();
        }
        return minData;
    }

    /**
     * Arithmetic mean of the non-null avgValue fields as doubles; for example 2.0 and 4.0 give
     * 3.0. When no row qualifies, average() is empty, getAsDouble throws, and the catch leaves the
     * starting -99 in place. putVal and getFootData read -99 as no data and output an empty
     * string.
     */
    public double getEnvAvg(List<EnvironmentalDataOne> environmentalDatass) {
        double avgData = -99;
        try {
            avgData = environmentalDatass.stream()
                    .filter(environmentalData -> environmentalData.getAvgValue() != null)
                    .collect(Collectors.toList())
                    .stream()
                    .mapToDouble(environmentalData -> environmentalData.getAvgValue().doubleValue())
                    .average()
                    .getAsDouble();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }
        return avgData;
    }

    /**
     * Sets the six per-field statistic keys to empty strings so a period with no rows still
     * carries every column key. It fills and returns the map it is given; callers add the sum key
     * themselves where one applies.
     */
    public Map<String, Object> putNoThing(Map<String, Object> tempMap, EquipmentAttribute equipmentAttribute) {
        String nFeildName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
        tempMap.put("maxAvgValue" + nFeildName, "");
        tempMap.put("max" + nFeildName, "");
        tempMap.put("maxTime" + nFeildName, "");
        tempMap.put("min" + nFeildName, "");
        tempMap.put("minTime" + nFeildName, "");
        tempMap.put("avg" + nFeildName, "");
        return tempMap;
    }

    /**
     * Writes the six statistic keys, taking maxAvgValue, max and maxTime from the max row, min and
     * minTime from the min row, and avg from the given mean. Null fields become empty strings.
     */
    public Map<String, Object> putVal(Map<String, Object> tempMap, EquipmentAttribute equipmentAttribute,
                                      EnvironmentalDataOne maxEData, EnvironmentalDataOne minEData, double asDouble) {
        String nFeildName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
        tempMap.put("maxAvgValue" + nFeildName, maxEData.getMaxAvgValue() == null ? "" : maxEData.getMaxAvgValue());
        tempMap.put("max" + nFeildName, maxEData.getMaxValue() == null ? "" : maxEData.getMaxValue());
        tempMap.put("maxTime" + nFeildName, maxEData.getMaxValueTime() == null ? "" : maxEData.getMaxValueTime());
        tempMap.put("min" + nFeildName, minEData.getMinValue() == null ? "" : minEData.getMinValue());
        tempMap.put("minTime" + nFeildName, minEData.getMinValueTime() == null ? "" : minEData.getMinValueTime());
        // new BigDecimal(double) takes the exact binary value and rounds it to four places
        // half-up; for example 12.345678 becomes 12.3457, and -99 becomes an empty string.
        tempMap.put("avg" + nFeildName, asDouble == -99 ? "" : new BigDecimal(asDouble).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
        return tempMap;
    }

    /**
     * Builds one row per calendar day in ascending order, copying stored statistics rather than
     * recomputing them. The list must be non-empty, since afterFormatting otherwise stays null and
     * the sort below throws. Rows are appended to dayList, which is then returned.
     */
    public List<Map<String, Object>> getDayData(List<EnvironmentalDataOne> environmentalDataList,
                                                List<EquipmentAttribute> equipmentAttributes,
                                                List<Map<String, Object>> dayList) {
        Map<String, List<EnvironmentalDataOne>> afterFormatting = null;
        List<Map<String, EnvironmentalDataOne>> beforeFormatting = new ArrayList<>();
        for (EnvironmentalDataOne n : environmentalDataList) {
            HashMap<String, EnvironmentalDataOne> map1 = new HashMap<>();
            // Day key in yyyyMMdd, formatted in the JVM default time zone; as a fixed-width digit
            // string it sorts chronologically, so the last day of one month sorts before the first
            // day of the next.
            map1.put(DateFormatUtils.format(n.getStatisticalTime(), "yyyyMMdd"), n);
            beforeFormatting.add(map1);
            // The grouping is rebuilt from all entries gathered so far on each pass, so only the
            // result after the last row counts; it maps each day key to that day's rows in input
            // order.
            afterFormatting = beforeFormatting.stream()
                    .flatMap(m -> m.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        // Entries are copied into a LinkedHashMap in key order, so the loop below emits days
        // ascending.
        Map<String, List<EnvironmentalDataOne>> resultMap = new LinkedHashMap<>();
        afterFormatting.entrySet().stream().
                sorted(Map.Entry.comparingByKey()).
                forEachOrdered(e -> resultMap.put(e.getKey(), e.getValue()));
        for (String key : resultMap.keySet()) {
            Map<String, Object> tempMap = new HashMap<>();
            List<EnvironmentalDataOne> n = resultMap.get(key);
            // Each day row gets keys for every attribute, filled or blank, so all rows share one
            // key set apart from the sum case.
            for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
                String nFeildName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
                String explanation = equipmentAttribute.getExplanation();
                List<EnvironmentalDataOne> environmentalDatass = new ArrayList<>();
                // Rows are matched to the attribute with equals on the attribute entity.
                for (EnvironmentalDataOne environmentalData : n) {
                    if (environmentalData.getEquipmentAttribute().equals(equipmentAttribute)) {
                        environmentalDatass.add(environmentalData);
                    }
                }
                if (!environmentalDatass.isEmpty()) {
                    // Only the first matching row of the day is read; further rows for the same
                    // attribute that day are ignored.
                    EnvironmentalDataOne environmentalData = environmentalDatass.get(0);
                    // Accumulating fields are picked by five composite keys or three explanation
                    // texts. They report the day's maxValue under the sum key and get no max, min
                    // or avg keys in the day row.
                    if (nFeildName.equals("WEATHERSTATIONglobalRDA")
                            || nFeildName.equals("WEATHERSTATIONdirectRDA")
                            || nFeildName.equals("WEATHERSTATIONdiffuseRDA")
                            || nFeildName.equals("WEATHERSTATIONobliqueRDA")
                            || nFeildName.equals("WEATHERSTATIONhourDA")
                            || explanation.equals("日站外受阻电量")
                            || explanation.equals("日站内受阻电量")
                            || explanation.equals("日受阻电量")) {
                        tempMap.put("sum" + nFeildName, environmentalData.getMaxValue());
                    } else {
                        // Other fields copy the stored values as they are, so nulls stay null and
                        // times stay Date objects here, unlike putVal and the footer.
                        tempMap.put("maxAvgValue" + nFeildName, environmentalData.getMaxAvgValue());
                        tempMap.put("max" + nFeildName, environmentalData.getMaxValue());
                        tempMap.put("maxTime" + nFeildName, environmentalData.getMaxValueTime());
                        tempMap.put("min" + nFeildName, environmentalData.getMinValue());
                        tempMap.put("minTime" + nFeildName, environmentalData.getMinValueTime());
                        tempMap.put("avg" + nFeildName, environmentalData.getAvgValue());
                    }
                } else {
                    // With no rows that day, an accumulating field gets an empty sum key and any
                    // other field gets the blank statistic keys.
                    if (nFeildName.equals("WEATHERSTATIONglobalRDA") || nFeildName.equals("WEATHERSTATIONdirectRDA")
                            || nFeildName.equals("WEATHERSTATIONdiffuseRDA")
                            || nFeildName.equals("WEATHERSTATIONobliqueRDA")
                            || nFeildName.equals("WEATHERSTATIONhourDA")
                            || explanation.equals("日站外受阻电量")
                            || explanation.equals("日站内受阻电量")
                            || explanation.equals("日受阻电量")) {
                        tempMap.put("sum" + nFeildName, "");
                    } else {
                        tempMap = putNoThing(tempMap, equipmentAttribute);
                    }
                }
            }
            // times holds the yyyyMMdd key that labels the row.
            tempMap.put("times", key);
            dayList.add(tempMap);
        }
        return dayList;
    }

    /**
     * Builds one row per yyyyMM month in ascending order, from a non-empty list as in getDayData.
     * Plain fields take max, min and average over all of the month's rows for the attribute.
     * Accumulating fields are first reduced to one row per day.
     */
    public List<Map<String, Object>> getMonthData(List<EnvironmentalDataOne> environmentalDataList,
                                                  List<EquipmentAttribute> equipmentAttributes,
                                                  List<Map<String, Object>> monthList) {
        // 根据月份分类
        Map<String, List<EnvironmentalDataOne>> monthAfterFormatting = null;
        List<Map<String, EnvironmentalDataOne>> monthBeforeFormatting = new ArrayList<>();
        for (EnvironmentalDataOne n : environmentalDataList) {
            Map<String, EnvironmentalDataOne> map1 = new HashMap<>();
            // Month key; the fixed-width yyyyMM string sorts in calendar order.
            map1.put(DateFormatUtils.format(n.getStatisticalTime(), "yyyyMM"), n);
            monthBeforeFormatting.add(map1);
            monthAfterFormatting = monthBeforeFormatting.stream()
                    .flatMap(m -> m.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        // Months are reinserted in sorted key order so monthList comes out ascending.
        Map<String, List<EnvironmentalDataOne>> monthResultMap = new LinkedHashMap<>();
        monthAfterFormatting.entrySet().stream().
                sorted(Map.Entry.comparingByKey()).
                forEachOrdered(e -> monthResultMap.put(e.getKey(), e.getValue()));
        for (String key : monthResultMap.keySet()) {
            Map<String, Object> tempMap = new HashMap<>();
            List<EnvironmentalDataOne> n = monthResultMap.get(key);
            for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
                String nFeildName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
                String explanation = equipmentAttribute.getExplanation();
                List<EnvironmentalDataOne> environmentalDatass = new ArrayList<>();
                for (EnvironmentalDataOne environmentalData : n) {
                    if (environmentalData.getEquipmentAttribute().equals(equipmentAttribute)) {
                        environmentalDatass.add(environmentalData);
                    }
                }
                if (!environmentalDatass.isEmpty()) {
                    // For accumulating fields each day contributes only its row with the highest
                    // maxValue, so several rows in one day are not added up.
                    if (nFeildName.equals("WEATHERSTATIONglobalRDA")
                            || nFeildName.equals("WEATHERSTATIONdirectRDA")
                            || nFeildName.equals("WEATHERSTATIONdiffuseRDA")
                            || nFeildName.equals("WEATHERSTATIONobliqueRDA")
                            || nFeildName.equals("WEATHERSTATIONhourDA")
                            || explanation.equals("日站外受阻电量")
                            || explanation.equals("日站内受阻电量")
                            || explanation.equals("日受阻电量")) {
                        // Non-null once the loop runs, because this branch is reached only when
                        // environmentalDatass has rows.
                        Map<String, List<EnvironmentalDataOne>> afterFormattingDay = null;
                        List<Map<String, EnvironmentalDataOne>> beforeFormattingDay = new ArrayList<>();
                        for (EnvironmentalDataOne nDay : environmentalDatass) {
                            Map<String, EnvironmentalDataOne> map1 = new HashMap<>();
                            map1.put(DateFormatUtils.format(nDay.getStatisticalTime(), "yyyyMMdd"), nDay);
                            beforeFormattingDay.add(map1);
                            afterFormattingDay = beforeFormattingDay.stream()
                                    .flatMap(m -> m.entrySet().stream())
                                    .collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
                        }
                        Map<String, List<EnvironmentalDataOne>> resultMapDay = new LinkedHashMap<>();
                        afterFormattingDay.entrySet().stream().
                                sorted(Map.Entry.comparingByKey()).
                                forEachOrdered(e -> resultMapDay.put(e.getKey(), e.getValue()));
                        List<EnvironmentalDataOne> listDay = new ArrayList<>();
                        for (String keyDay : resultMapDay.keySet()) {
                            List<EnvironmentalDataOne> nDay = resultMapDay.get(keyDay);
                            // For a day whose rows all lack maxValue, this is a newly constructed
                            // entity, which the sum below skips through its null filter.
                            EnvironmentalDataOne maxEData = getEnvMax(nDay);
                            listDay.add(maxEData);
                        }
                        // The sum adds maxValue over the per-day picks in listDay. Example: two
                        // days with maxValue 10 and 20 give sum 30.0 and max 20.
                        double sumValue = listDay.stream()
                                .filter(environmentalData1 -> environmentalData1.getMaxValue() != null)
                                .collect(Collectors.toList())
                                .stream()
                                .mapToDouble(environmentalData1 -> environmentalData1.getMaxValue().doubleValue())
                                .sum();
                        // Rounded to four places half-up before it is stored under the sum key.
                        BigDecimal bSumValue = new BigDecimal(sumValue);
                        tempMap.put("sum" + nFeildName, bSumValue.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
                        // Average, max and min here run over the daily picks, not over every row,
                        // so avg is the mean of the avgValue of each day's peak row.
                        double asDouble = getEnvAvg(listDay);
                        EnvironmentalDataOne maxEData = getEnvMax(listDay);
                        EnvironmentalDataOne minEData = getEnvMin(listDay);
                        tempMap = putVal(tempMap, equipmentAttribute, maxEData, minEData, asDouble);
                    } else {
                        // Plain fields: max, min and average over every row of the month for this
                        // attribute.
                        EnvironmentalDataOne maxEData = getEnvMax(environmentalDatass);
                        EnvironmentalDataOne minEData = getEnvMin(environmentalDatass);
                        double asDouble = getEnvAvg(environmentalDatass);
                        tempMap = putVal(tempMap, equipmentAttribute, maxEData, minEData, asDouble);
                    }
                } else {
                    // No rows this month, so the statistic keys are blank, and accumulating fields
                    // also get an empty sum key.
                    tempMap = putNoThing(tempMap, equipmentAttribute);
                    if (nFeildName.equals("WEATHERSTATIONglobalRDA") || nFeildName.equals("WEATHERSTATIONdirectRDA")
                            || nFeildName.equals("WEATHERSTATIONdiffuseRDA")
                            || nFeildName.equals("WEATHERSTATIONobliqueRDA")
                            || nFeildName.equals("WEATHERSTATIONhourDA")
                            || explanation.equals("日站外受阻电量")
                            || explanation.equals("日站内受阻电量")
                            || explanation.equals("日受阻电量")) {
                        tempMap.put("sum" + nFeildName, "");
                    }
                }
            }
            // times holds the yyyyMM key.
            tempMap.put("times", key);
            monthList.add(tempMap);
        }
        return monthList;
    }

    /**
     * Same procedure as getMonthData with yyyy keys; accumulating fields again sum per-day peaks,
     * so daily peaks of 5, 7 and 8 over three days give sum 20.0.
     */
    public List<Map<String, Object>> getYearData(List<EnvironmentalDataOne> environmentalDataList, List<EquipmentAttribute> equipmentAttributes, List<Map<String, Object>> yearList) {
        // 根据年分类
        Map<String, List<EnvironmentalDataOne>> yearAfterFormatting = null;
        List<Map<String, EnvironmentalDataOne>> yearBeforeFormatting = new ArrayList<>();
        for (EnvironmentalDataOne n : environmentalDataList) {
            Map<String, EnvironmentalDataOne> map1 = new HashMap<>();
            // Four-digit year key; ascending string order matches year order.
            map1.put(DateFormatUtils.format(n.getStatisticalTime(), "yyyy"), n);
            yearBeforeFormatting.add(map1);
            yearAfterFormatting = yearBeforeFormatting.stream()
                    .flatMap(m -> m.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        Map<String, List<EnvironmentalDataOne>> yearResultMap = new LinkedHashMap<>();
        yearAfterFormatting.entrySet().stream().
                sorted(Map.Entry.comparingByKey()).
                forEachOrdered(e -> yearResultMap.put(e.getKey(), e.getValue()));
        // One row per year; each row covers every attribute in the list.
        for (String key : yearResultMap.keySet()) {
            Map<String, Object> tempMap = new HashMap<>();
            List<EnvironmentalDataOne> n = yearResultMap.get(key);
            for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
                String nFeildName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
                String explanation = equipmentAttribute.getExplanation();
                List<EnvironmentalDataOne> environmentalDatass = new ArrayList<>();
                for (EnvironmentalDataOne environmentalData : n) {
                    if (environmentalData.getEquipmentAttribute().equals(equipmentAttribute)) {
                        environmentalDatass.add(environmentalData);
                    }
                }
                if (!environmentalDatass.isEmpty()) {
                    if (nFeildName.equals("WEATHERSTATIONglobalRDA")
                            || nFeildName.equals("WEATHERSTATIONdirectRDA")
                            || nFeildName.equals("WEATHERSTATIONdiffuseRDA")
                            || nFeildName.equals("WEATHERSTATIONobliqueRDA")
                            || nFeildName.equals("WEATHERSTATIONhourDA")
                            || explanation.equals("日站外受阻电量")
                            || explanation.equals("日站内受阻电量")
                            || explanation.equals("日受阻电量")) {
                        // 根据日区分数据
                        Map<String, List<EnvironmentalDataOne>> afterFormattingDay = null;
                        List<Map<String, EnvironmentalDataOne>> beforeFormattingDay = new ArrayList<>();
                        for (EnvironmentalDataOne nDay : environmentalDatass) {
                            Map<String, EnvironmentalDataOne> map1 = new HashMap<>();
                            map1.put(DateFormatUtils.format(nDay.getStatisticalTime(), "yyyyMMdd"), nDay);
                            beforeFormattingDay.add(map1);
                            afterFormattingDay = beforeFormattingDay.stream()
                                    .flatMap(m -> m.entrySet().stream())
                                    .collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
                        }
                        // 各个日的最大值
                        Map<String, List<EnvironmentalDataOne>> resultMapDay = new LinkedHashMap<>();
                        afterFormattingDay.entrySet().stream().
                                sorted(Map.Entry.comparingByKey()).
                                forEachOrdered(e -> resultMapDay.put(e.getKey(), e.getValue()));
                        List<EnvironmentalDataOne> listDay = new ArrayList<>();
                        // Days are visited in ascending order, and each adds its peak row to
                        // listDay.
                        for (String keyDay : resultMapDay.keySet()) {
                            List<EnvironmentalDataOne> nDay = resultMapDay.get(keyDay);
                            EnvironmentalDataOne maxEData = getEnvMax(nDay);
                            listDay.add(maxEData);
                        }
                        // The sum covers the daily peaks and skips days whose pick has no
                        // maxValue.
                        double sumValue = listDay.stream()
                                .filter(environmentalData1 -> environmentalData1.getMaxValue() != null)
                                .collect(Collectors.toList())
                                .stream()
                                .mapToDouble(environmentalData1 -> environmentalData1.getMaxValue().doubleValue())
                                .sum();
                        BigDecimal bSumValue = new BigDecimal(sumValue);
                        tempMap.put("sum" + nFeildName, bSumValue.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
                        double asDouble = getEnvAvg(listDay);
                        EnvironmentalDataOne maxEData = getEnvMax(listDay);
                        EnvironmentalDataOne minEData = getEnvMin(listDay);
                        tempMap = putVal(tempMap, equipmentAttribute, maxEData, minEData, asDouble);
                    } else {
                        // Plain fields use every row of the year, with no daily reduction.
                        EnvironmentalDataOne maxEData = getEnvMax(environmentalDatass);
                        EnvironmentalDataOne minEData = getEnvMin(environmentalDatass);
                        double asDouble = getEnvAvg(environmentalDatass);
                        tempMap = putVal(tempMap, equipmentAttribute, maxEData, minEData, asDouble);
                    }
                } else {
                    tempMap = putNoThing(tempMap, equipmentAttribute);
                    if (nFeildName.equals("WEATHERSTATIONglobalRDA") || nFeildName.equals("WEATHERSTATIONdirectRDA")
                            || nFeildName.equals("WEATHERSTATIONdiffuseRDA")
                            || nFeildName.equals("WEATHERSTATIONobliqueRDA")
                            || nFeildName.equals("WEATHERSTATIONhourDA")
                            || explanation.equals("日站外受阻电量")
                            || explanation.equals("日站内受阻电量")
                            || explanation.equals("日受阻电量")) {
                        tempMap.put("sum" + nFeildName, "");
                    }
                }
            }
            // times holds the four-digit year.
            tempMap.put("times", key);
            yearList.add(tempMap);
        }
        return yearList;
    }

    /**
     * Builds the footer summary over the whole range as one flat map with one set of keys per
     * attribute, using the same rules as the month and year rows. Unlike those rows it formats
     * maxTime and minTime as text, and it fills and returns the map it is given.
     */
    public Map<String, Object> getFootData(Map<String, Object> footMap, List<EquipmentAttribute> equipmentAttributes,
                                           List<EnvironmentalDataOne> environmentalDataList) {
        // A new SimpleDateFormat is created for each call, not shared between threads; it renders
        // year-month-day followed by hours, minutes and seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
            String nFeildName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
            String explanation = equipmentAttribute.getExplanation();
            List<EnvironmentalDataOne> environmentalDatass = new ArrayList<>();
            for (EnvironmentalDataOne environmentalData : environmentalDataList) {
                if (environmentalData.getEquipmentAttribute().equals(equipmentAttribute)) {
                    environmentalDatass.add(environmentalData);
                }
            }
            if (!environmentalDatass.isEmpty()) {
                // Accumulating fields are summed over per-day peak rows across the whole range,
                // exactly as in the month and year rows.
                if (nFeildName.equals("WEATHERSTATIONglobalRDA")
                        || nFeildName.equals("WEATHERSTATIONdirectRDA")
                        || nFeildName.equals("WEATHERSTATIONdiffuseRDA")
                        || nFeildName.equals("WEATHERSTATIONobliqueRDA")
                        || nFeildName.equals("WEATHERSTATIONhourDA")
                        || explanation.equals("日站外受阻电量")
                        || explanation.equals("日站内受阻电量")
                        || explanation.equals("日受阻电量")) {
                    // 根据日区分数据
                    Map<String, List<EnvironmentalDataOne>> afterFormattingDay = null;
                    List<Map<String, EnvironmentalDataOne>> beforeFormattingDay = new ArrayList<>();
                    for (EnvironmentalDataOne nDay : environmentalDatass) {
                        Map<String, EnvironmentalDataOne> map1 = new HashMap<>();
                        map1.put(DateFormatUtils.format(nDay.getStatisticalTime(), "yyyyMMdd"), nDay);
                        beforeFormattingDay.add(map1);
                        afterFormattingDay = beforeFormattingDay.stream()
                                .flatMap(m -> m.entrySet().stream())
                                .collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
                    }
                    Map<String, List<EnvironmentalDataOne>> resultMapDay = new LinkedHashMap<>();
                    afterFormattingDay.entrySet().stream().
                            sorted(Map.Entry.comparingByKey()).
                            forEachOrdered(e -> resultMapDay.put(e.getKey(), e.getValue()));
                    List<EnvironmentalDataOne> listDay = new ArrayList<>();
                    for (String keyDay : resultMapDay.keySet()) {
                        List<EnvironmentalDataOne> nDay = resultMapDay.get(keyDay);
                        // Peak row of this day by maxValue; days without any maxValue produce an
                        // empty entity.
                        EnvironmentalDataOne maxEData = getEnvMax(nDay);
                        listDay.add(maxEData);
                    }
                    double sumValue = listDay.stream()
                            .filter(environmentalData1 -> environmentalData1.getMaxValue() != null)
                            .collect(Collectors.toList())
                            .stream()
                            .mapToDouble(environmentalData1 -> environmentalData1.getMaxValue().doubleValue())
                            .sum();
                    BigDecimal bSumValue = new BigDecimal(sumValue);
                    // Sum of daily peaks, rounded to four places half-up.
                    footMap.put("sum" + nFeildName, bSumValue.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
                    double asDouble = getEnvAvg(listDay);
                    // -99 from getEnvAvg means there were no usable averages and becomes an empty
                    // string.
                    footMap.put("avg" + nFeildName, asDouble == -99 ? "" : new BigDecimal(asDouble).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
                    EnvironmentalDataOne maxEData = getEnvMax(listDay);
                    EnvironmentalDataOne minEData = getEnvMin(listDay);
                    // Null fields of the picked rows become empty strings; times are turned into
                    // text with the pattern above.
                    footMap.put("maxAvgValue" + nFeildName, maxEData.getMaxAvgValue() == null ? "" : maxEData.getMaxAvgValue());
                    footMap.put("max" + nFeildName, maxEData.getMaxValue() == null ? "" : maxEData.getMaxValue());
                    footMap.put("maxTime" + nFeildName, maxEData.getMaxValueTime() == null ? "" : sdf.format(maxEData.getMaxValueTime()));
                    footMap.put("min" + nFeildName, minEData.getMinValue() == null ? "" : minEData.getMinValue());
                    footMap.put("minTime" + nFeildName, minEData.getMinValueTime() == null ? "" : sdf.format(minEData.getMinValueTime()));
                } else {
                    // Plain fields: statistics over every row of the range for this attribute.
                    EnvironmentalDataOne maxEData = getEnvMax(environmentalDatass);
                    EnvironmentalDataOne minEData = getEnvMin(environmentalDatass);
                    double asDouble = getEnvAvg(environmentalDatass);
                    footMap.put("maxAvgValue" + nFeildName, maxEData.getMaxAvgValue() == null ? "" : maxEData.getMaxAvgValue());
                    footMap.put("max" + nFeildName, maxEData.getMaxValue() == null ? "" : maxEData.getMaxValue());
                    footMap.put("maxTime" + nFeildName, maxEData.getMaxValueTime() == null ? "" : sdf.format(maxEData.getMaxValueTime()));
                    footMap.put("min" + nFeildName, minEData.getMinValue() == null ? "" : minEData.getMinValue());
                    footMap.put("minTime" + nFeildName, minEData.getMinValueTime() == null ? "" : sdf.format(minEData.getMinValueTime()));
                    footMap.put("avg" + nFeildName, asDouble == -99 ? "" : new BigDecimal(asDouble).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());
                }
            } else {
                // No rows for this attribute, so the footer carries blank keys and, for
                // accumulating fields, an empty sum key.
                footMap = putNoThing(footMap, equipmentAttribute);
                if (nFeildName.equals("WEATHERSTATIONglobalRDA") || nFeildName.equals("WEATHERSTATIONdirectRDA")
                        || nFeildName.equals("WEATHERSTATIONdiffuseRDA")
                        || nFeildName.equals("WEATHERSTATIONobliqueRDA")
                        || nFeildName.equals("WEATHERSTATIONhourDA")
                        || explanation.equals("日站外受阻电量")
                        || explanation.equals("日站内受阻电量")
                        || explanation.equals("日受阻电量")) {
                    footMap.put("sum" + nFeildName, "");
                }
            }
        }
        return footMap;
    }

    /**
     * One descriptor per attribute in list order, holding title and unit from the attribute and,
     * for each statistic, the key under which row maps store it; for example max maps to
     * maxWEATHERSTATIONglobalRDA.
     */
    public List<Map<String, Object>> getTableColumn(List<EquipmentAttribute> equipmentAttributes) {
        List<Map<String, Object>> tableColumn = new ArrayList<>();
        for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
            String nFeildName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
            String explanation = equipmentAttribute.getExplanation();
            Map<String, Object> fieldMap = new HashMap<>();
            fieldMap.put("title", equipmentAttribute.getExplanation());
            fieldMap.put("unit", equipmentAttribute.getMeasurementUnits());
            fieldMap.put("max", "max" + nFeildName);
            fieldMap.put("min", "min" + nFeildName);
            fieldMap.put("avg", "avg" + nFeildName);
            fieldMap.put("maxTime", "maxTime" + nFeildName);
            fieldMap.put("minTime", "minTime" + nFeildName);
            fieldMap.put("maxAvgValue", "maxAvgValue" + nFeildName);
            // Only accumulating fields get a sum entry, matching the sum keys that the row
            // builders write.
            if (nFeildName.equals("WEATHERSTATIONglobalRDA") || nFeildName.equals("WEATHERSTATIONdirectRDA")
                    || nFeildName.equals("WEATHERSTATIONdiffuseRDA")
                    || nFeildName.equals("WEATHERSTATIONobliqueRDA")
                    || nFeildName.equals("WEATHERSTATIONhourDA")
                    || explanation.equals("日站外受阻电量")
                    || explanation.equals("日站内受阻电量")
                    || explanation.equals("日受阻电量")) {
                fieldMap.put("sum", "sum" + nFeildName);
            }
            tableColumn.add(fieldMap);
        }
        return tableColumn;
    }

    /**
     * Sole constructor, through which Spring injects the five repositories.
     */
    public EnvironmentalDataOneService(EnvironmentalDataOneRepository environmentalDataOneRepository, ProtocolGatherDataPointRepository protocolGatherDataPointRepository, ElectricFieldRepository electricFieldRepository, EquipmentAttributeRepository equipmentAttributeRepository, DisplayConfigRepository displayConfigRepository) {
        this.environmentalDataOneRepository = environmentalDataOneRepository;
        this.protocolGatherDataPointRepository = protocolGatherDataPointRepository;
        this.electricFieldRepository = electricFieldRepository;
        this.equipmentAttributeRepository = equipmentAttributeRepository;
        this.displayConfigRepository = displayConfigRepository;
    }
}
