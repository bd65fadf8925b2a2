/*
 * Saves wind turbine status records, singly or as a list, directly through the repository, with no
 * checks or state of its own.
 */
package com.evravex.ipfcst.dataexchange.service.equipmentstatusdata;

import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 风电机组数据服务
 */
@Service
public class WindTurbineStatusDataService {
    @Autowired
    WindTurbineStatusDataRepository windTurbineStatusDataRepository;

    public WindTurbineStatusData save(WindTurbineStatusData windTurbineStatusData) {
        return windTurbineStatusDataRepository.save(windTurbineStatusData);
    }

    /**
     * Passes the whole list to saveAll in one call and returns the saved entities the repository
     * gives back.
     */
    public List<WindTurbineStatusData> save(List<WindTurbineStatusData> windTurbineStatusData) {
        return windTurbineStatusDataRepository.saveAll(windTurbineStatusData);
    }
}
