/*
 * Reads wind tower status records through the repositories and turns them into map-shaped results
 * for tables and charts. The table queries either page through records with a JPA Specification or
 * load a whole time range and keep only records whose timestamp falls exactly on a fixed step
 * grid. Their columns come from getTableHead, which keeps the wind tower attribute names that also
 * appear in the protocol gather points of one piece of equipment, and each row reads those columns
 * from entity fields by reflection. queryCharts builds five-minute wind speed and direction series
 * with frequency tables, queryAnemometerSpeed reduces one height's speeds to max, average and
 * minimum per period, and queryRealPowerWsStatistic pairs each period's peak station power with
 * the tower's 70 speed at that instant.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.repository.EquipmentAttributeRepository;
import com.evravex.ipfcst.repository.ProtocolGatherDataPointRepository;

import java.io.Serializable;
import java.lang.reflect.Field;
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
import org.springframework.data.domain.Example;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds no mutable state of its own beyond the four repositories, so each call works only from its
 * arguments and repository reads.
 */
@Service
public class WindTowerStatusDataService extends BaseService {

    /**
     * Wind tower rows are the main data; the other three repositories supply table columns (gather
     * points, equipment attributes) and station power for the peak statistic.
     */
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final ProtocolGatherDataPointRepository protocolGatherDataPointRepository;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final EquipmentAttributeRepository equipmentAttributeRepository;

    /**
     * Constructor injection lets the fields be final and set exactly once.
     */
    @Autowired
    public WindTowerStatusDataService(WindTowerStatusDataRepository windTowerStatusDataRepository,
                               ProtocolGatherDataPointRepository protocolGatherDataPointRepository,
                               PowerStationStatusDataRepository powerStationStatusDataRepository,
                               EquipmentAttributeRepository equipmentAttributeRepository) {
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.protocolGatherDataPointRepository = protocolGatherDataPointRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.equipmentAttributeRepository = equipmentAttributeRepository;
    }

    /**
     * Runs with no transaction (NOT_SUPPORTED) and returns a map with "content" (one ordered map
     * per row), "count" (total matches over all pages) and "tableHead" (the column names). page is
     * 1-based and, like size, must be non-null; PageRequest.of rejects a page below 1 (index below
     * 0) or a size below 1. Each column is read with getDeclaredField, which sees only fields
     * declared on the row's own class, so a header naming an inherited field raises
     * NoSuchFieldException here.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenForPaging(Date startTime, Date endTime, Integer page, Integer size,
                                                          Integer no, String sortOrder) throws
            NoSuchFieldException, IllegalAccessException {

        Map<String, Object> map = new HashMap<>();
        // Newest first unless the caller asks for ascending.
        Sort sort = Sort.by(Sort.Direction.DESC, "time");
        // Ascending order is used only when sortOrder is given and contains "asc".
        if (sortOrder != null && sortOrder.contains("asc")) {
            sort = Sort.by(Sort.Direction.ASC, "time");
        }
        // Null startTime, endTime or no simply drops that condition, so all three null pages over
        // every wind tower row.
        Specification<WindTowerStatusData> specification = Specification(startTime, endTime, no);
        // Converts the 1-based page to Spring's 0-based index: page 3 with size 20 reads rows 40
        // to 59.
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<WindTowerStatusData> windTowerStatusDatas = windTowerStatusDataRepository.findAll(specification, pageable);

        // The same names serve as column headers and as the entity field names to read.
        List<String> thList = getTableHead(no);
        List<Map<String, Object>> dataResult = new ArrayList<>();

        List<WindTowerStatusData> wList = windTowerStatusDatas.getContent();
        for (WindTowerStatusData w : wList) {
            @SuppressWarnings("unchecked")
            Class c = w.getClass();
            // LinkedHashMap keeps column order fixed: time, equipmentNo, then the headers in
            // getTableHead order.
            Map<String, Object> dtoMap = new LinkedHashMap<>();
            dtoMap.put("time", w.getTime());
            dtoMap.put("equipmentNo", w.getEquipmentNo());
            for (String th : thList) {
                @SuppressWarnings("unchecked")
                Field f = c.getDeclaredField(th);
                // Lets reflection read fields that are not public.
                f.setAccessible(true);
                dtoMap.put(th, f.get(w));
            }
            dataResult.add(dtoMap);
        }
        map.put("content", dataResult);
        // Total across all pages, not the size of this page.
        map.put("count", windTowerStatusDatas.getTotalElements());
        map.put("tableHead", thList);
        return map;
    }

    /**
     * Loads every record of equipment no between the two dates, then keeps at most one record per
     * grid point of timeStep milliseconds. timeStep must be non-null and non-zero, since the
     * alignment takes a remainder by it. Unlike the paged query, a header is read from the class's
     * own fields or, failing that, from its direct superclass, and headers found in neither are
     * left out of both the rows and "tableHead".
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndNoAndTimeStep(Date startTime,
                                                                 Date endTime,
                                                                 Integer no,
                                                                 Long timeStep, String sortOrder) throws
            NoSuchFieldException, IllegalAccessException {

        Map<String, Object> map = new HashMap<>();

        List<WindTowerStatusData> resultList = new ArrayList<>();

        List<WindTowerStatusData> list = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(no, startTime, endTime);

        long startTimeLong = startTime.getTime();
        long endTimeLong = endTime.getTime();
        // Rounds the start up to the next multiple of timeStep in epoch milliseconds; an aligned
        // start stays as it is. Example: start 1,000,130,000 with step 300,000 has remainder
        // 230,000, so the grid begins at 1,000,200,000.
        if (startTimeLong % timeStep != 0) {
            startTimeLong = startTimeLong - (startTimeLong % timeStep) + timeStep;
        }
        // The end is exclusive, so a record stamped exactly at endTime is never kept. Each grid
        // point scans the whole list, so the cost grows with points times records.
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            List<WindTowerStatusData> w = list.stream()
                    .filter(t -> t.getTime().getTime() == finalI)
                    .collect(Collectors.toList());
            // Only an exact millisecond match counts; when several records share that time the
            // first in repository order wins, and a grid point with no record adds no row.
            if (w.size() > 0) {
                resultList.add(w.get(0));
            }
        }

        List<WindTowerStatusData> collect = null;
        // Any sortOrder containing "asc" sorts ascending; everything else, null included, sorts
        // descending.
        if (sortOrder != null && sortOrder.contains("asc")) {
            collect = resultList.stream()
                    .sorted(Comparator.comparing(AbstractEquipmentStatusData::getTime))
                    .collect(Collectors.toList());
        } else {
            collect = resultList.stream()
                    .sorted(Comparator.comparing(AbstractEquipmentStatusData::getTime).reversed())
                    .collect(Collectors.toList());
        }

        List<String> thList = getTableHead(no);
        List<String> newThList = new ArrayList<>();
        List<Map<String, Object>> dataResult = new ArrayList<>();
        for (WindTowerStatusData w : collect) {
            @SuppressWarnings("unchecked")
            Class c = w.getClass();
            Map<String, Object> dtoMap = new LinkedHashMap<>();
            dtoMap.put("time", w.getTime());
            dtoMap.put("equipmentNo", w.getEquipmentNo());

            for (String th : thList) {
                // Looks only one level up the hierarchy; a field declared further up is not found.
                boolean hasDeclared = hasField(c, th);
                boolean hasInherited = hasField(c.getSuperclass(), th);
                if (hasDeclared) {
                    @SuppressWarnings("unchecked")
                    Field f = c.getDeclaredField(th);
                    f.setAccessible(true);
                    dtoMap.put(th, f.get(w));
                } else if (hasInherited) {
                    @SuppressWarnings("unchecked")
                    Field f = c.getSuperclass().getDeclaredField(th);
                    f.setAccessible(true);
                    dtoMap.put(th, f.get(w));
                }

            }
            dataResult.add(dtoMap);
        }

        // Filters the headers with the same two checks used for the rows, so "tableHead" names
        // exactly the keys a row can hold, even when there are no rows.
        for (String th : thList) {
            WindTowerStatusData windTowerStatusData = new WindTowerStatusData();
            boolean hasDeclared = hasField(windTowerStatusData.getClass(), th);
            boolean hasInherited = hasField(windTowerStatusData.getClass().getSuperclass(), th);
            if (hasDeclared || hasInherited) {
                newThList.add(th);
            }
        }

        map.put("content", dataResult);
        // Number of grid points that found a record, the same as the number of rows.
        map.put("count", resultList.size());
        map.put("tableHead", newThList);
        return map;
    }

    /**
     * Scans only the fields declared directly on c, not on its supertypes, and compares names
     * exactly, case included.
     */
    public boolean hasField(Class c, String fieldName) {
        Field[] fields = c.getDeclaredFields();
        for (Field f : fields) {
            if (fieldName.equals(f.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the paged query's filter by ANDing only the non-null conditions; with none, an empty
     * conjunction matches every row. The time range here is half-open, start included and end
     * excluded. The intersection cast makes the lambda Serializable as well as a Specification.
     */
    Specification<WindTowerStatusData> Specification(Date startTime, Date endTime, Integer no) {
        return (Specification<WindTowerStatusData> & Serializable) (root, criteriaQuery, cb) -> {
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
     * @Description 获得Data下的field的name
     */
    public List<String> getWindTowerStatusDataAttributeName() {
        // Collects the names of fields declared directly on WindTowerStatusData, not inherited
        // ones; the order follows getDeclaredFields, which the JDK leaves unspecified.
        List<String> attributeName = new ArrayList<>();
        WindTowerStatusData windTowerStatusData = new WindTowerStatusData();
        @SuppressWarnings("unchecked")
        Class c = windTowerStatusData.getClass();
        Field[] fs = c.getDeclaredFields();
        for (Field f : fs) {
            attributeName.add(f.getName());
        }
        return attributeName;
    }

    /**
     * @Description 从EquipmentAttribute中获取风塔数据的fieldName
     */
    public List<String> getWindTowerStatusDataAttributeNamesForEquipmentAttribute() {
        // Keeps every field name stored for the WINDTOWER equipment type, in repository order,
        // duplicates and nulls included.
        List<String> attributeName = new ArrayList<>();
        List<EquipmentAttribute> byEquipmentType = equipmentAttributeRepository.findByEquipmentType(EquipmentTypeEnum.WINDTOWER);
        for (EquipmentAttribute equipmentAttribute : byEquipmentType) {
            attributeName.add(equipmentAttribute.getFieldName());
        }
        return attributeName;
    }

    /**
     * @Description 获取风塔的表头
     */
    public List<String> getTableHead(Integer equipmentId) {
        // The Example matches on the non-null properties set here, equipment id and type; with the
        // default matcher a null equipmentId leaves the id unconstrained, so the gather points of
        // all wind towers qualify.
        List<String> allAttributeName = getWindTowerStatusDataAttributeNamesForEquipmentAttribute();
        List<String> heads = new ArrayList<>();
        ProtocolGatherDataPoint g = new ProtocolGatherDataPoint();
        g.setEquipmentId(equipmentId);
        g.setEquipmentType(EquipmentTypeEnum.WINDTOWER);
        List<ProtocolGatherDataPoint> pointList = protocolGatherDataPointRepository.findAll(Example.of(g));
        // Headers follow gather point order; a point with no field name is skipped, and a name
        // that occurs twice among the attribute names is added twice.
        for (ProtocolGatherDataPoint p : pointList) {
            String ponitName = p.getEquipmentAttribute().getFieldName();
            if (ponitName != null) {
                for (String an : allAttributeName) {
                    if (an.equals(ponitName)) {
                        heads.add(an);
                    }
                }
            }
        }
        return heads;
    }

    /**
     * @Description 风塔图形查询
     */
    public Map<String, Object> queryCharts(Long startTime, Long endTime, Integer no) throws
            NoSuchFieldException, IllegalAccessException {
        // startTime and endTime are epoch milliseconds. The result holds "ws" (per-key speed
        // series), "wd" (16-sector direction rates), "wf" (speed bin rates), "times" (grid
        // labels), and a prevailing direction label under "wdInst50" and "wdInst70" when those
        // keys exist.
        Map<String, Object> map = new HashMap<>();

        List<String> thList = getTableHead(no);

        List<WindTowerStatusData> allList = new ArrayList<>();
        List<String> wsList = new ArrayList<>();
        List<String> wdList = new ArrayList<>();
        List<String> times = new ArrayList<>();

        //找出起始时间到结束时间之间的所有实例
        allList = windTowerStatusDataRepository
                .findByEquipmentNoAndTimeBetween(no, new Date(startTime), new Date(endTime));
        //按时间升序
        Collections.sort(allList, Comparator.comparing(AbstractEquipmentStatusData::getTime));
        //所有风速的key:wsList
        wsList = thList.stream().filter(t -> t.contains("wsInst")).collect(Collectors.toList());
        //风速的map
        Map<String, List<BigDecimal>> wsMap = new LinkedHashMap<>();
        // Each speed key gets its own series, filled in grid order below.
        for (String ws : wsList) {
            wsMap.put(ws, new ArrayList<BigDecimal>());
        }
        //所有风向的key:wdList
        wdList = thList.stream().filter(t -> t.contains("wdInst")).collect(Collectors.toList());
        //风向的map
        Map<String, List<BigDecimal>> wdMap = new LinkedHashMap<>();
        for (String wd : wdList) {
            wdMap.put(wd, new ArrayList<BigDecimal>());
        }

        //获取风速,风向
        Long amendStartTime = startTime;
        // The chart grid is fixed at five minutes (300,000 ms); the start is rounded up to it
        // exactly as in the table query.
        Long timeStep = 300000L;
        if (startTime% timeStep != 0) {
            amendStartTime = startTime - (startTime% timeStep) + timeStep;
        }
        // Labels are formatted in the JVM's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Every grid point adds one label and exactly one value, or one null, to each series, so
        // every list in wsMap and wdMap has the same length as times and index k in each refers to
        // times[k].
        for (long i = amendStartTime; i < endTime; i+= 300000L) {
            long filterI = i;
            times.add(formatter.format(new Date(i)));
            List<WindTowerStatusData> filterList = allList.stream().filter(t -> t.getTime().getTime() == filterI).collect(Collectors.toList());
            if (filterList != null && filterList.size() > 0) {
                WindTowerStatusData w = filterList.get(0);
                @SuppressWarnings("unchecked")
                Class c = w.getClass();

                //循环获取风速
                for (String wsKey : wsMap.keySet()) {
                    @SuppressWarnings("unchecked")
                    Field f = c.getDeclaredField(wsKey);
                    f.setAccessible(true);
                    //-99，设置成null
                    if (new BigDecimal(-99).compareTo((BigDecimal)f.get(w)) == 0) {
                        wsMap.get(wsKey).add(null);
                    } else {
                        //不一样，添加
                        wsMap.get(wsKey).add((BigDecimal)f.get(w));
                    }
                }

                //循环获取风向
                for (String wdKey : wdMap.keySet()) {
                    @SuppressWarnings("unchecked")
                    Field f = c.getDeclaredField(wdKey);
                    f.setAccessible(true);
                    //-99，设置成null
                    if (new BigDecimal(-99).compareTo((BigDecimal)f.get(w)) == 0) {
                        wdMap.get(wdKey).add(null);
                    } else {
                        //不一样，添加
                        wdMap.get(wdKey).add((BigDecimal)f.get(w));
                    }
                }
            } else {
                //没有数据的循环，加null
                for (String wsKey : wsMap.keySet()) {
                    wsMap.get(wsKey).add(null);
                }
                for (String wsKey : wdMap.keySet()) {
                    wdMap.get(wsKey).add(null);
                }
            }
        }

        //计算风频率
        Map<String, Object> wdFrequencyMap = new LinkedHashMap<>();
        for (String wdMapKey : wdMap.keySet()) {
            // Sixteen 22.5-degree sectors: index 0 is north (348.76 to 360 and 0 to 11.25), and
            // the index rises going counterclockwise, so 45 degrees lands in index 14 and 90 in
            // index 12. Nulls and values below 0 or above 360 are not counted.
            int[] frequency16 = new int[16]; //频数数组
            Float[] frequency16Rate = new Float[16]; //频率数组
            //0是北，逆时针为负
            for (BigDecimal b : wdMap.get(wdMapKey)) {
                if (b != null) {
                    float wdfloat = b.floatValue();
                    if ((wdfloat>=348.76f && wdfloat<=360) || wdfloat>=0 && wdfloat<=11.25) {
                        frequency16[0] = frequency16[0]+1;
                    }
                    if (wdfloat>=11.26f && wdfloat<=33.75f) frequency16[15] = frequency16[15]+1;
                    if (wdfloat>=33.76f && wdfloat<=56.25f) frequency16[14] = frequency16[14]+1;
                    if (wdfloat>=56.26f && wdfloat<=78.75f) frequency16[13] = frequency16[13]+1;
                    if (wdfloat>=78.76f && wdfloat<=101.25f) frequency16[12] = frequency16[12]+1;
                    if (wdfloat>=101.26f && wdfloat<=123.75f) frequency16[11] = frequency16[11]+1;
                    if (wdfloat>=123.76f && wdfloat<=146.25f) frequency16[10] = frequency16[10]+1;
                    if (wdfloat>=146.26f && wdfloat<=168.75f) frequency16[9] = frequency16[9]+1;
                    if (wdfloat>=168.76f && wdfloat<=191.25f) frequency16[8] = frequency16[8]+1;
                    if (wdfloat>=191.26f && wdfloat<=213.75f) frequency16[7] = frequency16[7]+1;
                    if (wdfloat>=213.76f && wdfloat<=236.25f) frequency16[6] = frequency16[6]+1;
                    if (wdfloat>=236.26f && wdfloat<=258.75f) frequency16[5] = frequency16[5]+1;
                    if (wdfloat>=258.76f && wdfloat<=281.25f) frequency16[4] = frequency16[4]+1;
                    if (wdfloat>=281.26f && wdfloat<=303.75f) frequency16[3] = frequency16[3]+1;
                    if (wdfloat>=303.76f && wdfloat<=326.25f) frequency16[2] = frequency16[2]+1;
                    if (wdfloat>=326.26f && wdfloat<=348.75f) frequency16[1] = frequency16[1]+1;
                }
            }

            //求50米和70米的最多风向
            if (wdMapKey.equals("wdInst50") || wdMapKey.equals("wdInst70")) {
                String[] d = new String[]{"北", "北西北", "西北",
                        "西西北", "西", "西西南", "西南", "南西南", "南",
                        "南东南", "东南", "东东南", "东", "东北北", "东北", "北东北"};
                int result = 0;
                String dr = "无";
                for (int i = 0; i < d.length; i++) {
                    if (frequency16[i] > result) {
                        result = frequency16[i];
                        dr = d[i];
                    }
                }
                map.put(wdMapKey, dr);
            }

            //计算 频率
            BigDecimal sumToltal = new BigDecimal(0); //总和
            for (int wdf : frequency16) {
                BigDecimal b = new BigDecimal(wdf);
                sumToltal = sumToltal.add(b);
            }
            for (int i = 0; i < frequency16.length; i++) {
                if (frequency16[i] == 0) {
                    frequency16Rate[i] = 0f;
                } else {
                    BigDecimal dividend = new BigDecimal(frequency16[i]);
                    frequency16Rate[i] = dividend.divide(sumToltal, 2, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            }

            wdFrequencyMap.put(wdMapKey, frequency16Rate);
        }//计算风频率end

        //计算风速
        Map<String, Object> wsFrequencyMap = new LinkedHashMap<>();
        for (String wsMapKey : wsMap.keySet()) {
            // Ten bins of width 3: [0,3], (3,6], through (24,27], then everything above 27 in the
            // last bin; negative values and nulls are not counted. For example, 7.5 falls in bin
            // 2.
            int[] wsFrequency = new int[10]; //频数
            // Only the first ten entries receive rates; the remaining entries keep their default
            // 0.
            float[] wsFrequencyRate = new float[16]; //频率
            for (BigDecimal b : wsMap.get(wsMapKey)) {
                if (b != null) {
                    float wsfloat = b.floatValue();
                    if (wsfloat >= 0f && wsfloat <= 3.0f) wsFrequency[0] = wsFrequency[0] + 1;
                    if (wsfloat > 3 && wsfloat <= 6) wsFrequency[1] = wsFrequency[1] + 1;
                    if (wsfloat > 6 && wsfloat <= 9) wsFrequency[2] = wsFrequency[2] + 1;
                    if (wsfloat > 9 && wsfloat <= 12) wsFrequency[3] = wsFrequency[3] + 1;
                    if (wsfloat > 12 && wsfloat <= 15) wsFrequency[4] = wsFrequency[4] + 1;
                    if (wsfloat > 15 && wsfloat <= 18) wsFrequency[5] = wsFrequency[5] + 1;
                    if (wsfloat > 18 && wsfloat <= 21) wsFrequency[6] = wsFrequency[6] + 1;
                    if (wsfloat > 21 && wsfloat <= 24) wsFrequency[7] = wsFrequency[7] + 1;
                    if (wsfloat > 24 && wsfloat <= 27.0f) wsFrequency[8] = wsFrequency[8] + 1;
                    if (wsfloat > 27) wsFrequency[9] = wsFrequency[9] + 1;
                }
            }

            //计算 频率
            BigDecimal sumToltal = new BigDecimal(0); //总和
            for (int wdf : wsFrequency) {
                BigDecimal b = new BigDecimal(wdf);
                sumToltal = sumToltal.add(b);
            }
            // Same rule as the direction rates: two decimals, half-up, and 0 with no division when
            // the count is zero.
            for (int i = 0; i < wsFrequency.length; i++) {
                if (wsFrequency[i] == 0) {
                    wsFrequencyRate[i] = 0f;
                } else {
                    BigDecimal dividend = new BigDecimal(wsFrequency[i]);
                    wsFrequencyRate[i] = dividend.divide(sumToltal, 2, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            }
            wsFrequencyMap.put(wsMapKey, wsFrequencyRate);
        }//计算风速end

        //输出所有的数据
        map.put("ws", wsMap);
        map.put("wd", wdFrequencyMap);
        map.put("wf", wsFrequencyMap);
        map.put("times", times);
        return map;
    }

    /**
     * Returns the records on the timeStep grid from the rounded-up start to the exclusive end, in
     * ascending time order, taking the first exact match per point and skipping points with none.
     * timeStep must be non-null and non-zero.
     */
    public List<WindTowerStatusData> findByEquipmentNoAndTimeBetweenOrderByTimeAsc(Date startTime, Date endTime, Integer no, Long timeStep) {
        List<WindTowerStatusData> resultList = new ArrayList<>();
        List<WindTowerStatusData> list = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(no, startTime, endTime);
        long startTimeLong = startTime.getTime();
        long endTimeLong = endTime.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        if (startTimeLong % timeStep != 0) {
            startTimeLong = startTimeLong - (startTimeLong % timeStep) + timeStep;
        }
        BigDecimal wsBig = new BigDecimal(-99);
        for (long i = startTimeLong; i < endTimeLong; i+=timeStep) {
            long finalI = i;
            List<WindTowerStatusData> w = list.stream()
                    .filter(t -> t.getTime().getTime() == finalI)
                    .collect(Collectors.toList());
            if (w.size() > 0) {
                resultList.add(w.get(0));
            }
        }
        return resultList;
    }

    /**
     * 获取一段时间内的风速信息(最大值,平均值,最小值)
     *
     * @param startTime 起始时间
     * @param endTime   结束时间
     * @param dateType  时间粒度类型(year:按年,month:按月,其他:按天)
     * @return List<Map < String, Object>> Map的key:（time：时间,maxValue：风速最大值，avgValue：风速平均值，minValue：风速最小值）
     */
    public List<Map<String, Object>> queryAnemometerSpeed(Long startTime, Long endTime, String dateType, Integer no,
                                                          String dataType) {


        // Groups the chosen height's speeds into periods by formatting each record's time. "year"
        // groups by year, "month" by month, and any other dateType by day; dateType and dataType
        // must be non-null. A dataType other than the listed heights leaves that record's map
        // empty, so it adds nothing to any group.
        List<WindTowerStatusData> list = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(no,
                new Date(startTime), new Date(endTime));
        Map<String, List<Float>> afterFormatting = null;
        String date = "yyyyMMdd";
        if (dateType.equals("year")) {//按年
            date = "yyyy";
        } else if (dateType.equals("month")) {//按月
            date = "yyyyMM";
        }

        List<Map<String, Float>> beforeFormatting = new ArrayList<>();
        for (WindTowerStatusData n : list) {
            Map<String, Float> map1 = new HashMap<>();
            //按所选高度取风速，-99视为0
            if (dataType.equals("10")) {
                // -99 counts as 0 here rather than being dropped, so it lowers the minimum and the
                // average.
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getWsInst10().floatValue() == -99 ? 0.0f : n.getWsInst10().floatValue());
            } else if (dataType.equals("30")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getWsInst30().floatValue() == -99 ? 0.0f : n.getWsInst30().floatValue());
            } else if (dataType.equals("50")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getWsInst50().floatValue() == -99 ? 0.0f : n.getWsInst50().floatValue());
            } else if (dataType.equals("70")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getWsInst70().floatValue() == -99 ? 0.0f : n.getWsInst70().floatValue());
            } else if (dataType.equals("80")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getWsInst80().floatValue() == -99 ? 0.0f : n.getWsInst80().floatValue());
            } else if (dataType.equals("90")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getWsInst90().floatValue() == -99 ? 0.0f : n.getWsInst90().floatValue());
            } else if (dataType.equals("100")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getWsInst100().floatValue() == -99 ? 0.0f : n.getWsInst100().floatValue());
            } else if (dataType.equals("110")) {
                map1.put(DateFormatUtils.format(n.getTime(), date), n.getWsInst110().floatValue() == -99 ? 0.0f : n.getWsInst110().floatValue());
            }
            beforeFormatting.add(map1);
        }

        // Flattens the one-entry maps and groups the speeds by period key, keeping record order
        // inside each group.
        afterFormatting = beforeFormatting.stream()
                .flatMap(m -> m.entrySet().stream())
                .collect(Collectors.groupingBy(Map.Entry::getKey,
                        Collectors.mapping(Map.Entry::getValue, Collectors.toList())));

        List<Map<String, Object>> dataList = new ArrayList<>();

        Map<String, List<Float>> resultMap = new LinkedHashMap<>();
        // Keys are fixed-width digits with the year first, so string order is chronological; the
        // LinkedHashMap keeps that order.
        afterFormatting.entrySet()
                .stream()
                .sorted(Map.Entry.<String, List<Float>>comparingByKey())
                .forEachOrdered(e -> resultMap.put(e.getKey(), e.getValue()));

        for (String key : resultMap.keySet()) {
            // Every group holds at least one value because a key exists only when some entry
            // carried it, so max and min always have input.
            List<Float> n = resultMap.get(key);

            //最大值
            Float maxValue = Collections.max(n);
            //最小值
            Float minValue = Collections.min(n);

            //平均值
            Float init = 0f;
            BigDecimal sum = new BigDecimal(init);
            for (int i = 0; i < n.size(); i++) {
                // new BigDecimal(float) keeps the float's exact binary value, so the sum carries
                // no rounding; only the division rounds, to four places half-up. Example: 2.0, 4.0
                // and a -99 read as 0 give max 4.0, min 0.0, average 2.0000.
                BigDecimal value = new BigDecimal(n.get(i));
                sum = sum.add(value);
            }
            BigDecimal size = new BigDecimal(n.size());
            BigDecimal avgValue = sum.divide(size, 4, BigDecimal.ROUND_HALF_UP);

            Map<String, Object> map2 = new HashMap<>();
            map2.put("time", key);
            map2.put("maxValue", maxValue);
            map2.put("avgValue", avgValue);
            map2.put("minValue", minValue);
            dataList.add(map2);
        }

        return dataList;

    }

    /**
     * 根据实时功率的高峰值，得到当时的高峰值功率,高峰值风速
     * 按日或者按月分组计算实时功率高峰值
     */
    public List<Map> queryRealPowerWsStatistic(Long startTime, Long endTime, String type, Integer no) {
        // Station power rows are read for the whole range with no equipment filter; only the later
        // wind lookup uses no. type "day" groups by day, and any other value, null included,
        // groups by month.
        List<Map> returnList = new ArrayList<>();
        List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime),new Date(endTime));

        String dateFormatVar = "";
        if ("day".equals(type)) {
            dateFormatVar = "yyyyMMdd";
        } else {
            dateFormatVar = "yyyyMM";
        }

        List<Map<String, PowerStationStatusData>> beforeFormatting = new ArrayList<>();
        for (PowerStationStatusData realPower : powerStationStatusDataList) {
            Map<String, PowerStationStatusData> map1 = new HashMap<>();
            map1.put(DateFormatUtils.format(realPower.getTime(), dateFormatVar), realPower);
            beforeFormatting.add(map1);
        }
        //先按照日或月分割数据
        Map<String, List<PowerStationStatusData>> afterFormatting = beforeFormatting.stream()
                .flatMap(m -> m.entrySet().stream())
                .collect(Collectors.groupingBy(Map.Entry::getKey,
                        Collectors.mapping(Map.Entry::getValue, Collectors.toList())));

        Map<String, List<PowerStationStatusData>> result = new LinkedHashMap<>();
        // Sorts the groups by key, which for these fixed-width patterns is chronological order.
        afterFormatting.entrySet()
                .stream()
                .sorted(Map.Entry.<String, List<PowerStationStatusData>>comparingByKey())
                .forEachOrdered(e -> result.put(e.getKey(), e.getValue()));

        for (Map.Entry<String, List<PowerStationStatusData>> entry : result.entrySet()) {
            Map returnMap = new HashMap();
            returnMap.put("time", entry.getKey());
            List<PowerStationStatusData> tempRealPowerList = entry.getValue();
            // Each group is non-empty, so get() always finds a peak; the comparator reads
            // getRealValue and needs it non-null.
            PowerStationStatusData maxRealPowerObj = tempRealPowerList.stream().max(Comparator.comparing(PowerStationStatusData::getRealValue)).get();
            returnMap.put("realPowerTime", DateFormatUtils.format(maxRealPowerObj.getTime(), "yyyy-MM-dd HH:mm:ss"));
            returnMap.put("realPowerMax", maxRealPowerObj.getRealValue());

            // Passing the same instant as both bounds asks for tower records stamped exactly at
            // the peak power time.
            List<WindTowerStatusData>  windTowerStatusDatas = windTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(no,
                    maxRealPowerObj.getTime(), maxRealPowerObj.getTime());
            // With no tower record at that instant the 70 speed is reported as an empty string;
            // otherwise the raw stored value, -99 included, is returned.
            if (windTowerStatusDatas.size() > 0) {
                WindTowerStatusData anemometerTowerRmData = windTowerStatusDatas.get(0);
                returnMap.put("wsSs70Val", anemometerTowerRmData.getWsInst70());
            } else {
                returnMap.put("wsSs70Val", "");
            }
            returnList.add(returnMap);
        }
        return returnList;
    }
}
