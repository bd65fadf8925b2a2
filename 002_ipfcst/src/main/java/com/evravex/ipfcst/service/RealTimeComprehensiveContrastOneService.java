/*
 * Builds the table for the real-time comparison of actual power against the short-term forecast
 * over a time range. realTimeComprehensiveContrast asks PowerStationStatusDataService for the
 * actual series and ForecastPowerShortTermOneService for the forecast at the same interval. It
 * then walks the actual series' time axis and pairs the two values by index. Which columns appear
 * is controlled by the show codes of a display config.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 负荷指令下实时综合对比图(新)服务类
 */

@Service
public class RealTimeComprehensiveContrastOneService extends BaseService {
    private final ForecastPowerShortTermOneService forecastPowerShortTermOneService;
    private final PowerStationStatusDataService powerStationStatusDataService;
    private final DisplayConfigService displayConfigService;

    @Autowired
    public RealTimeComprehensiveContrastOneService(
            ForecastPowerShortTermOneService forecastPowerShortTermOneService,
            PowerStationStatusDataService powerStationStatusDataService,
            DisplayConfigService displayConfigService
    ){
        this.forecastPowerShortTermOneService = forecastPowerShortTermOneService;
        this.powerStationStatusDataService = powerStationStatusDataService;
        this.displayConfigService = displayConfigService;
    }

    /**
     * 负荷指令下实时综合对比图(新)
     * @param startTime 开始时间戳
     * @param endTime 结束时间戳
     * @param jgTime 时间间隔
     * @return 表格数据
     * @throws BusinessException
     */
    public Map<String,Object> realTimeComprehensiveContrast(Long startTime, Long endTime, Long jgTime) throws BusinessException {
        Map<String,Object> map = new HashMap<>();

        Map<String,Object> rpMap = new HashMap<>();  //实际功率数据map
        Map<String,Object> rDqMap = new HashMap<>();  //短期预测数据map

        // Both services are called with the same start, end and interval. The loop below reads
        // both value lists by the index of times, so each list must be at least as long as times.
        rpMap = this.powerStationStatusDataService.findByTimeBetweenForContrast(new Date(startTime),new Date(endTime),jgTime); //实际功率数据
        rDqMap = this.forecastPowerShortTermOneService.findByForecastTimeBetweenForComprehensive(startTime, endTime,jgTime); //短期预测数据

        List<Float> rDqList = (List<Float>) rDqMap.get("datas");  //短期预测数据list存放：rDqList
        List<String> times = new ArrayList<>();
        List<Map<String,Object>> tableResult = new ArrayList<>();

        // The time axis is taken from the actual-power result.
        times =(List<String>) rpMap.get("times");
        List<Float> realvalueList = (List<Float>) rpMap.get("realDatas");  //实际功率list存放：realvalueList

        List<Map<String,Object>> resultList = new ArrayList<>();
        String displayKyLl = "0";
        // Without the "rtWindTowerInfos" config the table stays empty. Only the codes
        // "realValue" and "rDq" are used, and the list is comma-separated with no trimming.
        DisplayConfig displayConfig =displayConfigService.findByDisplayCode("rtWindTowerInfos");
        //按配置的显示项组装实际功率与短期预测
        for (int i = 0; displayConfig != null && i < times.size(); i++) {
            Map<String, Object> dtoMap = new HashMap<>();
            // For example, a show code of "realValue,rDq" adds both columns, while "realValue,
            // rDq" adds only realValue because " rDq" keeps its leading space.
            String[] showCode = displayConfig.getShowCode().split(",");
            dtoMap.put("time", times.get(i));
            if(Arrays.asList(showCode).contains("realValue")){//判断有无实际功率
                if(realvalueList.get(i) !=null){  //判空防止报错
                    dtoMap.put("realValue",realvalueList.get(i));
                }else {
                    // A null point becomes an empty string, so the row still has the column.
                    dtoMap.put("realValue","");
                }
            }
            if(Arrays.asList(showCode).contains("rDq")){//判断有无短期预测
                if(rDqList.get(i) !=null){
                    dtoMap.put("rDq",rDqList.get(i));
                }else {
                    dtoMap.put("rDq","");
                }
            }
            tableResult.add(dtoMap);
        }
        // resultList is always returned empty and displayKyLl is always "0".
        map.put("tableResult", tableResult);
        map.put("resultList", resultList);
        map.put("displayKyLl", displayKyLl);
        return map;
    }
}
