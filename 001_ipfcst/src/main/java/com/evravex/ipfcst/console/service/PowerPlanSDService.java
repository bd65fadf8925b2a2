/*
 * Reads and writes PowerPlanSD points by planTime, either as a sorted list of stored rows or, in
 * getPowerPlanDrawing, as a gap-filled series on a fixed 15-minute grid.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.PowerPlanSD;
import com.evravex.ipfcst.common.data.repository.PowerPlanSDRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PowerPlanSDService {
    private static final Logger log = LoggerFactory.getLogger(PowerPlanSDService.class);
    private final PowerPlanSDRepository PowerPlanSDRepository;
    @Autowired
    public PowerPlanSDService(PowerPlanSDRepository PowerPlanSDRepository) {
        this.PowerPlanSDRepository = PowerPlanSDRepository;
    }

    public void deleteByPlanTime(Long startTime, Long endTime) {
        PowerPlanSDRepository.deleteByPlanTimeBetween(startTime,endTime);
    }

    public void saveAll(List<PowerPlanSD> powerPlanList) {
        PowerPlanSDRepository.saveAll(powerPlanList);
    }

    public List<PowerPlanSD> getPowerPlan(String startTimeStr, String endTimeStr){
        // Both bounds are epoch-millisecond strings, and a non-numeric value throws
        // NumberFormatException; the rows are sorted ascending by planTime.
        List<PowerPlanSD> list = PowerPlanSDRepository.findByPlanTimeBetween(Long.parseLong(startTimeStr),Long.parseLong(endTimeStr));
        Collections.sort(list, Comparator.comparing(PowerPlanSD::getPlanTime));
        return list;
    }
    /**
     * 按15分钟间隔返回计划，缺失的时刻补空记录
     * @param startTimeStr
     * @param endTimeStr
     * @return
     */
    public List<PowerPlanSD> getPowerPlanDrawing(String startTimeStr, String endTimeStr){
        Map<String, PowerPlanSD> map = new HashMap<>();
        Long startTime = 0L;
        Long endTime =0L;
        startTime = Long.parseLong(startTimeStr);
        // endTime is extended by one day minus one second, so an end at a day's midnight covers
        // that day up to 23:59:59.
        endTime=Long.parseLong(endTimeStr) + 86400 * 1000 -1000;
        List<PowerPlanSD> powerPlanList = PowerPlanSDRepository.findByPlanTimeBetween(startTime,endTime);
        List<PowerPlanSD> resultList = new ArrayList<>();
        boolean bo = false;
        // Slots step 900000 ms from startTime; with start and end on the same midnight this gives
        // 96 slots, 00:00 through 23:45. A row is used only if its planTime equals a slot exactly,
        // and the first match per slot wins.
        for (long tempDateTime = startTime; tempDateTime <= endTime; tempDateTime += 60 * 15 * 1000) {
            for (PowerPlanSD powerPlan : powerPlanList) {
                bo = (tempDateTime == powerPlan.getPlanTime());
                if (bo) {
                    resultList.add(powerPlan);
                    break;
                }
            }
            // An unmatched slot gets a new record holding only planTime, so the result has one
            // entry per slot.
            if (!bo) {
                PowerPlanSD powerPlan = new PowerPlanSD();
                powerPlan.setPlanTime(tempDateTime);
                resultList.add(powerPlan);
            }
        }
        return resultList;
    }
}
