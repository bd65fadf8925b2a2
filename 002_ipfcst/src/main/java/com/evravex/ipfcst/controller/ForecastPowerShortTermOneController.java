/*
 * Serves the ForecastPowerShortTermOne variant of short-term forecasts through a range query, a
 * paged query and a seven-day energy summary. The query endpoints forward their arguments to
 * ForecastPowerShortTermOneService and wrap the map it returns, converting exceptions into failure
 * responses. The summary combines three sources: the electric field record, fetched once to choose
 * how weather data is aggregated; one week of sent forecast data, fetched once and passed back to
 * the service for each day; and Nwp weather records, queried per day. Output values are strings
 * grouped in maps keyed by day number.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermOne;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.service.ElectricFieldService;
import com.evravex.ipfcst.service.ForecastPowerShortTermOneService;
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
public class ForecastPowerShortTermOneController {
    private static final Logger log = LoggerFactory.getLogger(ForecastPowerShortTermOneController.class);

    private final ForecastPowerShortTermOneService forecastPowerShortTermOneService;

    private final ElectricFieldService electricFieldService;

    private final NwpService nwpService;

    @Autowired
    public ForecastPowerShortTermOneController(ForecastPowerShortTermService forecastPowerShortTermService, ForecastPowerShortTermOneService forecastPowerShortTermOneService, ElectricFieldService electricFieldService, NwpService nwpService) {
        this.forecastPowerShortTermOneService = forecastPowerShortTermOneService;
        this.electricFieldService = electricFieldService;
        this.nwpService = nwpService;
    }

    @GetMapping("/forecastPowerShortTermOne/{startTime}/{endTime}")
    public ResponseVO findByForecastTimeBetween(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime) {
        Map<String, Object> map = new HashMap<>();
        try {
            map = forecastPowerShortTermOneService.findByForecastTimeBetween(startTime, endTime);

            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure text here is getMessage(), while the paged endpoint below uses
            // toString().
            return ResponseVO.fail(e.getMessage());
        }
    }

    @GetMapping("/forecastPowerShortTermOne/{startTime}/{endTime}/{page}/{size}")
    public ResponseVO findByTimeBetweenForPaging(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime, @PathVariable("page") Integer page, @PathVariable("size") Integer size, String sortOrder) {
        Map<String, Object> map = new HashMap<>();
        try {
            map = forecastPowerShortTermOneService.findByTimeBetweenAndNoForPaging(startTime, endTime, page, size, sortOrder);
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.toString());
        }
    }


    @GetMapping("/forecastPowerShortTermOne/getElectricEnergyTotal/{startTimeStr}")
    public ResponseVO getElectricEnergyTotal(@PathVariable("startTimeStr") Long startTimeStr) throws BusinessException {
        Map<String, Map<String, String>> map = new HashMap<>();
        Map<String, String> mapDay = new HashMap<>();
        Map<String, String> nwpDay = new HashMap<>();
        Map<String, String> mapDate = new HashMap<>();
        Map<String, String> type = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        BigDecimal radio = new BigDecimal(0.025);
        ElectricField electricField = electricFieldService.get();
        // Week end = startTimeStr + 604,800,000 - 900,000 ms, the last 15-minute slot before seven
        // days have passed; the int constant is widened to long when added.
        List<ForecastPowerShortTermOne> sendDataForTimeBetween = forecastPowerShortTermOneService.findSendDataForTimeBetween(startTimeStr, startTimeStr + 1000 * 60 * 60 * 24 * 7 - 1000 * 60 * 15);
        for (int i = 1; i <= 7; i++) {
            String key = "day" + i;
            String nwpKey = "nwpKey" + i;
            BigDecimal sumValue = new BigDecimal(0);
            BigDecimal sumNwp = new BigDecimal(0);
            // Each day's label is its start instant formatted as yyyy-MM-dd in the JVM's default
            // time zone, so date1 is the day containing startTimeStr.
            Date date = new Date(startTimeStr + 1000 * 60 * 60 * 24 * (i - 1));
            String dateStr = sdf.format(date);
            mapDate.put("date" + i, dateStr);
            // For i = 3 the day spans start + 172,800,000 to start + 258,300,000 ms; the same
            // bounds are used for the Nwp query below.
            String[] datas = forecastPowerShortTermOneService.findSendData(startTimeStr + 1000 * 60 * 60 * 24 * (i - 1), startTimeStr + 1000 * 60 * 60 * 24 * i - 1000 * 60 * 15, sendDataForTimeBetween);
            List<Nwp> nwpList = nwpService.findByTimeBetween(startTimeStr + 1000 * 60 * 60 * 24 * (i - 1), startTimeStr + 1000 * 60 * 60 * 24 * i - 1000 * 60 * 15);
            if (datas.length > 0) {
                for (String s : datas) {
                    // Each non-null entry is scaled by 0.025 and rounded half-up to 3 places
                    // before it is added, so "40" contributes 1.000; an unparsable string throws
                    // and is not caught here.
                    if (s != null) {
                        BigDecimal value = new BigDecimal(s).multiply(radio).setScale(3, BigDecimal.ROUND_HALF_UP);
                        sumValue = sumValue.add(value);
                    }
                }
                mapDay.put(key, sumValue.toString());
            } else {
                mapDay.put(key, "0");
            }
            // An empty Nwp list yields "0", which also keeps the averaging branch from dividing by
            // a zero count.
            if (nwpList.size() > 0) {
                BigDecimal nwp = new BigDecimal(0);
                // With type code 1 the day's swr readings are each converted with *15*60/1,000,000
                // to 2 decimals and summed (swr 800 gives 0.72); other codes take the mean of
                // ws100, so 6 and 8 give 7.00.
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

        // elType is the numeric code that chose the branch above, sent as a string; the date map
        // is stored twice, under nwpDate and mapDate.
        type.put("elType", electricField.getElectricFieldTypeEnum().getCode().toString());
        map.put("nwpDay", nwpDay);
        map.put("nwpDate", mapDate);
        map.put("mapDay", mapDay);
        map.put("mapDate", mapDate);
        map.put("type", type);
        return ResponseVO.success(map);

    }
}
