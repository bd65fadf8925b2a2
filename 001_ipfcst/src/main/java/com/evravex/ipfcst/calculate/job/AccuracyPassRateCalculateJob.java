/*
 * Quartz job that loads the station whose code is set and hands it to the accuracy and pass-rate
 * calculator registered for that station's province. It logs a warning and does nothing when
 * either the station or the calculator is missing.
 */
package com.evravex.ipfcst.calculate.job;

import com.evravex.ipfcst.calculate.service.IAccuracyPassRateCalculate;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;

import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AccuracyPassRateCalculateJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(AccuracyPassRateCalculateJob.class);

    
    @Autowired
    private ElectricFieldRepository electricFieldRepository;

    /**
     * Spring fills this map with every IAccuracyPassRateCalculate bean, keyed by bean name.
     */
    @Autowired
    private Map<String, IAccuracyPassRateCalculate> IAccuracyPassRateCalculateMap;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        ElectricField electricField = electricFieldRepository.findByStationCodeIsNotNull();
        if (electricField != null) {
            String className = "accuarcyPassRateCalculateService";
            // The key is the prefix plus the province enum constant's name: a constant named E12
            // gives accuarcyPassRateCalculateServiceE12, the default bean name of class
            // AccuarcyPassRateCalculateServiceE12.
            IAccuracyPassRateCalculate iAccuracyPassRateCalculate = IAccuracyPassRateCalculateMap.get(className + electricField.getProvinceEnum().name());
            if (iAccuracyPassRateCalculate != null) {
                iAccuracyPassRateCalculate.generateData(electricField);
            } else {
                log.warn("该场站无计算准确率合格率类");
            }
        } else {
            log.warn("场站信息未维护，无法计算准确率合格率");
        }
    }

}
