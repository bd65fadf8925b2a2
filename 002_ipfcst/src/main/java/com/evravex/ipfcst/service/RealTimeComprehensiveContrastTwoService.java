/*
 * Builds a reduced comparison table from actual power and a second short-term forecast series,
 * aligned by the time labels from the power-station query. Only tableResult is filled; resultList
 * is always returned empty and displayKyLl always "0", so the map has the same three keys as the
 * full comparison.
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

@Service
public class RealTimeComprehensiveContrastTwoService extends BaseService {

    private final ForecastPowerShortTermTwoService forecastPowerShortTermTwoService;
    private final PowerStationStatusDataService powerStationStatusDataService;
    private final DisplayConfigService displayConfigService;

    @Autowired
    public RealTimeComprehensiveContrastTwoService(
            ForecastPowerShortTermTwoService forecastPowerShortTermTwoService,
            PowerStationStatusDataService powerStationStatusDataService,
            DisplayConfigService displayConfigService) {
        this.forecastPowerShortTermTwoService = forecastPowerShortTermTwoService;
        this.powerStationStatusDataService = powerStationStatusDataService;
        this.displayConfigService = displayConfigService;
    }

    /**
     * Each row takes element i of realDatas and of the forecast datas list for times.get(i), so
     * both lists must hold at least as many entries as times; null entries become empty strings.
     * jgTime is forwarded unchanged to both queries.
     */
    public Map<String, Object> realTimeComprehensiveContrast(Long startTime, Long endTime, Long jgTime) throws BusinessException {
        Map<String, Object> map = new HashMap<>();
        Map<String, Object> rpMap = new HashMap<>();
        Map<String, Object> rDqMap = new HashMap<>();
        rpMap = powerStationStatusDataService.findByTimeBetweenForContrast(new Date(startTime), new Date(endTime), jgTime);
        //查询对应时间段的短期预测功率
        rDqMap = forecastPowerShortTermTwoService.findByForecastTimeBetweenForComprehensive(startTime, endTime,jgTime);
        //得到存放短期list
        List<Float> rDqList = (List<Float>) rDqMap.get("datas");
        List<String> times = new ArrayList<>();
        List<Map<String, Object>> tableResult = new ArrayList<>();
        times = (List<String>) rpMap.get("times");
        List<Float> realvalueList = (List<Float>) rpMap.get("realDatas");
        List<Map<String, Object>> resultList = new ArrayList<>();
        String displayKyLl = "0";
        // Reuses the wind-tower display code, whose comma-separated show code decides whether the
        // realValue and rDq columns appear; other listed codes are ignored here.
        DisplayConfig displayConfig = displayConfigService.findByDisplayCode("rtWindTowerInfos");
        //展示表格需要的数据
        for (int i = 0; displayConfig != null && i < times.size(); i++) {
            Map<String, Object> resultMap = new HashMap<>();
            Map<String, Object> dtoMap = new HashMap<>();
            String[] showCode = displayConfig.getShowCode().split(",");
            dtoMap.put("time", times.get(i));
            if (Arrays.asList(showCode).contains("realValue")) {
                if (realvalueList.get(i) != null) {
                    dtoMap.put("realValue", realvalueList.get(i));
                } else {
                    dtoMap.put("realValue", "");
                }
            }
            if (Arrays.asList(showCode).contains("rDq")) {
                if (rDqList.get(i) != null) {
                    dtoMap.put("rDq", rDqList.get(i));
                } else {
                    dtoMap.put("rDq", "");
                }
            }
            // Each row holds only time, realValue and rDq, and nothing is added to resultList.
            tableResult.add(dtoMap);

        }
        map.put("tableResult", tableResult);
        map.put("resultList", resultList);
        map.put("displayKyLl", displayKyLl);
        return map;
    }
}
