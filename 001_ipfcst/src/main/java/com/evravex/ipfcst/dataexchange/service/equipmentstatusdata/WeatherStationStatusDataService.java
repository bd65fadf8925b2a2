/*
 * Stores weather station status records, singly or in bulk. It also reads back one station's
 * records within a time window.
 */
package com.evravex.ipfcst.dataexchange.service.equipmentstatusdata;

import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WeatherStationStatusDataService {
    
    @Autowired
    WeatherStationStatusDataRepository weatherStationStatusDataRepository; 
    
    public WeatherStationStatusData save(WeatherStationStatusData weatherStationStatusData) {
        return weatherStationStatusDataRepository.save(weatherStationStatusData);
    }
    
    public List<WeatherStationStatusData> save(List<WeatherStationStatusData> weatherStationStatusData) {
        return weatherStationStatusDataRepository.saveAll(weatherStationStatusData);
    }
    
    /**
     * The repository method takes its arguments in a different order (start, end, equipment
     * number), so they are reordered here. Spring Data's derived Between condition includes both
     * bounds.
     */
    public List<WeatherStationStatusData> findByEquipmentNoAndTimeBetween(Integer equipmentNo, Date startTime, Date endTime) {
        return weatherStationStatusDataRepository.findByTimeBetweenAndEquipmentNo(startTime, endTime, equipmentNo);
    }
    
}
