/*
 * Provides a monthly forecast view for a year and a manual trigger for regenerating it. getAll
 * loads the stored records of the requested month, asks the service to compute them when none
 * exist, then flattens them into string maps of month labels, forecast values and weather values.
 * It also reads the electric field record, which is passed to the service and whose type is
 * returned by name. reForecast calls the service's cron method directly.
 */
package com.evravex.ipfcst.controller;

import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerThroughoutTheYear;
import com.evravex.ipfcst.service.ElectricFieldService;
import com.evravex.ipfcst.service.ForecastPowerThroughoutTheYearService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ForecastPowerThroughoutTheYearController {

    private static final Logger log = LoggerFactory.getLogger(ForecastPowerThroughoutTheYearController.class);

    private final ForecastPowerThroughoutTheYearService forecastPowerThroughoutTheYearService;

    private final ElectricFieldService electricFieldService;

    @GetMapping("/getThroughoutTheYearList/{startTime}")
    public ResponseVO getAll(@PathVariable("startTime")Long startTime) throws BusinessException {
        ElectricField electricField = electricFieldService.get();

        int month = DateMomentUtil.getMonth(startTime);
        int year = DateUtil.year(DateUtil.date(startTime));
        String querryYear = String.valueOf(year);
        String querryMonth = String.valueOf(month);
        // The year is matched with a LIKE pattern, then narrowed in memory: yearMonth is split on
        // commas and its second part must equal the month written without padding, so month 3
        // matches "3" but not "03". A yearMonth with no comma throws
        // ArrayIndexOutOfBoundsException.
        List<ForecastPowerThroughoutTheYear> forecastPowerThroughoutTheYearListBetween = forecastPowerThroughoutTheYearService.findByYearMonthLike("%"+querryYear+"%");
        List<ForecastPowerThroughoutTheYear>  forecastPowerThroughoutTheYearList = new ArrayList<>();
        for (ForecastPowerThroughoutTheYear forecastPowerThroughoutTheYear : forecastPowerThroughoutTheYearListBetween) {
            if(forecastPowerThroughoutTheYear.getYearMonth().split(",")[1].equals(querryMonth)){
                forecastPowerThroughoutTheYearList.add(forecastPowerThroughoutTheYear);
            }
        }
        // Only when no stored record matches does the service compute the month's records from
        // startTime and the electric field.
        if(forecastPowerThroughoutTheYearList.isEmpty()){
            forecastPowerThroughoutTheYearList = forecastPowerThroughoutTheYearService.ForecastPowerThroughoutTheYear(startTime, electricField);
        }
        Map<String,Object> map = new HashMap<>();
        Map<String,String> mapDay = new HashMap<>();
        Map<String,String> mapData = new HashMap<>();
        Map<String,String> nwpDay = new HashMap<>();
        BigDecimal totalNwp = new BigDecimal(0);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
        // The loop runs for i = 0 to 12, so 13 labels (day0 to day12) cover startTime's month and
        // the twelve after it, each as yyyy-MM.
        for(int i=0;i<=12;i++){
            String dataTime = dateFormat.format(DateUtils.addMonths(new Date(startTime),i).getTime());
            mapDay.put("day" + i,dataTime);
        }
        // A null value or fpValue is set to zero on the entity itself before use; entry j feeds
        // data j and nwpKey j, so keys follow list order.
        for(int j=0;j<forecastPowerThroughoutTheYearList.size();j++){
            if(forecastPowerThroughoutTheYearList.get(j).getValue() == null){
                forecastPowerThroughoutTheYearList.get(j).setValue(new BigDecimal(0));
            }
            if(forecastPowerThroughoutTheYearList.get(j).getFpValue()==null){
                forecastPowerThroughoutTheYearList.get(j).setFpValue(new BigDecimal(0));
            }
            mapData.put("data" + j,forecastPowerThroughoutTheYearList.get(j).getFpValue().toString());
            nwpDay.put("nwpKey" + j,forecastPowerThroughoutTheYearList.get(j).getValue().toString());
            // totalNwp accumulates fpValue, the same numbers put under the data keys, and is
            // stored in mapData beside them.
            totalNwp = forecastPowerThroughoutTheYearList.get(j).getFpValue().add(totalNwp);
        }
        mapData.put("totalNwp",totalNwp.toString());
        // Only the final map assembly sits in the try; exceptions from the lookups above propagate
        // out of the method.
        try {
            map.put("mapDay",mapDay);
            map.put("mapData",mapData);
            map.put("nwpDay",nwpDay);
            // ele is the electric field type's enum constant name, not its numeric code.
            map.put("ele",electricField.getElectricFieldTypeEnum().name());
            return ResponseVO.success(map);
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseVO.fail(e.getMessage());
        }

    }

    @GetMapping("/reForecast")
    public ResponseVO reForecast() throws BusinessException {
        // Calls the service's cron method within this request and returns success once it returns;
        // a BusinessException from it is not caught here.
        forecastPowerThroughoutTheYearService.ForecastPowerThroughoutTheYearCron();
        return ResponseVO.success();
    }



    public ForecastPowerThroughoutTheYearController(ForecastPowerThroughoutTheYearService forecastPowerThroughoutTheYearService, ElectricFieldService electricFieldService) {
        this.forecastPowerThroughoutTheYearService = forecastPowerThroughoutTheYearService;
        this.electricFieldService = electricFieldService;
    }

}
