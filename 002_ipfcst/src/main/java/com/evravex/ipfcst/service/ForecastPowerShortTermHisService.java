/*
 * Queries short-term forecast power history and reshapes it into chart-ready series of formatted
 * times and nullable float values, plus a paged query and a CSV day export. The series methods
 * load rows from the repository, sort them by forecast time, then walk fixed time slots. For each
 * slot they pick the row whose forecast time equals the slot exactly and add null where none
 * matches, so times and datas always have equal length. The export builds its series through
 * findByGenDateBetween for one day, and the paged query filters on genDate through the
 * Specification helper at the end of the class.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;
import javax.servlet.http.HttpServletResponse;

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

@Service
public class ForecastPowerShortTermHisService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(ForecastPowerShortTermHisService.class);
    private final ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository;

    @Autowired
    public ForecastPowerShortTermHisService(ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository) {
        this.forecastPowerShortTermHisRepository = forecastPowerShortTermHisRepository;
    }

    /**
     * 根据时间区间及预测时间前顺序排序
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param ago       提前天数
     * @return 包含 times 和 datas 的数据
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTime(Long startTime, Long endTime, Integer ago) {
        Map<String, Object> map = new HashMap<>();
        // When several rows share a forecast time, the stable sort keeps their repository order
        // and the loop below takes the first of them.
        List<ForecastPowerShortTermHis> list = this.forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, ago);
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
        // Slots are fixed at 15 minutes in milliseconds here, unlike the DB variant, which takes
        // the step as a parameter.
        long timeStep = 1000 * 60 * 15L;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        // Rounds a start that is not on a slot boundary up to the next one, e.g. startTime 300000
        // with step 900000 becomes 900000; an aligned start is kept as is.
        if (startTime % timeStep != 0) {
            startTime = startTime - (startTime % timeStep) + timeStep;
        }
        // With no rows both lists stay empty; the DB variant instead emits a null for every slot.
        if (list != null && list.size() > 0) {
            // Slots run up to but excluding endTime: after the rounding above, start 900000 and
            // end 3600000 give slots 900000, 1800000 and 2700000.
            for (Long i = startTime; i < endTime; i += timeStep) {
                long finalI = i;
                // Each slot scans the whole list, so the cost grows with slots times rows; only
                // exact equality with the slot time counts as a match.
                List<ForecastPowerShortTermHis> filterList = list.stream().filter(t ->
                        t.getForecastTime() == finalI
                ).collect(Collectors.toList());
                if (filterList != null && filterList.size() > 0) {
                    datas.add(filterList.get(0).getAbleValue().floatValue());
                } else {
                    datas.add(null);
                }
                times.add(sdf.format(new Date(finalI)));
            }
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * 导出短期上报日数据
     *
     * @param time     当日开始时间
     * @param response 响应
     * @throws Exception
     */
    public void exportForForecastPowerShortTerm(Long time, HttpServletResponse response) throws Exception {
        BufferedOutputStream bos = null;
        // Loads one day of rows by generation date, from time through time plus one day minus 1
        // ms, with a 15-minute step; this query runs before the try, so its failures are not
        // logged or wrapped here.
        Map<String, Object> map = this.findByGenDateBetween(time, time + 1000L * 24 * 60 * 60 - 1L, 1000L * 60 * 15);
        try {
            StringBuilder templateContent = new StringBuilder();
            response.setCharacterEncoding("UTF-8");
            String header = "\"预测时间\",\"预测功率\"\r\n";
            List<String> times = (List<String>) map.get("times");
            List<Float> datas = (List<Float>) map.get("datas");
            templateContent.append(header);
            for (int i = 0; i < times.size(); i++) {
                StringBuilder content = new StringBuilder();
                content.append(times.get(i) + ",");
                // Each row ends with a comma after the value or after the empty value, so every
                // row carries a trailing empty field beyond the two-column header.
                if (datas.get(i) == null) {
                    content.append(",");
                } else {
                    content.append(datas.get(i) + ",");
                }
                content.append("\r\n");
                templateContent.append(content.toString());
            }
            // The date in the file name is the day of time formatted in the JVM's default time
            // zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String s = format.format(new Date(time));
            response.setContentType("application/x-msdownload;charset=UTF-8");
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode("短期上报日数据_" + s + ".csv", "UTF-8"));
            byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");
            bos = new BufferedOutputStream(response.getOutputStream());
            // UTF-8 BOM
            bos.write(new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf});
            bos.write(templateContentBytes);
            response.flushBuffer();
            templateContent = null;
        } catch (Exception e) {
            log.error("系统错误：" + e.getMessage(), e);
            throw new RuntimeException(e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误：" + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * 根据时间区间及预测时间前顺序排序(DB)
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param ago       提前天数
     * @param timeStep  时间步长
     * @return 包含 times 和 datas 的数据
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTimeForDB(Long startTime, Long endTime, Integer ago, Long timeStep) {
        Map<String, Object> map = new HashMap<>();
        // Same slot walk as the method above but with a caller-supplied step, and every slot gets
        // a time and a value even when no rows came back, so a chart always gets a full axis.
        List<ForecastPowerShortTermHis> list = this.forecastPowerShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, ago);
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        // Rounding up uses the given step, e.g. step 3600000 turns 5400000 into 7200000; timeStep
        // must be nonzero, as a modulo by zero throws ArithmeticException.
        if (startTime % timeStep != 0) {
            startTime = startTime - (startTime % timeStep) + timeStep;
        }
        for (Long i = startTime; i < endTime; i += timeStep) {
            if (list != null && list.size() > 0) {
                long finalI = i;
                List<ForecastPowerShortTermHis> filterList = list.stream().filter(t ->
                        t.getForecastTime() == finalI
                ).collect(Collectors.toList());
                if (filterList != null && filterList.size() > 0) {
                    datas.add(filterList.get(0).getAbleValue().floatValue());
                } else {
                    datas.add(null);
                }
            } else {
                datas.add(null);
            }
            times.add(sdf.format(new Date(i)));
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * 根据创建时间区间查询，按预测时间排序
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param timeStep  时间步长
     * @return 包含 times 和 datas 的数据
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByGenDateBetween(Long startTime, Long endTime, Long timeStep) {
        Map<String, Object> map = new HashMap<>();
        // Selects rows by generation date rather than forecast time, so the series covers whatever
        // forecast times those rows hold.
        List<ForecastPowerShortTermHis> list = this.forecastPowerShortTermHisRepository.findByGenDateBetween(new Date(startTime), new Date(endTime));
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        // No rows gives empty lists; otherwise the axis spans from the earliest to the latest
        // forecast time inclusive.
        if (list.size() > 0) {
            // Slots step from the first row's forecast time, not from startTime, so with a
            // 15-minute step, rows at 00:00 and 00:45 give four slots, the middle two null if
            // nothing else matches; a row off that grid is never matched.
            for (Long i = list.get(0).getForecastTime(); i <= list.get(list.size() - 1).getForecastTime(); i += timeStep) {
                if (list != null && list.size() > 0) {
                    long finalI = i;
                    List<ForecastPowerShortTermHis> filterList = list.stream().filter(t ->
                            t.getForecastTime() == finalI
                    ).collect(Collectors.toList());
                    if (filterList != null && filterList.size() > 0) {
                        datas.add(filterList.get(0).getAbleValue().floatValue());
                    } else {
                        datas.add(null);
                    }
                } else {
                    datas.add(null);
                }
                times.add(sdf.format(new Date(i)));
            }
        }
        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * 根据创建时间区间分页查询
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param page      页码，从 1 开始
     * @param size      每页数量
     * @param sortOrder 包含 "asc" 时按预测时间升序，否则降序
     * @return 包含 content 和 count 的数据
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndNoForPaging(Long startTime, Long endTime, Integer page, Integer size, String sortOrder) {
        Map<String, Object> map = new HashMap<>();

        // Sorts by forecastTime, descending by default. Any sortOrder containing "asc" switches to
        // ascending; a null sortOrder keeps the default.
        Sort sort = Sort.by(Sort.Direction.DESC, "forecastTime");
        if (sortOrder != null && sortOrder.contains("asc")) {
            sort = Sort.by(Sort.Direction.ASC, "forecastTime");
        }
        // genDate must be at or after startTime and strictly before endTime; both dates are built
        // from the Long arguments, so a null argument fails on unboxing before the query.
        Specification<ForecastPowerShortTermHis> specification = this.specificationFindByTime(
                new Date(startTime), new Date(endTime));
        // Callers pass 1-based pages, converted here to Spring's 0-based index; page and size must
        // both be at least 1, or PageRequest.of throws IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<ForecastPowerShortTermHis> forecastPowerShortTerms = forecastPowerShortTermHisRepository.findAll(specification, pageable);
        List<ForecastPowerShortTermHis> data = forecastPowerShortTerms.getContent();

        map.put("content", data);
        // count is the total across all pages for this filter, not the size of this page, so the
        // caller can compute the page count.
        map.put("count", forecastPowerShortTerms.getTotalElements());

        return map;
    }

    Specification<ForecastPowerShortTermHis> specificationFindByTime(Date startTime, Date endTime) {
        // The intersection cast makes the lambda Serializable as well as a Specification.
        return (Specification<ForecastPowerShortTermHis> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            // A null bound adds no predicate, and with both bounds null, cb.and of no predicates
            // matches every row.
            if (startTime != null) {
                predicates.add(cb.greaterThanOrEqualTo(root.get("genDate").as(Date.class), startTime));
            }
            if (endTime != null) {
                predicates.add(cb.lessThan(root.get("genDate").as(Date.class), endTime));
            }

            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }
}
