/*
 * Serves short-term power forecast data over GET endpoints: a plain range query, a paged query and
 * a seven-day energy summary. The first two pass their path variables to the forecast service,
 * wrap the returned map in a ResponseVO and turn any exception into a failure. The summary reads
 * the electric field record, loads a week of sent forecast data once and then slices it per day,
 * while weather (Nwp) records are queried separately for each day. Its result is a map of small
 * string-to-string maps keyed by day number.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.service.ElectricFieldService;
import com.evravex.ipfcst.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.service.NwpService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ForecastPowerShortTermController {
    private static final Logger log = LoggerFactory.getLogger(ForecastPowerShortTermController.class);

    private final ForecastPowerShortTermService forecastPowerShortTermService;

    private final ElectricFieldService electricFieldService;

    private final NwpService nwpService;

    @Autowired
    public ForecastPowerShortTermController(ForecastPowerShortTermService forecastPowerShortTermService, ElectricFieldService electricFieldService, NwpService nwpService) {
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.electricFieldService = electricFieldService;
        this.nwpService = nwpService;
    }

    @GetMapping("/forecastPowerShortTerm/{startTime}/{endTime}")
    public ResponseVO findByForecastTimeBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime) {
        Map<String, Object> map = new HashMap<>();
        try {
            map = forecastPowerShortTermService.findByForecastTimeBetween(startTime, endTime);

            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other endpoints here, the failure text is the exception's message rather
            // than its toString form.
            return ResponseVO.fail(e.getMessage());
        }
    }

    @GetMapping("/forecastPowerShortTerm/{startTime}/{endTime}/{page}/{size}")
    public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("page") Integer page, @PathVariable("size") Integer size, String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        try {
            map = forecastPowerShortTermService.findByTimeBetweenAndNoForPaging(startTime, endTime, page, size, sortOrder);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.toString());
        }
    }


    @GetMapping("/forecastPowerShortTerm/getElectricEnergyTotal/{startTimeStr}")
    public ResponseVO getElectricEnergyTotal(@PathVariable("startTimeStr") Long startTimeStr) throws BusinessException {
        Map<String, Map<String, String>> map = new HashMap<>();
        Map<String, String> mapDay = new HashMap<>();
        Map<String, String> nwpDay = new HashMap<>();
        Map<String, String> mapDate = new HashMap<>();
        Map<String, String> type = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        BigDecimal radio = new BigDecimal(0.025);
        ElectricField electricField = electricFieldService.get();
        // The week window runs from startTimeStr to startTimeStr + 604,800,000 - 900,000 ms,
        // ending at the start of the last 15-minute slot; the int product stays below the int
        // limit and the addition is done in long.
        List<ForecastPowerShortTerm> sendDataForTimeBetween = forecastPowerShortTermService.findSendDataForTimeBetween(startTimeStr, startTimeStr + 1000 * 60 * 60 * 24 * 7 - 1000 * 60 * 15);
        for (int i = 1; i <= 7; i++) {
            String key = "day" + i;
            String nwpKey = "nwpKey" + i;
            BigDecimal sumValue = new BigDecimal(0);
            BigDecimal sumNwp = new BigDecimal(0);
            Date date = new Date(startTimeStr + 1000 * 60 * 60 * 24 * (i - 1));
            String dateStr = sdf.format(date);
            mapDate.put("date" + i, dateStr);
            // Day i covers start + 86,400,000*(i-1) through start + 86,400,000*i - 900,000; for i
            // = 1 that is start to start + 85,500,000 ms. The week list fetched above is passed in
            // with these day bounds.
            String[] datas = forecastPowerShortTermService.findSendData(startTimeStr + 1000 * 60 * 60 * 24 * (i - 1), startTimeStr + 1000 * 60 * 60 * 24 * i - 1000 * 60 * 15, sendDataForTimeBetween);
            List<Nwp> nwpList = nwpService.findByTimeBetween(startTimeStr + 1000 * 60 * 60 * 24 * (i - 1), startTimeStr + 1000 * 60 * 60 * 24 * i - 1000 * 60 * 15);
            if (datas.length > 0) {
                for (String s : datas) {
                    if (s != null) {
                        // Null entries are skipped; each value is multiplied by 0.025 and rounded
                        // half-up to 3 decimals before summing, so "10" adds 0.250. A non-numeric
                        // string throws NumberFormatException, which is not caught in this method.
                        BigDecimal value = new BigDecimal(s).multiply(radio).setScale(3, BigDecimal.ROUND_HALF_UP);
                        sumValue = sumValue.add(value);
                    }
                }
                mapDay.put(key, sumValue.toString());
            } else {
                // An empty array gives "0", and an array holding only nulls also gives "0" through
                // the zero starting sum.
                mapDay.put(key, "0");
            }
            if (nwpList.size() > 0) {
                BigDecimal nwp = new BigDecimal(0);
                // Type code 1 sums swr*15*60/1,000,000 per record, each rounded to 2 decimals (swr
                // 500 gives 0.45); any other code averages ws100 over the day's records instead,
                // so 4, 5 and 6 give 5.00.
                if (electricField.getElectricFieldTypeEnum().getCode() == 1) {
                    for (Nwp n : nwpList) {
                        nwp = n.getSwr().multiply(new BigDecimal(15)).multiply(new BigDecimal(60)).divide(new BigDecimal(1000 * 1000), 2, BigDecimal.ROUND_HALF_UP);
                        sumNwp = sumNwp.add(nwp);
                    }
                    nwpDay.put(nwpKey, sumNwp.toString());
                } else {
                    for (Nwp n : nwpList) {
                        nwp = nwp.add(n.getWs100());
                    }
                    sumNwp = nwp.divide(BigDecimal.valueOf(nwpList.size()), 2, BigDecimal.ROUND_HALF_UP);
                    nwpDay.put(nwpKey, sumNwp.toString());
                }
            } else {
                nwpDay.put(nwpKey, "0");
            }
        }

        type.put("elType", electricField.getElectricFieldTypeEnum().getCode().toString());
        map.put("nwpDay", nwpDay);
        // nwpDate and mapDate refer to the same date map, so both carry date1 to date7.
        map.put("nwpDate", mapDate);
        map.put("mapDay", mapDay);
        map.put("mapDate", mapDate);
        map.put("type", type);
        return ResponseVO.success(map);

    }



}
