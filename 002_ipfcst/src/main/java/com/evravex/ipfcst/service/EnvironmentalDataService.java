/*
 * Builds environmental statistics tables for a weather station or a wind tower. getData picks the
 * attributes to show and loads the stored records in a time range. It returns column definitions,
 * per-day, per-month and per-year rows, and a summary. Every attribute is identified by its type's
 * string form joined to its field name, and row and column maps key each value by a prefix such as
 * max, min, avg or sum followed by that name. A stored display configuration, when present,
 * decides which attributes become columns and is extended with newly seen attributes on each call.
 * A fixed set of sum attributes adds up per-day maxima over longer periods, and the remaining
 * public methods list selectable attributes and supply the max, min and average helpers that the
 * row builders share.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.EnvironmentalData;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.repository.DisplayConfigRepository;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;
import com.evravex.ipfcst.common.data.repository.EnvironmentalDataRepository;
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
 * Spring service bean that declares no mutable fields of its own. Every public method reads the
 * repositories afresh, so calls need no particular order.
 */
@Service
public class EnvironmentalDataService extends BaseService {

    /**
     * Repositories supplied through the constructor at the end of the class. getData uses every
     * one except the electric field repository, which only eqAttribute reads.
     */
    private final EnvironmentalDataRepository environmentalDataRepository;
    private final ProtocolGatherDataPointRepository protocolGatherDataPointRepository;
    private final ElectricFieldRepository electricFieldRepository;
    private final EquipmentAttributeRepository equipmentAttributeRepository;
    private final DisplayConfigRepository displayConfigRepository;

    /**
     * startTime and endTime are epoch milliseconds turned into Dates for the range query. eqId
     * selects the device, whose records are merged with those stored under equipment id 0, and
     * code 1 means weather station while any other value means wind tower. The result always has
     * the keys footerData, tableColumn, dayList, monthList and yearList; when no record in range
     * has an average value, the three lists and the footer map are empty.
     */
    public Map<String, Object> getData(Long startTime, Long endTime, Integer eqId, Integer code) {
        //最终要返回的数据Map
        Map<String, Object> map = new HashMap<>();
        //汇总
        Map<String, Object> footMap = new HashMap<>();
        EquipmentTypeEnum equipmentTypeEnum;
        // The default display code and type both belong to the weather station, and the else
        // branch swaps both for the wind tower, so the two stay paired.
        String displayCode = "weatherStationEnvironmental";
        // code is unboxed here, so a null code throws NullPointerException; any value other than
        // 1, such as 0 or 2, selects the wind tower.
        if (code == 1) {
            equipmentTypeEnum = EquipmentTypeEnum.WEATHERSTATION;
        } else {
            equipmentTypeEnum = EquipmentTypeEnum.WINDTOWER;
            displayCode = "windTowerEnvironmental";
        }

        // Null when no configuration row exists for this display code. In that case every
        // attribute that has a data point on the device is shown.
        DisplayConfig displayConfig = displayConfigRepository.findByDisplayCode(displayCode);
        //所有属性
        List<EquipmentAttribute> equipmentAttributes = equipmentAttributeRepository
                .findByEquipmentTypeOrEquipmentType(equipmentTypeEnum, EquipmentTypeEnum.POWERSTATION);


        //禁用项目修改
        if (displayConfig != null) {
            // Collects the ids of every attribute of the chosen type and of POWERSTATION, so the
            // data point lookup below spans all equipment, not only eqId.
            Integer[] allEqId = new Integer[equipmentAttributes.size()];
            int n = 0;
            for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
                allEqId[n] = equipmentAttribute.getId();
                n++;
            }
            // Data points for any of those attributes on any equipment. Each point's composite
            // attribute name is checked against the configuration.
            List<ProtocolGatherDataPoint> byEquipmentAttribute = protocolGatherDataPointRepository.findByEquipmentAttributeIdIn(allEqId);
            // allCodes is the shown and hidden codes split on commas, and showCode is the growing
            // shown list. An attribute is appended only if it is in neither, so attributes never
            // seen before default to shown and hidden ones stay hidden. Example: shown
            // "WINDTOWERspeed," and hidden "WINDTOWERdir," plus a point for field temp, on a type
            // whose string form is WINDTOWER, give shown "WINDTOWERspeed,WINDTOWERtemp,".
            String allCode = displayConfig.getShowCode() + displayConfig.getHiddenCode();
            StringBuilder showCode = new StringBuilder(displayConfig.getShowCode());
            String[] allCodes = allCode.split(",");
            for (ProtocolGatherDataPoint protocolGatherDataPoint : byEquipmentAttribute) {
                String nFieldName = protocolGatherDataPoint.getEquipmentAttribute().getEquipmentType().toString() + protocolGatherDataPoint.getEquipmentAttribute().getFieldName();
                // The second check reads the builder as it grows. Several data points for the same
                // attribute therefore append it only once.
                if (!Arrays.asList(allCodes).contains(nFieldName) && !Arrays.asList(showCode.toString().split(",")).contains(nFieldName)) {
                    showCode.append(nFieldName).append(",");
                }
            }
            // The merged list is saved on every call that finds a configuration, even when nothing
            // was appended, so this read path also writes.
            displayConfig.setShowCode(showCode.toString());
            displayConfigRepository.save(displayConfig);
        }

        // Data points bound to the requested device or to equipment id 0. Only attributes with at
        // least one such point can become columns.
        List<ProtocolGatherDataPoint> protocolGatherDataPoints = protocolGatherDataPointRepository
                .findByEquipmentIdOrEquipmentId(eqId, 0);

        //所有属性
        List<EquipmentAttribute> equipmentAttributess = new ArrayList<>();
        // Keeps the repository order of equipmentAttributes and drops attributes that have no data
        // point here.
        for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
            if (protocolGatherDataPoints.stream().anyMatch(m -> m.getEquipmentAttribute().getId().equals(equipmentAttribute.getId())))
                equipmentAttributess.add(equipmentAttribute);
        }
        List<EquipmentAttribute> resultEquipmentAttributes = new ArrayList<>();

        //null 展示所有
        if (displayConfig == null) {
            // Without a configuration, every attribute with a data point becomes a column, in
            // repository order.
            resultEquipmentAttributes = equipmentAttributess;
        } else {
            //禁用不展示
            String showCode = displayConfig.getShowCode();
            // split drops trailing empty strings, so the trailing comma left by the merge above
            // produces no empty code.
            String[] split = showCode.split(",");
            for (EquipmentAttribute equipmentAttribute : equipmentAttributess) {
                String nFieldName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
                // Each code is compared exactly and there is no break, so an attribute whose name
                // appears twice in showCode is added twice and yields two columns.
                for (String s : split) {
                    if (s.equals(nFieldName)) {
                        resultEquipmentAttributes.add(equipmentAttribute);
                    }
                }
            }
        }
        // 列表表头
        List<Map<String, Object>> tableColumn = getTableColumn(resultEquipmentAttributes);
        // The record query uses the same pair of types and the same pair of equipment ids as the
        // attribute lookups, so records line up with the chosen columns.
        EquipmentTypeEnum[] equipmentTypeEnums = {equipmentTypeEnum, EquipmentTypeEnum.POWERSTATION};
        Integer[] eqIds = {eqId, 0};
        List<EnvironmentalData> environmentalDatas = environmentalDataRepository
                .findByStatisticalTimeBetweenAndEquipmentTypeEnumInAndEquipmentIdIn(new Date(startTime), new Date(endTime),
                        equipmentTypeEnums, eqIds);

        // Records without an average value are discarded before any grouping. They count in no row
        // or summary, even for sum attributes that only use the max value.
        List<EnvironmentalData> environmentalDataList = environmentalDatas.stream().filter(c -> c.getAvgValue() != null).collect(Collectors.toList());

        // These empty lists are returned as they are when no records remain.
        List<Map<String, Object>> dayList = new ArrayList<>();
        List<Map<String, Object>> monthList = new ArrayList<>();
        List<Map<String, Object>> yearList = new ArrayList<>();

        //非空
        if (!environmentalDataList.isEmpty()) {
            // Each period builder needs at least one record, because its grouping map stays null
            // on empty input. Each builder appends to the list passed in and returns that same
            // list.
            dayList = getDayData(environmentalDataList, resultEquipmentAttributes, dayList);

            monthList = getMonthData(environmentalDataList, resultEquipmentAttributes, monthList);

            yearList = getYearData(environmentalDataList, resultEquipmentAttributes, yearList);

            //--------------------------汇总---------------------------
            footMap = getFootData(footMap, resultEquipmentAttributes, environmentalDataList);
        }

        // footerData is the empty map created at the start, never null, when no records exist.
        map.put("footerData", footMap);
        map.put("tableColumn", tableColumn);
        map.put("dayList", dayList);
        map.put("monthList", monthList);
        map.put("yearList", yearList);
        return map;
    }
    /**
     * Lists selectable attributes as maps whose key is the explanation text and whose value is the
     * composite name used in display configuration codes. The type comes from the first
     * ElectricField row: code 1 means weather station and anything else means wind tower, the same
     * convention as getData's code argument.
     */
    public List<Map<String, String>> eqAttribute() {
        List<Map<String, String>> list = new ArrayList<>();
        // get(0) throws IndexOutOfBoundsException when the table has no rows.
        ElectricField electricField = electricFieldRepository.findAll().get(0);
        List<EquipmentAttribute> equipmentAttributes;
        Integer code = electricField.getElectricFieldTypeEnum().getCode();

        if (code == 1) {
            equipmentAttributes = equipmentAttributeRepository
                    .findByEquipmentTypeOrEquipmentType(EquipmentTypeEnum.WEATHERSTATION, EquipmentTypeEnum.POWERSTATION);
        } else {
            equipmentAttributes = equipmentAttributeRepository
                    .findByEquipmentTypeOrEquipmentType(EquipmentTypeEnum.WINDTOWER, EquipmentTypeEnum.POWERSTATION);
        }

        // Unlike getData, no data point or display configuration filter applies, so every
        // attribute of the two types is listed.
        for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
            Map<String, String> map = new HashMap<>();
            String nFieldName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
            map.put("key", equipmentAttribute.getExplanation());
            map.put("value", nFieldName);
            list.add(map);
        }
        return list;
    }


    /**
     * Returns the weather station and POWERSTATION attributes that have a data point on eqId or on
     * equipment id 0, in repository order. The type is always weather station, whatever device
     * eqId names.
     */
    public List<EquipmentAttribute> getEqAttributeById(Integer eqId) {
        EquipmentTypeEnum equipmentTypeEnum = EquipmentTypeEnum.WEATHERSTATION;
        //气象站属性
        List<EquipmentAttribute> equipmentAttributes = equipmentAttributeRepository
                .findByEquipmentTypeOrEquipmentType(equipmentTypeEnum, EquipmentTypeEnum.POWERSTATION);


        List<ProtocolGatherDataPoint> protocolGatherDataPointList = protocolGatherDataPointRepository
                .findByEquipmentIdOrEquipmentId(eqId, 0);

        List<ProtocolGatherDataPoint> protocolGatherDataPoints = new ArrayList<>();
        for (ProtocolGatherDataPoint protocolGatherDataPoint : protocolGatherDataPointList) {
            // Each point's attribute is reloaded by id, and Optional.get throws
            // NoSuchElementException when the id has no row. Points whose attribute has any other
            // type are skipped.
            EquipmentAttribute equipmentAttribute = equipmentAttributeRepository.findById(protocolGatherDataPoint.getEquipmentAttribute().getId()).get();
            if (equipmentAttribute.getEquipmentType().equals(equipmentTypeEnum) || equipmentAttribute.getEquipmentType().equals(EquipmentTypeEnum.POWERSTATION)) {
                protocolGatherDataPoints.add(protocolGatherDataPoint);
            }
        }

        //所有属性
        List<EquipmentAttribute> equipmentAttributess = new ArrayList<>();
        // Same membership test as in getData, applied only to the points that passed the type
        // check.
        for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
            if (protocolGatherDataPoints.stream().anyMatch(m -> m.getEquipmentAttribute().getId().equals(equipmentAttribute.getId())))
                equipmentAttributess.add(equipmentAttribute);
        }
        return equipmentAttributess;
    }

    /**
     * Returns the record with the largest non-null max value. If the list is empty or every max is
     * null, get throws NoSuchElementException; it is caught and a new EnvironmentalData is
     * returned instead, so callers always get an object and test its getters for null.
     */
    public EnvironmentalData getEnvMax(List<EnvironmentalData> environmentalDatass) {
        EnvironmentalData maxData;
        try {
            maxData = environmentalDatass.stream().filter(environmentalData -> environmentalData.getMaxValue() != null).collect(Collectors.toList()).stream().max(Comparator.comparing(EnvironmentalData::getMaxValue)).get();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
            maxData = new EnvironmentalData();
        }
        return maxData;
    }

    /**
     * Mirror of getEnvMax. It returns the record with the smallest non-null min value, or a new
     * EnvironmentalData when there is none.
     */
    public EnvironmentalData getEnvMin(List<EnvironmentalData> environmentalDatass) {
        EnvironmentalData minData;
        try {
            minData = environmentalDatass.stream().filter(environmentalData -> environmentalData.getMinValue() != null).collect(Collectors.toList()).stream().min(Comparator.comparing(EnvironmentalData::getMinValue)).get();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
            minData = new EnvironmentalData();
        }
        return minData;
    }

    /**
     * Arithmetic mean of the non-null average values taken as doubles; for example, averages 2, 4
     * and null give 3.0. With no usable value, getAsDouble throws NoSuchElementException, which is
     * caught, and the -99 sentinel is returned; putVal and getFootData turn -99.0 into an empty
     * string.
     */
    public double getEnvAvg(List<EnvironmentalData> environmentalDatass) {
        double avgData = -99;
        try {
            avgData = environmentalDatass.stream().filter(environmentalData -> environmentalData.getAvgValue() != null).collect(Collectors.toList()).stream().mapToDouble((environmentalData) -> (environmentalData.getAvgValue().doubleValue())).average().getAsDouble();
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }
        return avgData;
    }

    /**
     * Fills the six statistic keys of one attribute with empty strings, so a row or footer still
     * holds every key the header points to. The sum key is left to callers, and the same map is
     * changed and returned.
     */
    public Map<String, Object> putNoThing(Map<String, Object> tempMap, EquipmentAttribute equipmentAttribute) {
        String nFieldName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
        tempMap.put("maxAvgValue" + nFieldName, "");
        tempMap.put("max" + nFieldName, "");
        tempMap.put("maxTime" + nFieldName, "");
        tempMap.put("min" + nFieldName, "");
        tempMap.put("minTime" + nFieldName, "");
        tempMap.put("avg" + nFieldName, "");
        return tempMap;
    }

    /**
     * Writes the six statistic keys and substitutes empty strings for nulls. max, maxAvgValue and
     * maxTime come from maxEData, and min and minTime come from minEData. Times are stored as the
     * getters return them, without formatting. The average is rounded half-up to four decimals, so
     * 3.14159 becomes 3.1416, and the -99.0 sentinel becomes empty.
     */
    public Map<String, Object> putVal(Map<String, Object> tempMap, EquipmentAttribute equipmentAttribute, EnvironmentalData maxEData, EnvironmentalData minEData, double asDouble) {
        String nFieldName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
        tempMap.put("maxAvgValue" + nFieldName, maxEData.getMaxAvgValue() == null ? "" : maxEData.getMaxAvgValue());
        tempMap.put("max" + nFieldName, maxEData.getMaxValue() == null ? "" : maxEData.getMaxValue());
        tempMap.put("maxTime" + nFieldName, maxEData.getMaxValueTime() == null ? "" : maxEData.getMaxValueTime());
        tempMap.put("min" + nFieldName, minEData.getMinValue() == null ? "" : minEData.getMinValue());
        tempMap.put("minTime" + nFieldName, minEData.getMinValueTime() == null ? "" : minEData.getMinValueTime());
        tempMap.put("avg" + nFieldName, (asDouble == -99.0 ? "" : new BigDecimal(asDouble).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()));
        return tempMap;
    }

    /**
     * Builds one row per calendar day, keyed by yyyyMMdd in the JVM default time zone and in
     * ascending order. No aggregation happens: each attribute takes the first matching record of
     * the day, and nulls are not replaced. Sum attributes get only a sum key holding that record's
     * max; every other attribute gets the six statistic keys.
     */
    public List<Map<String, Object>> getDayData(List<EnvironmentalData> environmentalDataList, List<EquipmentAttribute> equipmentAttributes, List<Map<String, Object>> dayList) {
        Map<String, List<EnvironmentalData>> afterFormatting = null;
        List<Map<String, EnvironmentalData>> beforeFormatting = new ArrayList<>();
        // Each record becomes a one-entry map keyed by its day, and the whole list is regrouped
        // after every append. Only the grouping made after the last record is used, and it stays
        // null if the input is empty.
        for (EnvironmentalData n : environmentalDataList) {
            Map<String, EnvironmentalData> map1 = new HashMap<>();
            map1.put(DateFormatUtils.format(n.getStatisticalTime(), "yyyyMMdd"), n);
            beforeFormatting.add(map1);
            afterFormatting = beforeFormatting.stream().
                    flatMap(m -> m.entrySet().stream()).
                    collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        //按时间排序
        Map<String, List<EnvironmentalData>> resultMap = new LinkedHashMap<>();
        // Keys are fixed-width digit strings, so their string order is chronological. The
        // LinkedHashMap keeps that order for the rows.
        afterFormatting.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .forEachOrdered(e -> {
                    List<EnvironmentalData> put = resultMap.put(e.getKey(), e.getValue());
                });

        for (String key : resultMap.keySet()) {
            Map<String, Object> tempMap = new HashMap<>();
            List<EnvironmentalData> n = resultMap.get(key);
            for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
                String nFieldName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
                String explanation = equipmentAttribute.getExplanation();
                List<EnvironmentalData> environmentalDatass = new ArrayList<>();
                for (EnvironmentalData environmentalData : n) {
                    // Records are matched to the attribute with equals on the attribute entity.
                    if (environmentalData.getEquipmentAttribute().equals(equipmentAttribute)) {
                        environmentalDatass.add(environmentalData);
                    }
                }
                if (!environmentalDatass.isEmpty()) {
                    // Only the first record of the day is used. Any later record for the same
                    // attribute and day is ignored.
                    EnvironmentalData environmentalData = environmentalDatass.get(0);
                    // The five named weather station fields and the three listed explanation texts
                    // make up the sum attributes. The same test appears in every builder and in
                    // getTableColumn, so all copies must change together. explanation must be
                    // non-null whenever the name is not one of the five.
                    if (nFieldName.equals("WEATHERSTATIONglobalRDA") ||
                            nFieldName.equals("WEATHERSTATIONdirectRDA") ||
                            nFieldName.equals("WEATHERSTATIONdiffuseRDA") ||
                            nFieldName.equals("WEATHERSTATIONobliqueRDA") ||
                            nFieldName.equals("WEATHERSTATIONhourDA") || explanation.equals("日站外受阻电量") || explanation.equals("日站内受阻电量") || explanation.equals("日受阻电量")) {
                        tempMap.put("sum" + nFieldName, environmentalData.getMaxValue());
                    } else {
                        tempMap.put("maxAvgValue" + nFieldName, environmentalData.getMaxAvgValue());
                        tempMap.put("max" + nFieldName, environmentalData.getMaxValue());
                        tempMap.put("maxTime" + nFieldName, environmentalData.getMaxValueTime());
                        tempMap.put("min" + nFieldName, environmentalData.getMinValue());
                        tempMap.put("minTime" + nFieldName, environmentalData.getMinValueTime());
                        tempMap.put("avg" + nFieldName, environmentalData.getAvgValue());
                    }
                } else {
                    // An attribute with no record that day still gets empty values, so every
                    // column key is present in the row.
                    if (nFieldName.equals("WEATHERSTATIONglobalRDA") ||
                            nFieldName.equals("WEATHERSTATIONdirectRDA") ||
                            nFieldName.equals("WEATHERSTATIONdiffuseRDA") ||
                            nFieldName.equals("WEATHERSTATIONobliqueRDA") ||
                            nFieldName.equals("WEATHERSTATIONhourDA") || explanation.equals("日站外受阻电量") || explanation.equals("日站内受阻电量") || explanation.equals("日受阻电量")) {
                        tempMap.put("sum" + nFieldName, "");
                    } else {
                        tempMap = putNoThing(tempMap, equipmentAttribute);
                    }
                }
            }
            // times holds the group key: eight digits here, six in monthly rows and four in yearly
            // rows.
            tempMap.put("times", key);
            dayList.add(tempMap);
        }
        return dayList;
    }

    /**
     * Groups records by yyyyMM the same way getDayData groups by day, but aggregates. Non-sum
     * attributes take the record with the largest max, the record with the smallest min, and the
     * mean of the averages over the month. Sum attributes are first regrouped by day, so that each
     * day contributes one record: the one with its largest max.
     */
    public List<Map<String, Object>> getMonthData(List<EnvironmentalData> environmentalDataList, List<EquipmentAttribute> equipmentAttributes, List<Map<String, Object>> monthList) {
        Map<String, List<EnvironmentalData>> monthAfterFormatting = null;
        List<Map<String, EnvironmentalData>> monthBeforeFormatting = new ArrayList<>();
        for (EnvironmentalData n : environmentalDataList) {
            Map<String, EnvironmentalData> map1 = new HashMap<>();
            map1.put(DateFormatUtils.format(n.getStatisticalTime(), "yyyyMM"), n);
            monthBeforeFormatting.add(map1);
            monthAfterFormatting = monthBeforeFormatting.stream().
                    flatMap(m -> m.entrySet().stream()).
                    collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        //按时间排序
        Map<String, List<EnvironmentalData>> monthResultMap = new LinkedHashMap<>();
        monthAfterFormatting.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .forEachOrdered(e -> {
                    List<EnvironmentalData> put = monthResultMap.put(e.getKey(), e.getValue());
                });

        for (String key : monthResultMap.keySet()) {
            Map<String, Object> tempMap = new HashMap<>();
            List<EnvironmentalData> n = monthResultMap.get(key);
            for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
                String nFieldName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
                String explanation = equipmentAttribute.getExplanation();
                List<EnvironmentalData> environmentalDatass = new ArrayList<>();
                for (EnvironmentalData environmentalData : n) {
                    if (environmentalData.getEquipmentAttribute().equals(equipmentAttribute)) {
                        environmentalDatass.add(environmentalData);
                    }
                }
                if (!environmentalDatass.isEmpty()) {
                    if (nFieldName.equals("WEATHERSTATIONglobalRDA") ||
                            nFieldName.equals("WEATHERSTATIONdirectRDA") ||
                            nFieldName.equals("WEATHERSTATIONdiffuseRDA") ||
                            nFieldName.equals("WEATHERSTATIONobliqueRDA") ||
                            nFieldName.equals("WEATHERSTATIONhourDA") || explanation.equals("日站外受阻电量") || explanation.equals("日站内受阻电量") || explanation.equals("日受阻电量")) {

                        Map<String, List<EnvironmentalData>> afterFormattingDay = null;
                        List<Map<String, EnvironmentalData>> beforeFormattingDay = new ArrayList<>();
                        // Day regrouping within the month, for this attribute only.
                        // environmentalDatass is non-empty here, so the day grouping is never
                        // null.
                        for (EnvironmentalData nDay : environmentalDatass) {
                            Map<String, EnvironmentalData> map1 = new HashMap<>();
                            map1.put(DateFormatUtils.format(nDay.getStatisticalTime(), "yyyyMMdd"), nDay);
                            beforeFormattingDay.add(map1);
                            afterFormattingDay = beforeFormattingDay.stream().
                                    flatMap(m -> m.entrySet().stream()).
                                    collect(Collectors.groupingBy(Map.Entry::getKey,
                                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
                        }
                        //按时间排序
                        Map<String, List<EnvironmentalData>> resultMapDay = new LinkedHashMap<>();
                        afterFormattingDay.entrySet().stream().sorted(Map.Entry.comparingByKey())
                                .forEachOrdered(e -> {
                                    List<EnvironmentalData> put = resultMapDay.put(e.getKey(), e.getValue());
                                });
                        List<EnvironmentalData> listDay = new ArrayList<>();
                        for (String keyDay : resultMapDay.keySet()) {
                            List<EnvironmentalData> nDay = resultMapDay.get(keyDay);
                            // One record per day: the one with the largest max that day, or a new
                            // empty record if no record that day has a max.
                            EnvironmentalData maxEData = getEnvMax(nDay);
                            listDay.add(maxEData);
                        }
                        // The period sum adds the per-day maxima collected in listDay. Records
                        // with a null max are skipped.
                        double sumValue = listDay.stream().filter(environmentalData -> environmentalData.getMaxValue() != null).collect(Collectors.toList()).stream().mapToDouble(environmentalData -> environmentalData.getMaxValue().doubleValue()).sum();
                        BigDecimal bSumValue = new BigDecimal(sumValue);
                        // Example: one day with max values 5 and 7 and another day with 3 leave
                        // records 7 and 3 in listDay, so the sum is 10.0. The sum is rounded
                        // half-up to four decimals.
                        tempMap.put("sum" + nFieldName, bSumValue.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());

                        // For sum attributes, avg, max and min are taken over the per-day records
                        // only. avg is the mean of the average values of those daily max records,
                        // and min is the smallest min among them, not among all records.
                        double asDouble = getEnvAvg(listDay);

                        EnvironmentalData maxEData = getEnvMax(listDay);
                        EnvironmentalData minEData = getEnvMin(listDay);
                        tempMap = putVal(tempMap, equipmentAttribute, maxEData, minEData, asDouble);

                    } else {
                        // Non-sum attributes aggregate over all of the month's records for the
                        // attribute directly.
                        EnvironmentalData maxEData = getEnvMax(environmentalDatass);
                        EnvironmentalData minEData = getEnvMin(environmentalDatass);

                        double asDouble = getEnvAvg(environmentalDatass);

                        tempMap = putVal(tempMap, equipmentAttribute, maxEData, minEData, asDouble);
                    }
                } else {
                    // No record this month: all six keys are blank, and sum attributes also get a
                    // blank sum.
                    tempMap = putNoThing(tempMap, equipmentAttribute);
                    if (nFieldName.equals("WEATHERSTATIONglobalRDA") || nFieldName.equals("WEATHERSTATIONdirectRDA") || nFieldName.equals("WEATHERSTATIONdiffuseRDA") || nFieldName.equals("WEATHERSTATIONobliqueRDA") || nFieldName.equals("WEATHERSTATIONhourDA") || explanation.equals("日站外受阻电量") || explanation.equals("日站内受阻电量") || explanation.equals("日受阻电量")) {
                        tempMap.put("sum" + nFieldName, "");
                    }
                }
            }
            tempMap.put("times", key);
            monthList.add(tempMap);
        }
        return monthList;
    }

    /**
     * Same as getMonthData except that rows are keyed by the four-digit year. Sum attributes
     * therefore add up per-day maxima across the whole year.
     */
    public List<Map<String, Object>> getYearData(List<EnvironmentalData> environmentalDataList, List<EquipmentAttribute> equipmentAttributes, List<Map<String, Object>> yearList) {
        Map<String, List<EnvironmentalData>> yearAfterFormatting = null;
        List<Map<String, EnvironmentalData>> yearBeforeFormatting = new ArrayList<>();
        for (EnvironmentalData n : environmentalDataList) {
            Map<String, EnvironmentalData> map1 = new HashMap<>();
            map1.put(DateFormatUtils.format(n.getStatisticalTime(), "yyyy"), n);
            yearBeforeFormatting.add(map1);
            yearAfterFormatting = yearBeforeFormatting.stream().
                    flatMap(m -> m.entrySet().stream()).
                    collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        //按时间排序
        Map<String, List<EnvironmentalData>> yearResultMap = new LinkedHashMap<>();
        yearAfterFormatting.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .forEachOrdered(e -> {
                    List<EnvironmentalData> put = yearResultMap.put(e.getKey(), e.getValue());
                });

        for (String key : yearResultMap.keySet()) {
            Map<String, Object> tempMap = new HashMap<>();
            List<EnvironmentalData> n = yearResultMap.get(key);
            for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
                String nFieldName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
                String explanation = equipmentAttribute.getExplanation();
                List<EnvironmentalData> environmentalDatass = new ArrayList<>();
                for (EnvironmentalData environmentalData : n) {
                    if (environmentalData.getEquipmentAttribute().equals(equipmentAttribute)) {
                        environmentalDatass.add(environmentalData);
                    }
                }
                if (!environmentalDatass.isEmpty()) {
                    if (nFieldName.equals("WEATHERSTATIONglobalRDA") ||
                            nFieldName.equals("WEATHERSTATIONdirectRDA") ||
                            nFieldName.equals("WEATHERSTATIONdiffuseRDA") ||
                            nFieldName.equals("WEATHERSTATIONobliqueRDA") ||
                            nFieldName.equals("WEATHERSTATIONhourDA") || explanation.equals("日站外受阻电量") || explanation.equals("日站内受阻电量") || explanation.equals("日受阻电量")) {
                        Map<String, List<EnvironmentalData>> afterFormattingDay = null;
                        List<Map<String, EnvironmentalData>> beforeFormattingDay = new ArrayList<>();
                        for (EnvironmentalData nDay : environmentalDatass) {
                            Map<String, EnvironmentalData> map1 = new HashMap<>();
                            map1.put(DateFormatUtils.format(nDay.getStatisticalTime(), "yyyyMMdd"), nDay);
                            beforeFormattingDay.add(map1);
                            afterFormattingDay = beforeFormattingDay.stream().
                                    flatMap(m -> m.entrySet().stream()).
                                    collect(Collectors.groupingBy(Map.Entry::getKey,
                                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
                        }
                        //按时间排序
                        Map<String, List<EnvironmentalData>> resultMapDay = new LinkedHashMap<>();
                        afterFormattingDay.entrySet().stream().sorted(Map.Entry.comparingByKey())
                                .forEachOrdered(e -> {
                                    List<EnvironmentalData> put = resultMapDay.put(e.getKey(), e.getValue());
                                });
                        List<EnvironmentalData> listDay = new ArrayList<>();
                        for (String keyDay : resultMapDay.keySet()) {
                            List<EnvironmentalData> nDay = resultMapDay.get(keyDay);
                            EnvironmentalData maxEData = getEnvMax(nDay);
                            listDay.add(maxEData);
                        }
                        // Sum of the per-day maxima over the year, with records whose max is null
                        // adding nothing. The next line rounds it half-up to four decimals.
                        double sumValue = listDay.stream().filter(environmentalData -> environmentalData.getMaxValue() != null).collect(Collectors.toList()).stream().mapToDouble(environmentalData -> environmentalData.getMaxValue().doubleValue()).sum();
                        BigDecimal bSumValue = new BigDecimal(sumValue);
                        tempMap.put("sum" + nFieldName, bSumValue.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());

                        double asDouble = getEnvAvg(listDay);

                        EnvironmentalData maxEData = getEnvMax(listDay);
                        EnvironmentalData minEData = getEnvMin(listDay);
                        tempMap = putVal(tempMap, equipmentAttribute, maxEData, minEData, asDouble);
                    } else {
                        EnvironmentalData maxEData = getEnvMax(environmentalDatass);
                        EnvironmentalData minEData = getEnvMin(environmentalDatass);

                        double asDouble = getEnvAvg(environmentalDatass);
                        tempMap = putVal(tempMap, equipmentAttribute, maxEData, minEData, asDouble);
                    }
                } else {
                    tempMap = putNoThing(tempMap, equipmentAttribute);
                    if (nFieldName.equals("WEATHERSTATIONglobalRDA") || nFieldName.equals("WEATHERSTATIONdirectRDA") || nFieldName.equals("WEATHERSTATIONdiffuseRDA") || nFieldName.equals("WEATHERSTATIONobliqueRDA") || nFieldName.equals("WEATHERSTATIONhourDA") || explanation.equals("日站外受阻电量") || explanation.equals("日站内受阻电量") || explanation.equals("日受阻电量")) {
                        tempMap.put("sum" + nFieldName, "");
                    }
                }
            }
            tempMap.put("times", key);
            yearList.add(tempMap);
        }
        return yearList;
    }

    /**
     * Builds the summary over the whole requested range with the same rules as a monthly or yearly
     * row, writing into and returning the footMap passed in. Unlike the period rows, max and min
     * times are formatted as yyyy-MM-dd HH:mm:ss strings, and no times key is written.
     */
    public Map<String, Object> getFootData(Map<String, Object> footMap, List<EquipmentAttribute> equipmentAttributes, List<EnvironmentalData> environmentalDataList) {
        // The formatter is local to the call, which matters because SimpleDateFormat is not
        // thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
            String nFieldName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
            String explanation = equipmentAttribute.getExplanation();
            List<EnvironmentalData> environmentalDatass = new ArrayList<>();
            for (EnvironmentalData environmentalData : environmentalDataList) {
                if (environmentalData.getEquipmentAttribute().equals(equipmentAttribute)) {
                    environmentalDatass.add(environmentalData);
                }
            }
            if (!environmentalDatass.isEmpty()) {
                if (nFieldName.equals("WEATHERSTATIONglobalRDA") ||
                        nFieldName.equals("WEATHERSTATIONdirectRDA") ||
                        nFieldName.equals("WEATHERSTATIONdiffuseRDA") ||
                        nFieldName.equals("WEATHERSTATIONobliqueRDA") ||
                        nFieldName.equals("WEATHERSTATIONhourDA") || explanation.equals("日站外受阻电量") || explanation.equals("日站内受阻电量") || explanation.equals("日受阻电量")) {
                    Map<String, List<EnvironmentalData>> afterFormattingDay = null;
                    List<Map<String, EnvironmentalData>> beforeFormattingDay = new ArrayList<>();
                    for (EnvironmentalData nDay : environmentalDatass) {
                        Map<String, EnvironmentalData> map1 = new HashMap<>();
                        map1.put(DateFormatUtils.format(nDay.getStatisticalTime(), "yyyyMMdd"), nDay);
                        beforeFormattingDay.add(map1);
                        afterFormattingDay = beforeFormattingDay.stream().
                                flatMap(m -> m.entrySet().stream()).
                                collect(Collectors.groupingBy(Map.Entry::getKey,
                                        Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
                    }
                    //按时间排序
                    Map<String, List<EnvironmentalData>> resultMapDay = new LinkedHashMap<>();
                    afterFormattingDay.entrySet().stream().sorted(Map.Entry.comparingByKey())
                            .forEachOrdered(e -> {
                                List<EnvironmentalData> put = resultMapDay.put(e.getKey(), e.getValue());
                            });
                    List<EnvironmentalData> listDay = new ArrayList<>();
                    for (String keyDay : resultMapDay.keySet()) {
                        List<EnvironmentalData> nDay = resultMapDay.get(keyDay);
                        EnvironmentalData maxEData = getEnvMax(nDay);
                        listDay.add(maxEData);
                    }
                    // As in the month and year rows, the sum covers only the per-day maxima.
                    double sumValue = listDay.stream().filter(environmentalData -> environmentalData.getMaxValue() != null).collect(Collectors.toList()).stream().mapToDouble(environmentalData -> environmentalData.getMaxValue().doubleValue()).sum();
                    BigDecimal bSumValue = new BigDecimal(sumValue);
                    // Example: daily maxima of 1.23456 and 2 sum to 3.23456, which is stored as
                    // 3.2346.
                    footMap.put("sum" + nFieldName, bSumValue.setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue());

                    double asDouble = getEnvAvg(listDay);
                    // avg here is the mean of the average values of the per-day max records. The
                    // keys below come from the largest and smallest of those same records.
                    footMap.put("avg" + nFieldName, (asDouble == -99.0 ? "" : new BigDecimal(asDouble).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()));

                    EnvironmentalData maxEData = getEnvMax(listDay);
                    EnvironmentalData minEData = getEnvMin(listDay);
                    footMap.put("maxAvgValue" + nFieldName, maxEData.getMaxAvgValue() == null ? "" : maxEData.getMaxAvgValue());
                    footMap.put("max" + nFieldName, maxEData.getMaxValue() == null ? "" : maxEData.getMaxValue());
                    footMap.put("maxTime" + nFieldName, maxEData.getMaxValueTime() == null ? "" : sdf.format(maxEData.getMaxValueTime()));
                    footMap.put("min" + nFieldName, minEData.getMinValue() == null ? "" : minEData.getMinValue());
                    footMap.put("minTime" + nFieldName, minEData.getMinValueTime() == null ? "" : sdf.format(minEData.getMinValueTime()));
                } else {
                    // Non-sum attributes use every record in range for this attribute.
                    EnvironmentalData maxEData = getEnvMax(environmentalDatass);
                    EnvironmentalData minEData = getEnvMin(environmentalDatass);
                    double asDouble = getEnvAvg(environmentalDatass);
                    footMap.put("maxAvgValue" + nFieldName, maxEData.getMaxAvgValue() == null ? "" : maxEData.getMaxAvgValue());
                    footMap.put("max" + nFieldName, maxEData.getMaxValue() == null ? "" : maxEData.getMaxValue());
                    footMap.put("maxTime" + nFieldName, maxEData.getMaxValueTime() == null ? "" : sdf.format(maxEData.getMaxValueTime()));
                    footMap.put("min" + nFieldName, minEData.getMinValue() == null ? "" : minEData.getMinValue());
                    footMap.put("minTime" + nFieldName, minEData.getMinValueTime() == null ? "" : sdf.format(minEData.getMinValueTime()));
                    footMap.put("avg" + nFieldName, (asDouble == -99.0 ? "" : new BigDecimal(asDouble).setScale(4, BigDecimal.ROUND_HALF_UP).doubleValue()));
                }
            } else {
                // No record in range gives blank keys, as in the period rows.
                footMap = putNoThing(footMap, equipmentAttribute);
                if (nFieldName.equals("WEATHERSTATIONglobalRDA") ||
                        nFieldName.equals("WEATHERSTATIONdirectRDA") ||
                        nFieldName.equals("WEATHERSTATIONdiffuseRDA") ||
                        nFieldName.equals("WEATHERSTATIONobliqueRDA") ||
                        nFieldName.equals("WEATHERSTATIONhourDA") || explanation.equals("日站外受阻电量") || explanation.equals("日站内受阻电量") || explanation.equals("日受阻电量")) {
                    footMap.put("sum" + nFieldName, "");
                }
            }
        }
        return footMap;
    }

    /**
     * One header map per shown attribute, in the same order the row builders use. title and unit
     * come from the attribute, and each other entry holds the key under which rows and footer
     * store that statistic; for example, max becomes "max" plus the composite name. The sum entry
     * exists only for sum attributes, matching the rows that carry a sum key.
     */
    public List<Map<String, Object>> getTableColumn(List<EquipmentAttribute> equipmentAttributes) {
        List<Map<String, Object>> tableColumn = new ArrayList<>();
        for (EquipmentAttribute equipmentAttribute : equipmentAttributes) {
            String nFieldName = equipmentAttribute.getEquipmentType().toString() + equipmentAttribute.getFieldName();
            String explanation = equipmentAttribute.getExplanation();
            Map<String, Object> fieldMap = new HashMap<>();
            fieldMap.put("title", equipmentAttribute.getExplanation());
            fieldMap.put("unit", equipmentAttribute.getMeasurementUnits());
            fieldMap.put("max", "max" + nFieldName);
            fieldMap.put("min", "min" + nFieldName);
            fieldMap.put("avg", "avg" + nFieldName);
            fieldMap.put("maxTime", "maxTime" + nFieldName);
            fieldMap.put("minTime", "minTime" + nFieldName);
            fieldMap.put("maxAvgValue", "maxAvgValue" + nFieldName);
            if (nFieldName.equals("WEATHERSTATIONglobalRDA") ||
                    nFieldName.equals("WEATHERSTATIONdirectRDA") ||
                    nFieldName.equals("WEATHERSTATIONdiffuseRDA") ||
                    nFieldName.equals("WEATHERSTATIONobliqueRDA") ||
                    nFieldName.equals("WEATHERSTATIONhourDA") || explanation.equals("日站外受阻电量") || explanation.equals("日站内受阻电量") || explanation.equals("日受阻电量")) {
                fieldMap.put("sum", "sum" + nFieldName);
            }
            tableColumn.add(fieldMap);
        }
        return tableColumn;
    }

    /**
     * Spring injects all five repositories through this single constructor. The fields are final,
     * so they are set only here.
     */
    public EnvironmentalDataService(EnvironmentalDataRepository environmentalDataRepository, ProtocolGatherDataPointRepository protocolGatherDataPointRepository, ElectricFieldRepository electricFieldRepository, EquipmentAttributeRepository equipmentAttributeRepository, DisplayConfigRepository displayConfigRepository) {
        this.environmentalDataRepository = environmentalDataRepository;
        this.protocolGatherDataPointRepository = protocolGatherDataPointRepository;
        this.electricFieldRepository = electricFieldRepository;
        this.equipmentAttributeRepository = equipmentAttributeRepository;
        this.displayConfigRepository = displayConfigRepository;
    }
}
