/*
 * Builds chart and table payloads from per-timestamp power status rows of one station, read
 * through PowerStationStatusDataOneRepository. The chart and contrast methods lay the rows onto a
 * fixed grid of time slots. They match each row to a slot by exact millisecond timestamp and turn
 * the -99 marker into null, so the front end sees gaps. System parameters, read directly and
 * through BaseService, decide which extra series, column definitions and display flags go into the
 * returned map. The paged method filters through the Specification helper and cleans rows with
 * defaultReplace before computing per-row abandonment rates.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusDataOne;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataOneRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.service.BaseService;
import com.evravex.ipfcst.dto.TableColumn;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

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
 * Holds no state besides the two injected repositories. Every method builds its own result map and
 * its own SimpleDateFormat, so nothing is shared between calls. getElectricField and
 * getSysParameter come from BaseService.
 */
@Service
public class PowerStationStatusDataOneService extends BaseService {

    /**
     * Source of every status row read here; each public method queries it once per call.
     */
    private final PowerStationStatusDataOneRepository powerStationStatusDataOneRepository;

    /**
     * Read by key for the DISPLAY_KY_LL, DISPLAY_SZ, DISPLAY_JT and abnormal_show flags. A flag
     * counts as on only when its row exists and its value is exactly "1".
     */
    private final SysParameterRepository sysParameterRepository;

    @Autowired
    public PowerStationStatusDataOneService(
            PowerStationStatusDataRepository powerStationStatusDataRepository,
            PowerStationStatusDataOneRepository powerStationStatusDataOneRepository,
            SysParameterRepository sysParameterRepository) {
        this.powerStationStatusDataOneRepository = powerStationStatusDataOneRepository;
        this.sysParameterRepository = sysParameterRepository;
    }

    /**
     * Returns one chart payload over 5-minute slots, from startTime rounded up to a slot boundary
     * to endTime, exclusive. Every series list has one entry per slot and lines up index by index
     * with "times". Which extra series appear depends on system parameters; "cap", "times", the
     * real series and the flags are always put. Under Propagation.NOT_SUPPORTED it runs outside
     * any transaction and suspends a caller's one. Reflection and configuration errors propagate
     * as the declared Exception.
     */
    @Transactional(propagation= Propagation.NOT_SUPPORTED,readOnly = true)
    public Map<String,Object> findByTimeBetween(Date startTime, Date endTime) throws Exception {
        Map<String,Object> map = new HashMap<>();
        ElectricField electricField = super.getElectricField();
        map.put("cap", electricField.getCapacity());
        List<PowerStationStatusDataOne> list = new ArrayList<>();
        List<PowerStationStatusDataOne> checkList = new ArrayList<>();
        // Rows are fetched once and then scanned again for every slot, so the work grows with
        // slots times rows; one day is 288 slots.
        list = this.powerStationStatusDataOneRepository.findByTimeBetween(startTime, endTime);
        long startTimeLong = startTime.getTime();
        long endTimeLong = endTime.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 5-minute data interval in milliseconds
        long timeStep = 300000L;
        // Rounds up to the next multiple of 5 minutes in epoch milliseconds. A start 120000 ms
        // past a boundary becomes start - 120000 + 300000, that is 3 minutes later. An aligned
        // start is kept as it is.
        if(startTimeLong%timeStep!=0) {
            startTimeLong = startTimeLong- startTimeLong%timeStep + timeStep;
        }
        List<Float> realValueDatas = new ArrayList<>();
        List<Float> ableValueDatas = new ArrayList<>();
        List<Float> theoryValueDatas = new ArrayList<>();
        List<Float> referencePowerByMeasuringDatas = new ArrayList<>();
        List<Float> referencePowerBySampleDatas = new ArrayList<>();
        List<Float> referencePowerByHubSpeedDatas= new ArrayList<>();
        List<Float> ablePowerByMeasuringDatas= new ArrayList<>();
        List<Float> ablePowerBySampleDatas= new ArrayList<>();
        List<Float> ablePowerByHubSpeedDatas= new ArrayList<>();
        List<String> times = new ArrayList<>();
        // End is exclusive: 00:00 to 01:00 gives 12 slots, 00:00 through 00:55. A row joins a slot
        // only if its timestamp equals the slot instant to the millisecond, so rows stamped off
        // the grid are ignored.
        for(long i = startTimeLong;i<endTimeLong;i=i+300000L) {
            long finalI = i;
            List<PowerStationStatusDataOne> p =  list.stream()
                    .filter( t -> t.getTime().getTime() == finalI)
                    .collect(Collectors.toList());
            // Only the first matching row is used when several share a timestamp. An empty slot
            // gets a freshly constructed entity, so checkList and times stay the same length; its
            // values are whatever the entity defaults to.
            if(p!=null && p.size()>0) {
                checkList.add(p.get(0));
            }else {
                checkList.add(new PowerStationStatusDataOne());
            }
            String timeFormat = sdf.format(new Date(i));
            times.add(timeFormat);
        }
        List<BigDecimal> realValues = checkList.stream()
                .map(PowerStationStatusDataOne::getRealValue)
                .collect(Collectors.toList());
        // -99 marks a missing value
        BigDecimal nullValue = new BigDecimal(-99);


        // Each real value is compared with -99 directly, so this loop expects every entry in
        // checkList, placeholders included, to return a non-null real value.
        for(BigDecimal b:realValues) {
            if(b.compareTo(nullValue) == 0) {
                realValueDatas.add(null);
                continue;
            }
            realValueDatas.add(b.floatValue());
        }

        // Any value other than "disable" is read as a comma-separated list of title==field
        // entries, which are parsed further down into extra chart series.
        String powerChartLine = super.getSysParameter("power_chart_line", "disable");
        String hasChartLine = Boolean.FALSE.toString();
        if (!powerChartLine.equals("disable")) {
            hasChartLine = Boolean.TRUE.toString();
        }

        // With DISPLAY_KY_LL set to "1", adds available, theoretical, two reference-power and two
        // available-power series, each with -99 mapped to null.
        String displayKyLl = "0";
        SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("DISPLAY_KY_LL");
        if(sysParameter!=null && sysParameter.getSysValue().equals("1")) {
            displayKyLl = "1";
            List<BigDecimal> ableValue = checkList.stream()
                    .map(PowerStationStatusDataOne::getAbleValue)
                    .collect(Collectors.toList());
            List<BigDecimal> theoryValue = checkList.stream()
                    .map(PowerStationStatusDataOne::getTheoryValue)
                    .collect(Collectors.toList());
            List<BigDecimal> referencePowerByMeasuring = checkList.stream()
                    .map(PowerStationStatusDataOne::getReferencePowerByMeasuring)
                    .collect(Collectors.toList());
            List<BigDecimal> referencePowerBySample = checkList.stream()
                    .map(PowerStationStatusDataOne::getReferencePowerBySample)
                    .collect(Collectors.toList());
            for(BigDecimal b:ableValue) {
                if(b.compareTo(nullValue) == 0) {
                    ableValueDatas.add(null);
                    continue;
                }
                ableValueDatas.add(b.floatValue());
            }
            for(BigDecimal b:theoryValue) {
                if(b.compareTo(nullValue) == 0) {
                    theoryValueDatas.add(null);
                    continue;
                }
                theoryValueDatas.add(b.floatValue());
            }
            for(BigDecimal b:referencePowerByMeasuring) {
                if(b.compareTo(nullValue) == 0) {
                    referencePowerByMeasuringDatas.add(null);
                    continue;
                }
                referencePowerByMeasuringDatas.add(b.floatValue());
            }
            for(BigDecimal b:referencePowerBySample) {
                if(b.compareTo(nullValue) == 0) {
                    referencePowerBySampleDatas.add(null);
                    continue;
                }
                referencePowerBySampleDatas.add(b.floatValue());
            }
            List<BigDecimal> ablePowerByMeasuring = checkList.stream()
                    .map(PowerStationStatusDataOne::getAblePowerByMeasuring)
                    .collect(Collectors.toList());
            List<BigDecimal> ablePowerBySample = checkList.stream()
                    .map(PowerStationStatusDataOne::getAblePowerBySample)
                    .collect(Collectors.toList());
            // Unlike the loops above, these two also accept null values and map them to null.
            for(BigDecimal b:ablePowerByMeasuring) {
                if(b==null || b.compareTo(nullValue) == 0) {
                    ablePowerByMeasuringDatas.add(null);
                    continue;
                }
                ablePowerByMeasuringDatas.add(b.floatValue());
            }
            for(BigDecimal b:ablePowerBySample) {
                if(b==null || b.compareTo(nullValue) == 0) {
                    ablePowerBySampleDatas.add(null);
                    continue;
                }
                ablePowerBySampleDatas.add(b.floatValue());
            }
            map.put("ablePowerByMeasuringDatas", ablePowerByMeasuringDatas);
            map.put("ablePowerBySampleDatas", ablePowerBySampleDatas);
            map.put("ableValueDatas", ableValueDatas);
            map.put("theoryValueDatas", theoryValueDatas);
            map.put("referencePowerByMeasuringDatas", referencePowerByMeasuringDatas);
            map.put("referencePowerBySampleDatas", referencePowerBySampleDatas);
        }
        // For each title==field entry, reads that field from every slot entity by reflection and
        // stores the series under the field name. For example, "Real==realValue" puts the
        // realValue series under key "realValue". The column definitions go under
        // "powerChartLine".
        if (hasChartLine.equals(Boolean.TRUE.toString())){
            String[] column = powerChartLine.split(",");
            List<TableColumn> tableColumns = new ArrayList<>();
            for (String c: column){
                // Each entry must contain "==", otherwise split[1] throws
                // ArrayIndexOutOfBoundsException. No trimming is done, so spaces around commas or
                // "==" stay in the title or field.
                String[] split = c.split("==");
                TableColumn tableColumn = new TableColumn();
                tableColumn.setTitle(split[0]);
                tableColumn.setField(split[1]);
                // capitalize the field name to build the getter name
                char[] chars = split[1].toCharArray();
                // Subtracting 32 turns an ASCII lowercase letter into its uppercase form ('r' 114
                // to 'R' 82). The field must therefore start with a lowercase ASCII letter for the
                // getter lookup to work.
                chars[0] -=32;
                String s = new String(chars);
                // getMethod finds only public no-argument getters and throws NoSuchMethodException
                // for an unknown field. The result is cast to BigDecimal, so the getter must
                // return BigDecimal or a ClassCastException follows.
                Method method = PowerStationStatusDataOne.class.getMethod("get" + s);
                List<Float> bigDecimals = new ArrayList<>();
                for (PowerStationStatusDataOne powerStationStatusDataOne: checkList){
                    BigDecimal value = (BigDecimal) method.invoke(powerStationStatusDataOne);
                    if (value == null || value.compareTo(nullValue) == 0){
                        bigDecimals.add(null);
                        continue;
                    }
                    bigDecimals.add(value.floatValue());
                }
                map.put(split[1], bigDecimals);
                tableColumns.add(tableColumn);
            }
            map.put("powerChartLine", tableColumns);
        }

        // DISPLAY_SZ and abnormal_show only set flags in the result; no series depend on them
        // here.
        String displaySz = "0";
        SysParameter szParameter = sysParameterRepository.findBySysKeyEquals("DISPLAY_SZ");
        if(szParameter!=null && szParameter.getSysValue().equals("1")) {
            displaySz = "1";
        }

        String abnormalShow = "0";
        SysParameter abnormal_show = sysParameterRepository.findBySysKeyEquals("abnormal_show");
        if(abnormal_show!=null && abnormal_show.getSysValue().equals("1")) {
            abnormalShow = "1";
        }

        // With DISPLAY_JT set to "1", rebuilds the available, theoretical and reference series and
        // adds the two hub-speed series.
        String displayJt = "0";
        SysParameter jtParameter = sysParameterRepository.findBySysKeyEquals("DISPLAY_JT");
        if(jtParameter!=null && jtParameter.getSysValue().equals("1")) {
            displayJt = "1";
            List<BigDecimal> ableValue = checkList.stream()
                    .map(PowerStationStatusDataOne::getAbleValue)
                    .collect(Collectors.toList());
            List<BigDecimal> theoryValue = checkList.stream()
                    .map(PowerStationStatusDataOne::getTheoryValue)
                    .collect(Collectors.toList());
            List<BigDecimal> referencePowerByMeasuring = checkList.stream()
                    .map(PowerStationStatusDataOne::getReferencePowerByMeasuring)
                    .collect(Collectors.toList());
            List<BigDecimal> referencePowerBySample = checkList.stream()
                    .map(PowerStationStatusDataOne::getReferencePowerBySample)
                    .collect(Collectors.toList());
            List<BigDecimal> referencePowerByHubSpeed = checkList.stream()
                    .map(PowerStationStatusDataOne::getReferencePowerByHubSpeed)
                    .collect(Collectors.toList());
            List<BigDecimal> ablePowerByHugSpeed = checkList.stream()
                    .map(PowerStationStatusDataOne::getAblePowerByHubSpeed)
                    .collect(Collectors.toList());
            // Clearing first keeps these lists at one entry per slot when DISPLAY_KY_LL already
            // filled them; without it they would hold each value twice.
            ableValueDatas.clear();
            theoryValueDatas.clear();
            referencePowerByMeasuringDatas.clear();
            referencePowerBySampleDatas.clear();
            for(BigDecimal b:referencePowerByHubSpeed) {
                if(b.compareTo(nullValue) == 0) {
                    referencePowerByHubSpeedDatas.add(null);
                    continue;
                }
                referencePowerByHubSpeedDatas.add(b.floatValue());
            }
            for(BigDecimal b:ablePowerByHugSpeed) {
                if(b==null || b.compareTo(nullValue) == 0) {
                    ablePowerByHubSpeedDatas.add(null);
                    continue;
                }
                ablePowerByHubSpeedDatas.add(b.floatValue());
            }
            for(BigDecimal b:ableValue) {
                if(b.compareTo(nullValue) == 0) {
                    ableValueDatas.add(null);
                    continue;
                }
                ableValueDatas.add(b.floatValue());
            }
            for(BigDecimal b:theoryValue) {
                if(b.compareTo(nullValue) == 0) {
                    theoryValueDatas.add(null);
                    continue;
                }
                theoryValueDatas.add(b.floatValue());
            }
            for(BigDecimal b:referencePowerByMeasuring) {
                if(b.compareTo(nullValue) == 0) {
                    referencePowerByMeasuringDatas.add(null);
                    continue;
                }
                referencePowerByMeasuringDatas.add(b.floatValue());
            }
            for(BigDecimal b:referencePowerBySample) {
                if(b.compareTo(nullValue) == 0) {
                    referencePowerBySampleDatas.add(null);
                    continue;
                }
                referencePowerBySampleDatas.add(b.floatValue());
            }
            // ablePowerByMeasuringDatas and ablePowerBySampleDatas are not rebuilt in this branch.
            // They hold the KY_LL branch's values, or stay empty when that flag is off.
            map.put("ablePowerByHubSpeedDatas", ablePowerByHubSpeedDatas);
            map.put("referencePowerByHubSpeedDatas", referencePowerByHubSpeedDatas);
            map.put("ablePowerByMeasuringDatas", ablePowerByMeasuringDatas);
            map.put("ablePowerBySampleDatas", ablePowerBySampleDatas);
            map.put("ableValueDatas", ableValueDatas);
            map.put("theoryValueDatas", theoryValueDatas);
            map.put("referencePowerByMeasuringDatas", referencePowerByMeasuringDatas);
            map.put("referencePowerBySampleDatas", referencePowerBySampleDatas);
        }

        // Uses the same title==field format as power_chart_line, but only the column definitions
        // are returned; no values are read.
        String hasTableColumn = Boolean.FALSE.toString();
        String powerTableColumn = super.getSysParameter("power_table_column", "disable");
        if (!powerTableColumn.equals("disable")) {
            hasTableColumn = Boolean.TRUE.toString();
            String[] column = powerTableColumn.split(",");
            List<TableColumn> tableColumns = new ArrayList<>();
            for (String c: column){
                String[] split = c.split("==");
                TableColumn tableColumn = new TableColumn();
                tableColumn.setTitle(split[0]);
                tableColumn.setField(split[1]);
                tableColumns.add(tableColumn);
            }
            map.put("tableColumns", tableColumns);
        }

        // Flags go out as strings: "0"/"1" for the parameter switches and "true"/"false" for the
        // two configured lists.
        map.put("times", times);
        map.put("realValueDatas", realValueDatas);
        map.put("displayKyLl", displayKyLl);
        map.put("displaySz", displaySz);
        map.put("displayJt", displayJt);
        map.put("hasTableColumn", hasTableColumn);
        map.put("hasChartLine", hasChartLine);
        map.put("abnormalShow", abnormalShow);
        return map;
    }

    /**
     * Returns one page of rows as maps under "content" and the total row count under "count". page
     * is 1-based and size is the page length. Rows are filtered to startTime inclusive and endTime
     * exclusive, and either bound is skipped when null.
     */
    @Transactional(propagation=Propagation.NOT_SUPPORTED,readOnly = true)
    public Map<String,Object> findByTimeBetweenForPaging(Date startTime, Date endTime, Integer page,Integer size,String sortOrder) {
        Map<String,Object> map = new HashMap<>();

        // Sorting is descending if sortOrder contains "desc" anywhere, otherwise (null included)
        // ascending.
        Sort sort = Sort.by(Sort.Direction.ASC, "time");
        if(sortOrder != null && sortOrder.contains("desc")) {
            sort = Sort.by(Sort.Direction.DESC, "time");
        }
        Specification<PowerStationStatusDataOne> specification = Specification(startTime, endTime);
        // Converts the 1-based page to Spring's 0-based index, so page 1 is the first page. Page 0
        // or less, or size below 1, makes PageRequest.of throw IllegalArgumentException, and a
        // null page or size fails on unboxing.
        Pageable pageable = PageRequest.of(page-1,size,sort);
        Page<PowerStationStatusDataOne> powerStationStatusDataOne = this.powerStationStatusDataOneRepository.findAll(specification,pageable);

        List<PowerStationStatusDataOne> datas = new ArrayList<>();
        datas = powerStationStatusDataOne.getContent();
        // Replaces -99 with null in seven fields of the loaded rows, so those fields reach the map
        // as null. The reference, available-power and abnormal fields are copied unchanged.
        defaultReplace(datas);
        List<Map<String,Object>> list = new ArrayList<>();
        for(PowerStationStatusDataOne powerStationStatusData1:datas) {
            Map<String, Object> map1 = new HashMap<>();
            map1.put("time", powerStationStatusData1.getTime());
            map1.put("ableValue", powerStationStatusData1.getAbleValue());
            map1.put("theoryValue", powerStationStatusData1.getTheoryValue());
            map1.put("realValue", powerStationStatusData1.getRealValue());
            map1.put("referencePowerByMeasuring", powerStationStatusData1.getReferencePowerByMeasuring());
            map1.put("referencePowerBySample", powerStationStatusData1.getReferencePowerBySample());
            map1.put("referencePowerByHubSpeed", powerStationStatusData1.getReferencePowerByHubSpeed());
            map1.put("openCapacity", powerStationStatusData1.getOpenCapacity());
            map1.put("capacity", powerStationStatusData1.getCapacity());
            map1.put("onSiteObstructed", powerStationStatusData1.getOnSiteObstructed());
            map1.put("offSiteObstructed", powerStationStatusData1.getOffSiteObstructed());
            map1.put("abnormalOfMeasuring", powerStationStatusData1.getAbnormalOfMeasuring());
            map1.put("abnormalOfSample", powerStationStatusData1.getAbnormalOfSample());
            map1.put("abnormalOfHubSpeed", powerStationStatusData1.getAbnormalOfHubSpeed());
            map1.put("ablePowerByMeasuring", powerStationStatusData1.getAblePowerByMeasuring());
            map1.put("ablePowerBySample", powerStationStatusData1.getAblePowerBySample());
            map1.put("ablePowerByHubSpeed", powerStationStatusData1.getAblePowerByHubSpeed());
            // The abandonment rate is (able - real) / real to two decimals, rounded half up. It is
            // 0 when real is null or zero or able is null; after defaultReplace, a -99 in either
            // value is null and so also gives 0.
            if(powerStationStatusData1.getRealValue() == null || powerStationStatusData1.getRealValue().floatValue() == 0
                    || powerStationStatusData1.getAbleValue() == null) {
                map1.put("abandonmentRates", 0);
            }else {
                BigDecimal b = powerStationStatusData1.getAbleValue().subtract(powerStationStatusData1.getRealValue());
                // Example: able 12.5 and real 10 give 2.5 / 10 = 0.25, while able 10 and real 12
                // give -2 / 12, rounded to -0.17.
                map1.put("abandonmentRates", b.divide(powerStationStatusData1.getRealValue(),2, BigDecimal.ROUND_HALF_UP));
            }
            list.add(map1);
        }
        map.put("content", list);
        // Total across all pages matching the range, not just the size of this page.
        map.put("count", powerStationStatusDataOne.getTotalElements());
        return map;
    }

    /**
     * Builds the JPA criteria for findByTimeBetweenForPaging: time >= startTime and time <
     * endTime, adding only the bounds that are non-null.
     */
    Specification<PowerStationStatusDataOne> Specification(Date startTime,Date endTime){

        // The intersection cast makes the lambda serializable as well as a Specification.
        return (Specification<PowerStationStatusDataOne> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();

            if (startTime!=null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("time").as(Date.class), startTime));
            }
            if (endTime!=null) {
                predicates.add(cb.lessThan(root.<Date>get("time").as(Date.class), endTime));
            }

            // With both bounds null the array is empty, and cb.and of no predicates is a
            // conjunction that matches every row.
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * Returns aligned series for a caller-chosen slot width timeStep, in milliseconds. Slots run
     * from startTime rounded down to a multiple of timeStep up to endTime, exclusive. Real,
     * available, theoretical and both reference values have -99 mapped to null, and empty slots
     * get null in every series.
     */
    @Transactional(propagation= Propagation.NOT_SUPPORTED,readOnly = true)
    public Map<String,Object> findByTimeBetweenForContrast(Date startTime, Date endTime, Long timeStep) {
        Map<String,Object> map = new HashMap<>();
        List<PowerStationStatusDataOne> list = new ArrayList<>();
        list = this.powerStationStatusDataOneRepository.findByTimeBetween(startTime, endTime);
        long startTimeLong = startTime.getTime();
        long endTimeLong = endTime.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Rounds down, unlike the chart method, which rounds up. With timeStep 900000 (15
        // minutes), a start 420000 ms past a boundary moves back 7 minutes, so the first slot can
        // lie before startTime. A timeStep of 0 throws ArithmeticException here, and a null one
        // fails on unboxing.
        if(startTimeLong%timeStep!=0) {
            startTimeLong = startTimeLong- startTimeLong%timeStep;
        }
        List<Float> realDatas = new ArrayList<>();
        List<Float> ableDatas = new ArrayList<>();
        List<Float> theoryDatas = new ArrayList<>();
        List<Float> referencePowerByMeasuringDatas = new ArrayList<>();
        List<Float> referencePowerBySampleDatas = new ArrayList<>();
        List<String> times = new ArrayList<>();
        // times and every series list get exactly one entry per slot, in both branches.
        for(long i = startTimeLong;i<endTimeLong;i = i + timeStep) {
            long finalI = i;
            List<PowerStationStatusDataOne> p =  list.stream()
                    .filter( t -> t.getTime().getTime() == finalI)
                    .collect(Collectors.toList());
            if(p!=null && p.size()>0) {
                // Only the first row with the exact slot timestamp is read. Each of its five
                // values must be non-null, since compareTo is called on it directly.
                if(p.get(0).getRealValue().compareTo(new BigDecimal(-99)) == 0) {
                    realDatas.add(null);
                }else {
                    realDatas.add(p.get(0).getRealValue().floatValue());
                }

                if(p.get(0).getAbleValue().compareTo(new BigDecimal(-99)) == 0) {
                    ableDatas.add(null);
                }else {
                    ableDatas.add(p.get(0).getAbleValue().floatValue());
                }

                if(p.get(0).getTheoryValue().compareTo(new BigDecimal(-99)) == 0) {
                    theoryDatas.add(null);
                }else {
                    theoryDatas.add(p.get(0).getTheoryValue().floatValue());
                }

                if(p.get(0).getReferencePowerByMeasuring().compareTo(new BigDecimal(-99)) == 0) {
                    referencePowerByMeasuringDatas.add(null);
                }else {
                    referencePowerByMeasuringDatas.add(p.get(0).getReferencePowerByMeasuring().floatValue());
                }

                if(p.get(0).getReferencePowerBySample().compareTo(new BigDecimal(-99)) == 0) {
                    referencePowerBySampleDatas.add(null);
                }else {
                    referencePowerBySampleDatas.add(p.get(0).getReferencePowerBySample().floatValue());
                }

                String timeFormat = sdf.format(new Date(i));
                times.add(timeFormat);
            }else {
                String timeFormat = sdf.format(new Date(i));
                times.add(timeFormat);
                realDatas.add(null);
                ableDatas.add(null);
                theoryDatas.add(null);
                referencePowerByMeasuringDatas.add(null);
                referencePowerBySampleDatas.add(null);
            }
        }
        map.put("times", times);
        map.put("realDatas", realDatas);
        map.put("ableDatas", ableDatas);
        map.put("theoryDatas", theoryDatas);
        map.put("referencePowerByMeasuringDatas", referencePowerByMeasuringDatas);
        map.put("referencePowerBySampleDatas", referencePowerBySampleDatas);
        return map;
    }
    /**
     * Changes the given entities in place. It sets real, able, theory, open capacity, capacity and
     * both obstructed values to null where they equal -99. Each of those seven fields must be
     * non-null on entry, so a second call on the same rows throws once any field has been set to
     * null.
     */
    public void defaultReplace(List<PowerStationStatusDataOne> datas) {
        BigDecimal nullBig = new BigDecimal(-99);
        for(PowerStationStatusDataOne p:datas) {
            if(p.getRealValue().compareTo(nullBig) == 0) {
                p.setRealValue(null);
            }
            if(p.getAbleValue().compareTo(nullBig) == 0) {
                p.setAbleValue(null);
            }
            if(p.getTheoryValue().compareTo(nullBig) == 0) {
                p.setTheoryValue(null);
            }
            if(p.getOpenCapacity().compareTo(nullBig) == 0) {
                p.setOpenCapacity(null);
            }
            if(p.getCapacity().compareTo(nullBig) == 0) {
                p.setCapacity(null);
            }
            if(p.getOnSiteObstructed().compareTo(nullBig) == 0) {
                p.setOnSiteObstructed(null);
            }
            if(p.getOffSiteObstructed().compareTo(nullBig) == 0) {
                p.setOffSiteObstructed(null);
            }
        }
    }

    /**
     * Lists each row in the repository's order, with its formatted time, its on-site and off-site
     * obstructed values as stored, and an abandonment rate. No slot grid is built, and -99
     * obstructed values are not mapped to null.
     */
    @Transactional(propagation= Propagation.NOT_SUPPORTED,readOnly = true)
    public List<Map<String, Object>> findBalkPower(Date startTime, Date endTime) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        List<PowerStationStatusDataOne> powerStationStatusDataList = powerStationStatusDataOneRepository.findByTimeBetween(startTime, endTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (PowerStationStatusDataOne powerStationStatusData : powerStationStatusDataList) {
            Map<String, Object> map = new HashMap<>();
            map.put("time", sdf.format(powerStationStatusData.getTime()));
            map.put("onSiteObstructed", powerStationStatusData.getOnSiteObstructed());
            map.put("offSiteObstructed", powerStationStatusData.getOffSiteObstructed());
            // A -99 reading in realValue or ableValue gives a rate of 0. realValue and ableValue
            // must be non-null.
            BigDecimal b = powerStationStatusData.getAbleValue().subtract(powerStationStatusData.getRealValue());
            // Otherwise the rate is (able - real) / real to two decimals, rounded half up: able 55
            // and real 50 give 5 / 50 = 0.10. The subtraction above runs even when the rate ends
            // up 0.
            if (powerStationStatusData.getRealValue().floatValue() == 0 || powerStationStatusData.getRealValue().compareTo(new BigDecimal(-99)) == 0
                    || powerStationStatusData.getAbleValue().compareTo(new BigDecimal(-99)) == 0) {
                map.put("abandonmentRate", 0);
            } else {
                map.put("abandonmentRate", b.divide(powerStationStatusData.getRealValue(), 2, BigDecimal.ROUND_HALF_UP));
            }
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * Takes epoch milliseconds, so null bounds fail on unboxing, and returns the rows sorted by
     * ascending time.
     */
    @Transactional(propagation=Propagation.NOT_SUPPORTED,readOnly = true)
    public List<PowerStationStatusDataOne> findByTimeBetween(Long startTime, Long endTime) {
        List<PowerStationStatusDataOne> powerStationStatusDataList = this.powerStationStatusDataOneRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // Sorts the repository's list in place, so that list must be mutable. Collections.sort is
        // stable, which keeps repository order among equal timestamps.
        Collections.sort(powerStationStatusDataList, Comparator.comparing(AbstractEquipmentStatusData::getTime));
        return powerStationStatusDataList;
    }
}
