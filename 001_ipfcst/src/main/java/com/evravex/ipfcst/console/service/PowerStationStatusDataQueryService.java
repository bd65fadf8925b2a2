/*
 * Reads station status records in a time range and averages their ableValue over fixed-length time
 * buckets, 15 minutes in queryRealPowerFor15. The records are sorted, grouped by the bucket time
 * that DateMomentUtil.getMomentTime assigns, averaged per bucket and returned sorted by bucket
 * time.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 电场机组状态实时数据
 */
@Service
public class PowerStationStatusDataQueryService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(PowerStationStatusDataQueryService.class);
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    @Autowired
    public PowerStationStatusDataQueryService(PowerStationStatusDataRepository powerStationStatusDataRepository) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
    }

    /**
     * 按照15分钟进行功率整合
     * @param startTime
     * @param endTime
     * @return
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<PowerStationStatusData> queryRealPowerFor15(Long startTime, Long endTime) {
        List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        // Sorting happens here so that the raw list returned when conversion fails is still in
        // time order.
        powerStationStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
        // On any exception the error is logged and the sorted raw records are returned in place of
        // buckets.
        try {
            powerStationStatusDataList = convertPowerStationStatusData(powerStationStatusDataList, 1, 15*60*1000L);
        } catch (Exception e) {
            log.error("",e);
        }
        return powerStationStatusDataList;
    }

    /**
     * 通过步长(timeLength)进行实际功率聚合
     * @param powerStationStatusDataList
     * @param signType                      取整方式
     * @param timeLength                    传入步长的毫秒数
     * @return
     */
    public List<PowerStationStatusData> convertPowerStationStatusData(List<PowerStationStatusData> powerStationStatusDataList, int signType, Long timeLength) throws Exception{
        List<PowerStationStatusData> convertRealPowerList = new ArrayList<>();
        Map<String, List<PowerStationStatusData>> tempMap = new HashMap<>();
        for (PowerStationStatusData powerStationStatusData : powerStationStatusDataList) {
            // getMomentTime maps each record's epoch time to a bucket key using signType and
            // timeLength, and records with the same key share a bucket.
            Long tempTime = DateMomentUtil.getMomentTime(powerStationStatusData.getTime().getTime(), signType, timeLength);
            this.putMap(tempMap,String.valueOf(tempTime),powerStationStatusData);
        }

        // Each bucket is created with at least one record, so n is never zero.
        for (String time : tempMap.keySet()) {
            List<PowerStationStatusData> tempPowerStationStatusDataList = tempMap.get(time);
            PowerStationStatusData tempRealPower = new PowerStationStatusData();
            BigDecimal tempAbleValue = new BigDecimal(0);
            for(PowerStationStatusData realPower : tempPowerStationStatusDataList) {
                tempAbleValue =tempAbleValue.add(realPower.getAbleValue());
            }
            // The output record carries only the bucket time and the averaged ableValue; its other
            // fields stay unset.
            tempRealPower.setTime(new Date(Long.valueOf(time)));
            int n = tempPowerStationStatusDataList.size();
            // The mean is rounded to two decimals with rounding mode 4, half-up: values 10, 11 and
            // 12.5 sum to 33.5 and average to 11.17.
            tempRealPower.setAbleValue(tempAbleValue.divide(new BigDecimal(n),2,4));
            convertRealPowerList.add(tempRealPower);
        }
        // HashMap key order is unspecified, so the result is sorted again by time.
        convertRealPowerList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
        return convertRealPowerList;
    }

    private <T> void putMap(Map<String,List<T>> map, String key, T t){
        // Creates the bucket list the first time a key is seen, then appends the item.
        map.computeIfAbsent(key,k->new ArrayList<>());
        map.get(key).add(t);
    }
}
