/*
 * Turns power-station status rows for a time range into map-shaped payloads for charts, paged
 * tables, comparison curves and curtailment-rate lists. Each public query reads rows through the
 * status repository, and the chart methods line them up on a fixed time grid, filling empty slots
 * so every series has one entry per timestamp. The stored sentinel -99 is turned into null before
 * values leave the service. Several outputs depend on system parameters (DISPLAY_KY_LL,
 * DISPLAY_JT, DISPLAY_SZ, abnormal_show, power_chart_line, power_table_column), which switch extra
 * series and flags on. Each method formats timestamps with its own SimpleDateFormat, so no
 * formatter is shared between calls.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.SysParameter;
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
 * Extends BaseService, whose getElectricField and getSysParameter are used for the station
 * capacity and the two column-layout parameters.
 */
@Service
public class PowerStationStatusDataService extends BaseService {

    /**
     * Both repositories are injected once through the constructor and only read by this service.
     */
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final SysParameterRepository sysParameterRepository;

    @Autowired
    public PowerStationStatusDataService(PowerStationStatusDataRepository powerStationStatusDataRepository, SysParameterRepository sysParameterRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.sysParameterRepository = sysParameterRepository;
    }

    /**
     * Builds the main chart payload on a 5-minute grid: times, realValueDatas, display flags, and
     * optional extra series. All series lists are index-aligned with "times". Declares Exception
     * because the configured chart lines are read through reflection.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetween(Date startTime, Date endTime) throws Exception {

        Map<String, Object> map = new HashMap<>();
        // 先查询出场站信息，再封装成map传递给前台，用于前台判断哪个页面展示
        ElectricField electricField = super.getElectricField();
        // "cap" is always present in the result and is read from the station record, not from the
        // status rows.
        map.put("cap", electricField.getCapacity());

        List<PowerStationStatusData> list = new ArrayList<>();
        List<PowerStationStatusData> checkList = new ArrayList<>();
        // Rows are fetched once and then matched in memory for each grid slot, so the database is
        // queried a single time per call.
        list = powerStationStatusDataRepository.findByTimeBetween(startTime, endTime);

        long startTimeLong = startTime.getTime();
        long endTimeLong = endTime.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // TODO:开始结束时间必须是5分钟的倍数,目前是5分钟的时间段
        long timeStep = 5 * 60 * 1000;
        // Rounds the start up, not down, to the next 5-minute boundary counted from the Unix
        // epoch. For example, a start of 10:02:00 becomes 10:05:00, while 10:05:00 is left
        // unchanged.
        if (startTimeLong % timeStep != 0) {
            startTimeLong = (startTimeLong - (startTimeLong % timeStep)) + timeStep;// 不是整的就取整
        }

        List<Float> realValueDatas = new ArrayList<>();
        // 以下变量目前只有在光伏电站
        List<Float> ableValueDatas = new ArrayList<>();
        List<Float> theoryValueDatas = new ArrayList<>();
        List<Float> referencePowerByMeasuringDatas = new ArrayList<>();
        List<Float> referencePowerBySampleDatas = new ArrayList<>();
        // 以下变量目前只有在风电场站弃风电量计算中用到
        List<Float> referencePowerByHubSpeedDatas = new ArrayList<>();
        List<Float> ablePowerByMeasuringDatas = new ArrayList<>();
        List<Float> ablePowerBySampleDatas = new ArrayList<>();
        List<Float> ablePowerByHubSpeedDatas = new ArrayList<>();

        List<String> times = new ArrayList<>();

        List<PowerStationStatusData> p;
        // The end bound is exclusive: for 10:05 to 10:20 the grid is 10:05, 10:10 and 10:15, which
        // gives three slots.
        for (long i = startTimeLong; i < endTimeLong; i = i + timeStep) {
            long finalI = i;
            // 在数据库中拿出的数据可能中间有缺失的时间，需重新整合满足开始到结束时间段中是5分钟的连贯性
            p = list.stream().filter(t -> t.getTime().getTime() == finalI).collect(Collectors.toList());
            if (p != null && p.size() > 0) {
                checkList.add(p.get(0));
            } else {
                // An empty entity keeps checkList the same length as times, so every series built
                // from checkList stays aligned with the time axis.
                checkList.add(new PowerStationStatusData());
            }
            String timeFormat = sdf.format(new Date(i));
            times.add(timeFormat);
        }
        List<BigDecimal> realValues = checkList.stream().map(PowerStationStatusData::getRealValue).collect(Collectors.toList());

        // TODO:可能需要根据前台需求进一步处理,目前是-99不去表示null
        BigDecimal nullValue = new BigDecimal(-99);
        // A real value equal to -99 becomes null in the output, and any other value is converted
        // to float.
        for (BigDecimal b : realValues) {
            if (b.compareTo(nullValue) == 0) {
                realValueDatas.add(null);
            } else {
                realValueDatas.add(b.floatValue());
            }
        }

        // 是否配置了多线折线图
        String powerChartLine = super.getSysParameter("power_chart_line", "disable");
        // The chart-line flag is the string "true" or "false", not a boolean. It is "true"
        // whenever the parameter holds anything other than "disable".
        String hasChartLine = Boolean.FALSE.toString();
        if (!powerChartLine.equals("disable")) {
            hasChartLine = Boolean.TRUE.toString();
        }

        String displayKyLl = "0";
        // 兼容为光伏电站的弃光电量
        SysParameter kyLlParameter = sysParameterRepository.findBySysKeyEquals("DISPLAY_KY_LL");
        // A missing DISPLAY_KY_LL row and any value other than "1" both leave displayKyLl as "0",
        // and no extra series are added.
        if (kyLlParameter != null) {
            if (kyLlParameter.getSysValue().equals("1")) {
                displayKyLl = "1";
                // The four lists here and the two below are all built from the same padded
                // checkList, so each has one entry per time slot.
                List<BigDecimal> ableValue = checkList.stream().map(PowerStationStatusData::getAbleValue).collect(Collectors.toList());
                List<BigDecimal> theoryValue = checkList.stream().map(PowerStationStatusData::getTheoryValue).collect(Collectors.toList());
                List<BigDecimal> referencePowerByMeasuring = checkList.stream().map(PowerStationStatusData::getReferencePowerByMeasuring).collect(Collectors.toList());
                List<BigDecimal> referencePowerBySample = checkList.stream().map(PowerStationStatusData::getReferencePowerBySample).collect(Collectors.toList());

                for (BigDecimal b : ableValue) {
                    if (b.compareTo(nullValue) == 0) {
                        ableValueDatas.add(null);
                    } else {
                        ableValueDatas.add(b.floatValue());
                    }
                }
                for (BigDecimal b : theoryValue) {
                    if (b.compareTo(nullValue) == 0) {
                        theoryValueDatas.add(null);
                    } else {
                        theoryValueDatas.add(b.floatValue());
                    }
                }
                for (BigDecimal b : referencePowerByMeasuring) {
                    if (b.compareTo(nullValue) == 0) {
                        referencePowerByMeasuringDatas.add(null);
                    } else {
                        referencePowerByMeasuringDatas.add(b.floatValue());
                    }
                }
                for (BigDecimal b : referencePowerBySample) {
                    if (b.compareTo(nullValue) == 0) {
                        referencePowerBySampleDatas.add(null);
                    } else {
                        referencePowerBySampleDatas.add(b.floatValue());
                    }
                }

                List<BigDecimal> ablePowerByMeasuring = checkList.stream().map(PowerStationStatusData::getAblePowerByMeasuring).collect(Collectors.toList());
                List<BigDecimal> ablePowerBySample = checkList.stream().map(PowerStationStatusData::getAblePowerBySample).collect(Collectors.toList());

                // Unlike the loops above, these two also map a null value to null.
                for (BigDecimal b : ablePowerByMeasuring) {
                    if (b != null && b.compareTo(nullValue) != 0) {
                        ablePowerByMeasuringDatas.add(b.floatValue());
                    } else {
                        ablePowerByMeasuringDatas.add(null);
                    }
                }
                for (BigDecimal b : ablePowerBySample) {
                    if (b != null && b.compareTo(nullValue) != 0) {
                        ablePowerBySampleDatas.add(b.floatValue());
                    } else {
                        ablePowerBySampleDatas.add(null);
                    }
                }

                // These keys are added only when DISPLAY_KY_LL is "1". The DISPLAY_JT block below
                // may put the same keys again, replacing them.
                map.put("ablePowerByMeasuringDatas", ablePowerByMeasuringDatas);
                map.put("ablePowerBySampleDatas", ablePowerBySampleDatas);
                map.put("ableValueDatas", ableValueDatas);
                map.put("theoryValueDatas", theoryValueDatas);
                map.put("referencePowerByMeasuringDatas", referencePowerByMeasuringDatas);
                map.put("referencePowerBySampleDatas", referencePowerBySampleDatas);
            }
        }

        //多线折线图 list 格式
        if (hasChartLine.equals(Boolean.TRUE.toString())) {
            // The parameter is expected as comma-separated "title==field" pairs. An entry without
            // "==" has no split[1], so reading it throws.
            String[] column = powerChartLine.split(",");
            List<TableColumn> tableColumns = new ArrayList<>();
            for (String c : column) {
                String[] split = c.split("=="); //0为title,1为field字段
                TableColumn tableColumn = new TableColumn();
                tableColumn.setTitle(split[0]);
                tableColumn.setField(split[1]);
                char[] chars = split[1].toCharArray();
                // Subtracting 32 uppercases a lowercase ASCII first letter, so the field
                // "realValue" leads to the getter name "getRealValue".
                chars[0] -= 32;
                String s = new String(chars);
                // The field must name a public no-argument getter on PowerStationStatusData, or
                // getMethod throws. The getter must also return BigDecimal, because of the cast
                // below.
                Method method = PowerStationStatusData.class.getMethod("get" + s);
                List<Float> bigDecimals = new ArrayList<>();
                for (PowerStationStatusData powerStationStatusData : checkList) {
                    BigDecimal value = (BigDecimal) method.invoke(powerStationStatusData);
                    if (value == null || value.compareTo(nullValue) == 0) {
                        bigDecimals.add(null);
                    } else {
                        bigDecimals.add(value.floatValue());
                    }
                }
                // Each configured field becomes its own key in the result, holding one value per
                // time slot. The list of titles and fields is returned separately under
                // "powerChartLine".
                map.put(split[1], bigDecimals);
                tableColumns.add(tableColumn);
            }
            map.put("powerChartLine", tableColumns);
        }

        String displaySz = "0";
        // 兼容为升压站
        SysParameter szParameter = sysParameterRepository.findBySysKeyEquals("DISPLAY_SZ");
        // displaySz is only a flag for the front end and adds no data.
        if (szParameter != null) {
            if (szParameter.getSysValue().equals("1")) {
                displaySz = "1";
            }
        }

        // 是否异常累加
        String abnormalShow = "0";
        // abnormalShow likewise adds only a "0"/"1" flag.
        SysParameter abnormalShowParameter = sysParameterRepository.findBySysKeyEquals("abnormal_show");
        if (abnormalShowParameter != null) {
            if (abnormalShowParameter.getSysValue().equals("1")) {
                abnormalShow = "1";
            }
        }

        String displayJt = "0";
        // 兼容为风力电站的弃风电量
        SysParameter jtParameter = sysParameterRepository.findBySysKeyEquals("DISPLAY_JT");
        // When DISPLAY_JT is "1", the four shared series are rebuilt and the two hub-speed series
        // are added.
        if (jtParameter != null) {
            if (jtParameter.getSysValue().equals("1")) {
                displayJt = "1";
                List<BigDecimal> ableValue = checkList.stream().map(PowerStationStatusData::getAbleValue).collect(Collectors.toList());
                List<BigDecimal> theoryValue = checkList.stream().map(PowerStationStatusData::getTheoryValue).collect(Collectors.toList());
                List<BigDecimal> referencePowerByMeasuring = checkList.stream().map(PowerStationStatusData::getReferencePowerByMeasuring).collect(Collectors.toList());
                List<BigDecimal> referencePowerBySample = checkList.stream().map(PowerStationStatusData::getReferencePowerBySample).collect(Collectors.toList());

                List<BigDecimal> referencePowerByHubSpeed = checkList.stream().map(PowerStationStatusData::getReferencePowerByHubSpeed).collect(Collectors.toList());
                List<BigDecimal> ablePowerByHugSpeed = checkList.stream().map(PowerStationStatusData::getAblePowerByHubSpeed).collect(Collectors.toList());
                // Clearing is needed because the DISPLAY_KY_LL block may already have filled these
                // lists. Without it, both flags on would give lists twice as long as times.
                ableValueDatas.clear();
                theoryValueDatas.clear();
                referencePowerByMeasuringDatas.clear();
                referencePowerBySampleDatas.clear();

                for (BigDecimal b : referencePowerByHubSpeed) {
                    if (b.compareTo(nullValue) == 0) {
                        referencePowerByHubSpeedDatas.add(null);
                    } else {
                        referencePowerByHubSpeedDatas.add(b.floatValue());
                    }
                }
                for (BigDecimal b : ablePowerByHugSpeed) {
                    if (b != null && b.compareTo(nullValue) != 0) {
                        ablePowerByHubSpeedDatas.add(b.floatValue());
                    } else {
                        ablePowerByHubSpeedDatas.add(null);
                    }
                }
                for (BigDecimal b : ableValue) {
                    if (b.compareTo(nullValue) == 0) {
                        ableValueDatas.add(null);
                    } else {
                        ableValueDatas.add(b.floatValue());
                    }
                }
                for (BigDecimal b : theoryValue) {
                    if (b.compareTo(nullValue) == 0) {
                        theoryValueDatas.add(null);
                    } else {
                        theoryValueDatas.add(b.floatValue());
                    }
                }
                for (BigDecimal b : referencePowerByMeasuring) {
                    if (b.compareTo(nullValue) == 0) {
                        referencePowerByMeasuringDatas.add(null);
                    } else {
                        referencePowerByMeasuringDatas.add(b.floatValue());
                    }
                }
                for (BigDecimal b : referencePowerBySample) {
                    if (b.compareTo(nullValue) == 0) {
                        referencePowerBySampleDatas.add(null);
                    } else {
                        referencePowerBySampleDatas.add(b.floatValue());
                    }
                }

                // ablePowerByMeasuringDatas and ablePowerBySampleDatas are not cleared or refilled
                // in this block. They hold the DISPLAY_KY_LL results, or stay empty if that flag
                // is off.
                map.put("ablePowerByHubSpeedDatas", ablePowerByHubSpeedDatas);
                map.put("referencePowerByHubSpeedDatas", referencePowerByHubSpeedDatas);
                map.put("ablePowerByMeasuringDatas", ablePowerByMeasuringDatas);
                map.put("ablePowerBySampleDatas", ablePowerBySampleDatas);
                map.put("ableValueDatas", ableValueDatas);
                map.put("theoryValueDatas", theoryValueDatas);
                map.put("referencePowerByMeasuringDatas", referencePowerByMeasuringDatas);
                map.put("referencePowerBySampleDatas", referencePowerBySampleDatas);
            }
        }

        // 自定义table column
        String hasTableColumn = Boolean.FALSE.toString();
        // Uses the same "title==field" format as power_chart_line, but only the column definitions
        // are returned, with no data series.
        String powerTableColumn = super.getSysParameter("power_table_column", "disable");
        if (!powerTableColumn.equals("disable")) {
            hasTableColumn = Boolean.TRUE.toString();
            String[] column = powerTableColumn.split(",");
            List<TableColumn> tableColumns = new ArrayList<>();
            for (String c : column) {
                String[] split = c.split("=="); //0为title,1为field字段
                TableColumn tableColumn = new TableColumn();
                tableColumn.setTitle(split[0]);
                tableColumn.setField(split[1]);
                tableColumns.add(tableColumn);
            }
            map.put("tableColumns", tableColumns);
        }

        // These keys are always present, whatever the parameters say.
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
     * Returns one page of rows as maps under "content", plus the total row count under "count".
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenForPaging(Date startTime, Date endTime, Integer page, Integer size, String sortOrder) {

        Map<String, Object> map = new HashMap<>();
        List<Map<String, Object>> list;
        Sort sort = Sort.by(Sort.Direction.ASC, "time");
        // Any sortOrder containing "desc" sorts by time descending. Anything else, null included,
        // sorts ascending.
        if (sortOrder != null && sortOrder.contains("desc")) {
            sort = Sort.by(Sort.Direction.DESC, "time");
        }

        Specification<PowerStationStatusData> specification = Specification(startTime, endTime);
        // page is 1-based for callers and turned into the 0-based index PageRequest expects. Page
        // 1 reads rows 0 to size-1.
        Pageable pageable = PageRequest.of(page - 1, size, sort);

        Page<PowerStationStatusData> pageResult = powerStationStatusDataRepository.findAll(
                specification,
                pageable
        );

        List<PowerStationStatusData> datas = new ArrayList<>();
        // The page rows are then passed to defaultReplace, which changes -99 sentinels to null in
        // place. This is why the rate check below only needs to test for null.
        datas = pageResult.getContent();

        //替换数据
        defaultReplace(datas);

        list = new ArrayList<>();

        for (PowerStationStatusData statusData : datas) {
            Map<String, Object> map1 = new HashMap<>();
            map1.put("time", statusData.getTime());
            map1.put("ableValue", statusData.getAbleValue());
            map1.put("theoryValue", statusData.getTheoryValue());
            map1.put("realValue", statusData.getRealValue());
            map1.put("referencePowerByMeasuring", statusData.getReferencePowerByMeasuring());
            map1.put("referencePowerBySample", statusData.getReferencePowerBySample());
            map1.put("referencePowerByHubSpeed", statusData.getReferencePowerByHubSpeed());
            map1.put("openCapacity", statusData.getOpenCapacity());
            map1.put("capacity", statusData.getCapacity());
            map1.put("onSiteObstructed", statusData.getOnSiteObstructed());
            map1.put("offSiteObstructed", statusData.getOffSiteObstructed());
            map1.put("abnormalOfMeasuring", statusData.getAbnormalOfMeasuring());
            map1.put("abnormalOfSample", statusData.getAbnormalOfSample());
            map1.put("abnormalOfHubSpeed", statusData.getAbnormalOfHubSpeed());
            map1.put("ablePowerByMeasuring", statusData.getAblePowerByMeasuring());
            map1.put("ablePowerBySample", statusData.getAblePowerBySample());
            map1.put("ablePowerByHubSpeed", statusData.getAblePowerByHubSpeed());

            //TODO: 需要注意的是风力电站弃风率的获取方式：若风电场实际发电量为0，则弃风率为0
            if (statusData.getRealValue() == null || statusData.getRealValue().floatValue() == 0
                    || statusData.getAbleValue() == null) {
                // A null or zero real value, or a null able value, gives a rate of 0. Testing for
                // zero first also avoids dividing by zero.
                map1.put("abandonmentRates", 0);//弃电率
            } else {
                BigDecimal b = statusData.getAbleValue().subtract(statusData.getRealValue());
                // Rate is (able - real) / real at scale 2, where rounding mode 4 is
                // BigDecimal.ROUND_HALF_UP. For example, able 110 and real 100 give 10 / 100 =
                // 0.10.
                map1.put("abandonmentRates", b.divide(statusData.getRealValue(), 2, 4));//弃电率
            }
            list.add(map1);
        }

        map.put("content", list);
        // getTotalElements counts matching rows across all pages, not just the rows on this page.
        map.put("count", pageResult.getTotalElements());

        return map;
    }

    /**
     * 条件
     */
    Specification<PowerStationStatusData> Specification(Date startTime, Date endTime) {
        // The intersection cast makes the lambda Serializable as well as a Specification. Each
        // null bound adds no predicate, so two null dates match every row.
        return (Specification<PowerStationStatusData> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<Predicate>();
            if (startTime != null) {
                // Start is inclusive.
                predicates.add(cb.greaterThanOrEqualTo(root.get("time").as(Date.class), startTime));
            }
            if (endTime != null) {
                // End is exclusive, so a row stamped exactly at endTime falls outside the range.
                predicates.add(cb.lessThan(root.get("time").as(Date.class), endTime));
            }
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * 用于预测对比/曲线图展示
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenForContrast(Date startTime, Date endTime, Long timeStep) {

        // Builds comparison curves on a caller-chosen grid. timeStep is in milliseconds and must
        // be non-null and positive: a null fails on unboxing, and zero throws at the modulo below.
        Map<String, Object> map = new HashMap<>();

        List<PowerStationStatusData> list = new ArrayList<>();
        list = powerStationStatusDataRepository.findByTimeBetween(startTime, endTime);

        long startTimeLong = startTime.getTime();
        long endTimeLong = endTime.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Unlike the 5-minute chart, the start is rounded down here. With a 15-minute step (900000
        // ms), a start of 10:07 becomes 10:00.
        if (startTimeLong % timeStep != 0) {
            startTimeLong = startTimeLong - (startTimeLong % timeStep);// 不是整的就取整
        }

        // 这些值是用于生成曲线图的
        List<Float> realDatas = new ArrayList<>();
        List<Float> ableDatas = new ArrayList<>();
        List<Float> theoryDatas = new ArrayList<>();
        List<Float> referencePowerByMeasuringDatas = new ArrayList<>();
        List<Float> referencePowerBySampleDatas = new ArrayList<>();

        List<String> times = new ArrayList<>();

        // Every slot adds exactly one entry to times and to each of the five series, so all six
        // lists always have the same length.
        for (long i = startTimeLong; i < endTimeLong; i = i + timeStep) {
            long finalI = i;
            List<PowerStationStatusData> p = list.stream().filter(t -> t.getTime().getTime() == finalI).collect(Collectors.toList());
            if (p != null && p.size() > 0) {

                // A matched row is read field by field, and each -99 becomes null. Only the first
                // row at the exact slot timestamp is used.
                if (p.get(0).getRealValue().compareTo(new BigDecimal(-99)) == 0) {
                    realDatas.add(null);
                } else {
                    realDatas.add(p.get(0).getRealValue().floatValue());
                }

                if (p.get(0).getAbleValue().compareTo(new BigDecimal(-99)) == 0) {
                    ableDatas.add(null);
                } else {
                    ableDatas.add(p.get(0).getAbleValue().floatValue());
                }

                if (p.get(0).getTheoryValue().compareTo(new BigDecimal(-99)) == 0) {
                    theoryDatas.add(null);
                } else {
                    theoryDatas.add(p.get(0).getTheoryValue().floatValue());
                }

                if (p.get(0).getReferencePowerByMeasuring().compareTo(new BigDecimal(-99)) == 0) {
                    referencePowerByMeasuringDatas.add(null);
                } else {
                    referencePowerByMeasuringDatas.add(p.get(0).getReferencePowerByMeasuring().floatValue());
                }

                if (p.get(0).getReferencePowerBySample().compareTo(new BigDecimal(-99)) == 0) {
                    referencePowerBySampleDatas.add(null);
                } else {
                    referencePowerBySampleDatas.add(p.get(0).getReferencePowerBySample().floatValue());
                }

                String timeFormat = sdf.format(new Date(i));
                times.add(timeFormat);
            } else {
                //手动设置数据
                String timeFormat = sdf.format(new Date(i));
                // A slot with no row gets a null in every series, so the curve shows a gap there.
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
     * 将-99数据替换为null
     */
    public void defaultReplace(List<PowerStationStatusData> datas) {
        // Changes the given entities in place and returns nothing. Only these seven fields are
        // checked, and the ablePower and referencePower fields are left as they are.
        BigDecimal nullBig = new BigDecimal(-99);
        for (PowerStationStatusData p : datas) {
            // Every checked field is compared directly with compareTo, so each one is expected to
            // be non-null on entry.
            if (p.getRealValue().compareTo(nullBig) == 0) {
                p.setRealValue(null);
            }
            if (p.getAbleValue().compareTo(nullBig) == 0) {
                p.setAbleValue(null);
            }
            if (p.getTheoryValue().compareTo(nullBig) == 0) {
                p.setTheoryValue(null);
            }
            if (p.getOpenCapacity().compareTo(nullBig) == 0) {
                p.setOpenCapacity(null);
            }
            if (p.getCapacity().compareTo(nullBig) == 0) {
                p.setCapacity(null);
            }
            if (p.getOnSiteObstructed().compareTo(nullBig) == 0) {
                p.setOnSiteObstructed(null);
            }
            if (p.getOffSiteObstructed().compareTo(nullBig) == 0) {
                p.setOffSiteObstructed(null);
            }
        }
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public List<Map<String, Object>> findBalkPower(Date startTime, Date endTime) {
        // Returns one map per stored row, in repository order, with no grid filling. Each map
        // holds the time as a formatted string, both obstruction values, and a rate.
        List<Map<String, Object>> resultList = new ArrayList<>();
        List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(startTime, endTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (PowerStationStatusData powerStationStatusData : powerStationStatusDataList) {
            Map<String, Object> map = new HashMap<>();
            map.put("time", sdf.format(powerStationStatusData.getTime()));
            map.put("onSiteObstructed", powerStationStatusData.getOnSiteObstructed());
            map.put("offSiteObstructed", powerStationStatusData.getOffSiteObstructed());
            // The difference is computed before the sentinel checks, but it is only used when
            // neither value is -99 and real is not zero.
            BigDecimal b = powerStationStatusData.getAbleValue().subtract(powerStationStatusData.getRealValue());
            // Same rate as the paged view, at scale 2 with half-up rounding. A real value of 0,
            // or a -99 reading in real or able value, gives 0.
            if (powerStationStatusData.getRealValue().floatValue() == 0f || powerStationStatusData.getRealValue().compareTo(new BigDecimal(-99)) == 0
                    || powerStationStatusData.getAbleValue().compareTo(new BigDecimal(-99)) == 0) {
                map.put("abandonmentRate", 0);
            } else {
                map.put("abandonmentRate", b.divide(powerStationStatusData.getRealValue(), 2, 4));
            }
            resultList.add(map);
        }
        return resultList;
    }

    /**
     * Takes epoch milliseconds and returns the entities themselves, not maps.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public List<PowerStationStatusData> findByTimeBetween(Long startTime, Long endTime) {

        //需要特别注意的是查询出来后进行一次排序，处理不规范的数据库数据

        List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // Sorts the repository's list in place, ascending by time, so that list must be
        // modifiable. Rows with equal times keep their order, since Collections.sort is stable.
        Collections.sort(powerStationStatusDataList, Comparator.comparing(AbstractEquipmentStatusData::getTime));
        return powerStationStatusDataList;
    }

}
