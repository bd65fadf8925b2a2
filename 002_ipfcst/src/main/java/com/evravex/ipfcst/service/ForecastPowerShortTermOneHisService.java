/*
 * Turns stored historical short-term forecast records into time series of their ableValue, exports
 * one day as a CSV download, and pages raw records by generation date. The three series methods
 * each load records, sort them by forecast time and walk a grid of millisecond timestamps. For
 * each grid point they take the first record whose forecast time equals it exactly, or null if
 * none does. Each returns a map of two index-aligned lists, "times" (formatted strings) and
 * "datas" (values). The export calls findByGenDateBetween for a 24-hour window and writes those
 * two lists as CSV rows.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermOneHis;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermOneHisRepository;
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
public class ForecastPowerShortTermOneHisService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(ForecastPowerShortTermOneHisService.class);

    private final ForecastPowerShortTermOneHisRepository forecastPowerShortTermOneHisRepository;


    @Autowired
    public ForecastPowerShortTermOneHisService(ForecastPowerShortTermHisRepository forecastPowerShortTermHisRepository,
                                               ForecastPowerShortTermOneHisRepository forecastPowerShortTermOneHisRepository) {
        this.forecastPowerShortTermOneHisRepository = forecastPowerShortTermOneHisRepository;
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTime(Long startTime, Long endTime, Integer ago) {
        Map<String, Object> map = new HashMap<>();
        List<ForecastPowerShortTermOneHis> list = forecastPowerShortTermOneHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, ago);
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
        // 15 minutes in milliseconds, 900000; the grid is fixed at this step.
        long timeStep = 15 * 60 * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        // align the start to the next step boundary
        if (startTime % timeStep != 0) {
            // Example: startTime 1000000 gives 1000000 % 900000 = 100000, so start becomes 1000000
            // - 100000 + 900000 = 1800000. Boundaries are multiples of the step since the epoch,
            // which is UTC, not local midnight.
            startTime = startTime - startTime % timeStep + timeStep;
        }
        // With no records both lists stay empty. The ForDB variant instead fills every slot with
        // null.
        if (list != null && list.size() > 0) {
            // endTime is exclusive, so a record exactly at endTime is never placed even if the
            // query returned it.
            for (long i = startTime; i < endTime; ) {
                long finalI = i;
                // Each slot rescans the whole list, so the cost grows as slots times records. Only
                // exact millisecond matches count.
                List<ForecastPowerShortTermOneHis> filterList = list.stream().filter(t -> t.getForecastTime().longValue() == finalI).collect(Collectors.toList());
                if (filterList != null && filterList.size() > 0) {
                    datas.add(filterList.get(0).getAbleValue().floatValue());
                } else {
                    // A null keeps datas the same length as times, so index i in both lists refers
                    // to the same slot.
                    datas.add(null);
                }
                // SimpleDateFormat uses the JVM's default time zone, so labels are local time
                // while alignment is in epoch terms.
                times.add(sdf.format(new Date(finalI)));
                i += timeStep;
            }
        }

        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * time is taken as the start of the day to export. Rows come from records whose generation
     * date falls in that day, stepped at 15 minutes from the earliest forecast time found.
     */
    public void exportForForecastPowerShortTerm(Long time, HttpServletResponse response) throws Exception {
        BufferedOutputStream bos = null;
        // 1000*60*60*24 - 1 = 86399999 ms, so the window ends one millisecond before the next day
        // starts.
        Map<String, Object> map = findByGenDateBetween(time, time + 1000 * 60 * 60 * 24 - 1, 15 * 60 * 1000l);
        try {
            StringBuilder templateContent = new StringBuilder();
            //设置编码(不设置会出现乱码)
            response.setCharacterEncoding("UTF-8");
            // 设置csv文件的头
            String header = "\"预测时间\",\"预测功率\"\r\n";
            List<String> times = (List<String>) map.get("times");
            List<Float> datas = (List<Float>) map.get("datas");
            templateContent.append(header);
            // 写文件数据
            for (int i = 0; i < times.size(); i++) {
                StringBuilder content = new StringBuilder();
                content.append(times.get(i) + ",");
                // A missing value leaves an empty cell. Every row ends with a trailing comma, e.g.
                // "<time>,12.5," followed by CRLF.
                if (datas.get(i) == null) {
                    content.append(",");
                } else {
                    content.append(datas.get(i) + ",");
                }
                content.append("\r\n");
                templateContent.append(content.toString());
            }
            // 设置响应头
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String s = format.format(new Date(time));

            response.setContentType("application/x-msdownload;charset=UTF-8");
            // The file name is URL-encoded so its non-ASCII characters fit in the header. The date
            // part uses the default time zone.
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode("短期上报日数据_" + s + ".csv", "UTF-8"));
            byte[] templateContentBytes = templateContent.toString().getBytes("UTF-8");

            //导出
            bos = new BufferedOutputStream(response.getOutputStream());
            // A UTF-8 byte order mark is written first so spreadsheet programs read the non-ASCII
            // header correctly.
            bos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            bos.write(templateContentBytes);
            response.flushBuffer();
            templateContent = null;
        } catch (Exception e) {
            log.error("系统错误：" + e.getMessage(), e);
            // Any failure, including I/O on the response, is logged and rethrown unchecked.
            throw new RuntimeException(e);
        } finally {
            // bos is null only if the failure happened before the response stream was opened. A
            // close failure is logged, not thrown.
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
     * Same slot filling as the fixed 15-minute method, but the step is chosen by the caller. A
     * slot is emitted for every step even when nothing was found.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTimeForDB(Long startTime, Long endTime, Integer ago, Long timeStep) {
        Map<String, Object> map = new HashMap<>();
        List<ForecastPowerShortTermOneHis> list = forecastPowerShortTermOneHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime, endTime, ago);
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        // timeStep must be non-zero, or the % throws ArithmeticException.
        if (startTime % timeStep != 0) {
            startTime = startTime - startTime % timeStep + timeStep;
        }
        for (long i = startTime; i < endTime; ) {
            // With no records every slot gets null, so times and datas always have one entry per
            // step from the aligned start up to endTime.
            if (list != null && list.size() > 0) {
                long finalI = i;
                List<ForecastPowerShortTermOneHis> filterList = list.stream().filter(t -> t.getForecastTime().longValue() == finalI).collect(Collectors.toList());
                if (filterList != null && filterList.size() > 0) {
                    datas.add(filterList.get(0).getAbleValue().floatValue());
                } else {
                    datas.add(null);
                }
            } else {
                datas.add(null);
            }

            times.add(sdf.format(new Date(i)));
            i += timeStep;
        }

        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * Records are selected by generation date, but the grid runs over their forecast times, from
     * the earliest to the latest inclusive. It starts at the earliest record rather than an
     * aligned boundary.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByGenDateBetween(Long startTime, Long endTime, Long timeStep) {
        Map<String, Object> map = new HashMap<>();
        List<ForecastPowerShortTermOneHis> list = forecastPowerShortTermOneHisRepository.findByGenDateBetween(new Date(startTime), new Date(endTime));
        list.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<String> times = new ArrayList<>();
        List<Float> datas = new ArrayList<>();
        if (list.size() > 0) {
            // Example: forecast times 0 and 2700000 with step 900000 give four slots: 0, 900000,
            // 1800000 and 2700000. The two middle slots are null unless records sit exactly there.
            for (Long i = list.get(0).getForecastTime(); i <= list.get(list.size() - 1).getForecastTime(); ) {
                if (list != null && list.size() > 0) {
                    long finalI = i;
                    List<ForecastPowerShortTermOneHis> filterList = list.stream().filter(t -> t.getForecastTime().longValue() == finalI).collect(Collectors.toList());
                    if (filterList != null && filterList.size() > 0) {
                        datas.add(filterList.get(0).getAbleValue().floatValue());
                    } else {
                        datas.add(null);
                    }
                } else {
                    datas.add(null);
                }

                times.add(sdf.format(new Date(i)));
                i += timeStep;
            }
        }

        map.put("times", times);
        map.put("datas", datas);
        return map;
    }

    /**
     * Page numbers are 1-based. Any sortOrder containing "asc" sorts ascending by forecast time;
     * anything else, null included, sorts descending. The filter is on generation
     * date, and "count" is the total across all pages.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String, Object> findByTimeBetweenAndNoForPaging(Long startTime, Long endTime, Integer page, Integer size, String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        Sort sort = Sort.by(Sort.Direction.DESC, "forecastTime");
        if (sortOrder != null && sortOrder.contains("asc")) {
            sort = Sort.by(Sort.Direction.ASC, "forecastTime");
        }
        Specification<ForecastPowerShortTermOneHis> specification = specificationFindByTime(new Date(startTime), new Date(endTime));
        // The 1-based page becomes Spring's 0-based index. PageRequest.of throws
        // IllegalArgumentException for page below 1 or size below 1.
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<ForecastPowerShortTermOneHis> forecastPowerShortTerms = forecastPowerShortTermOneHisRepository.findAll(specification, pageable);
        List<ForecastPowerShortTermOneHis> data = forecastPowerShortTerms.getContent();
        map.put("content", data);
        map.put("count", forecastPowerShortTerms.getTotalElements());

        return map;
    }

    /**
     * Builds a filter on genDate with the start inclusive and the end exclusive. A null bound adds
     * no condition, and with both null, cb.and of no predicates matches every row.
     */
    Specification<ForecastPowerShortTermOneHis> specificationFindByTime(Date startTime, Date endTime) {
        // The intersection cast makes the lambda serializable as well as a Specification.
        return (Specification<ForecastPowerShortTermOneHis> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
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
