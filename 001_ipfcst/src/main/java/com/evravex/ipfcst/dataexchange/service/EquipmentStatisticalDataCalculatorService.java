/*
 * Builds one EquipmentStatisticalDataCalculator for each weather station and wind tower that has
 * protocol gather points, plus one for the power station as a whole, and then drives each
 * calculator's update-and-save step. The calculator list is created lazily: updateAndSaveData
 * calls init the first time it runs and reuses the same list afterwards, so equipment or points
 * added later are only picked up if init is called again.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.console.service.WeatherStationInfoService;
import com.evravex.ipfcst.console.service.WindTowerInfoService;
import com.evravex.ipfcst.dataexchange.dataprocesser.EquipmentStatisticalDataCalculator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EquipmentStatisticalDataCalculatorService {
    /**
     * Stays null until init runs; updateAndSaveData treats null as the signal to build the list.
     */
    List<EquipmentStatisticalDataCalculator> equipmentStatisticalDataCalculators=null;

    @Autowired
    WeatherStationInfoService weatherStationInfoService;
    @Autowired
    WindTowerInfoService windTowerInfoService;
    @Autowired
    ProtocolGatherDataPointService protocolGatherDataPointService;

    public void init() {
        equipmentStatisticalDataCalculators = new ArrayList<>();
        List<WeatherStationInfo> weatherStationInfos = weatherStationInfoService.getAll();
        for (WeatherStationInfo w : weatherStationInfos) {
            List<ProtocolGatherDataPoint> protocolGatherDataPoints = protocolGatherDataPointService.getByEquipmentId(w.getId(), w.getEquipmentType());
            // Equipment whose point lookup returns null or an empty list gets no calculator, so it
            // is skipped on every later update.
            if (protocolGatherDataPoints != null && protocolGatherDataPoints.size() > 0) {
                EquipmentStatisticalDataCalculator equipmentStatisticalDataCalculator = new EquipmentStatisticalDataCalculator(w.getEquipmentType(), w.getId(), protocolGatherDataPoints);
                equipmentStatisticalDataCalculators.add(equipmentStatisticalDataCalculator);
            }
        }
        List<WindTowerInfo> windTowerInfos = windTowerInfoService.getAll();
        for (WindTowerInfo w : windTowerInfos) {
            List<ProtocolGatherDataPoint> protocolGatherDataPoints = protocolGatherDataPointService.getByEquipmentId(w.getId(), w.getEquipmentType());
            if (protocolGatherDataPoints != null && protocolGatherDataPoints.size() > 0) {
                EquipmentStatisticalDataCalculator equipmentStatisticalDataCalculator = new EquipmentStatisticalDataCalculator(w.getEquipmentType(), w.getId(), protocolGatherDataPoints);
                equipmentStatisticalDataCalculators.add(equipmentStatisticalDataCalculator);
            }
        }
        // 场站统计
        List<ProtocolGatherDataPoint> protocolGatherDataPoints = protocolGatherDataPointService.getByEquipmentId(null, EquipmentTypeEnum.POWERSTATION);
        // The station-wide calculator is added whether or not points exist, with id 0 and the
        // points looked up under a null equipment id.
        EquipmentStatisticalDataCalculator equipmentStatisticalDataCalculator = new EquipmentStatisticalDataCalculator(EquipmentTypeEnum.POWERSTATION, 0, protocolGatherDataPoints);
        equipmentStatisticalDataCalculators.add(equipmentStatisticalDataCalculator);
    }

    public void updateAndSaveData() {
        // Lazy first build only; because init replaces the whole list, calling init directly
        // rebuilds all calculators from the current equipment data.
        if (equipmentStatisticalDataCalculators == null) init();
        for (EquipmentStatisticalDataCalculator e : equipmentStatisticalDataCalculators) {
            e.updateAndSave();
        }
    }
}
