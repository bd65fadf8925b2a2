/*
 * Once a day computes a PR value for the previous day from weather and power status data and
 * stores it as one PrValue row. The theoretical output is station capacity times the day's highest
 * hourDA times 0.98, the actual output is the summed realValue divided by 60, and PR is their
 * ratio.
 */
package com.evravex.ipfcst.console.service;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;

import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.PrValue;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.PrValueRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class PrValueService {
    private static final Logger log = LoggerFactory.getLogger(PrValueService.class);

    @Autowired
    WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    @Autowired
    PowerStationStatusDataRepository powerStationStatusDataRepository;
    @Autowired
    ElectricFieldRepository electricFieldRepository;
    @Autowired
    PrValueRepository prValueRepository;
    /**
     * 计算前一天的电场PR值
     */
    @Scheduled(cron = "0 5 0 * * *")
    public void setPrValue(){
        // The window runs from midnight to 23:59:59 of the previous day: start moves back 86400000
        // ms, and end is today's midnight minus one second.
        Long startTime = DateUtil.beginOfDay(DateTime.now()).getTime();
        Long endTime = startTime - 1000L;
        startTime = startTime - 86400000L;
        PrValue prValue = new PrValue();
        List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetween(new Date(startTime),new Date(endTime));
        // Sorting by hourDA descending makes get(0) below the day's largest hourDA.
        weatherStationStatusDataList.sort(Comparator.comparing(WeatherStationStatusData::getHourDA).reversed());
        List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime),new Date(endTime));
        // At least one electric field row is required, or get(0) throws.
        ElectricField electricField = electricFieldRepository.findAll().get(0);
        BigDecimal theoreticalPowerGeneration=BigDecimal.ZERO;//理论值
        if(weatherStationStatusDataList!=null && weatherStationStatusDataList.size()>0){
            // A negative maximum gives zero theoretical output; with no weather rows it also stays
            // zero and hourDA is left unset.
            if(weatherStationStatusDataList.get(0).getHourDA().compareTo(BigDecimal.ZERO) == -1){
                theoreticalPowerGeneration=BigDecimal.ZERO;
            }else{
                theoreticalPowerGeneration=electricField.getCapacity().multiply(weatherStationStatusDataList.get(0).getHourDA().multiply(new BigDecimal(0.98).setScale(4,BigDecimal.ROUND_HALF_UP)));
            }
            prValue.setHourDA(weatherStationStatusDataList.get(0).getHourDA());
        }
        BigDecimal actualPowerGeneration = BigDecimal.ZERO;
        BigDecimal sum = BigDecimal.ZERO;
        for(PowerStationStatusData powerStationStatusData : powerStationStatusDataList) {
            actualPowerGeneration =powerStationStatusData.getRealValue();
            sum = sum.add(actualPowerGeneration);
        }
        // divide keeps sum's own scale and rounds half-up, so a sum of 12250.00 becomes 204.17.
        sum=sum.divide(new BigDecimal(60).setScale(4),4);
        BigDecimal pr = BigDecimal.ZERO;
        // Zero theoretical output yields PR 0 instead of a division by zero; otherwise the ratio
        // has 4 decimals, half-up. With capacity 50 and hourDA 5, theoretical is 245, and 204.17 /
        // 245 gives 0.8333.
        if(theoreticalPowerGeneration.compareTo(BigDecimal.ZERO) == 0){
            pr = BigDecimal.ZERO;
        }else{
            pr =sum.divide(theoreticalPowerGeneration,4,4);
        }
        prValue.setActualPowerGeneration(sum);
        prValue.setCapacity(electricField.getCapacity());
        prValue.setUltraShortTermAccuracy(new BigDecimal(0.98));
        prValue.setPrValue(pr);
        prValue.setTheoreticalPowerGeneration(theoreticalPowerGeneration);
        // The time is now minus one day, so it carries the run's clock time rather than the window
        // start.
        prValue.setTime(DateUtils.addDays(new Date(),-1));
        prValueRepository.save(prValue);
    }
}
