/*
 * Read-only service that returns all weather station records in ascending id order, taken straight
 * from WeatherStationInfoRepository.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WeatherStationInfoService {
    private final WeatherStationInfoRepository weatherStationInfoRepository;

    @Autowired
    public WeatherStationInfoService (WeatherStationInfoRepository weatherStationInfoRepository) { this.weatherStationInfoRepository = weatherStationInfoRepository; }

    /**
     * NOT_SUPPORTED runs the query outside any transaction and suspends a caller's active one;
     * readOnly marks the work as a read.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public List<WeatherStationInfo> findAllByOrderByIdAsc() {
        return weatherStationInfoRepository.findAllByOrderByIdAsc();
    }
}
