/*
 * Persists a single power station status record through its repository and returns the entity the
 * repository's save gives back.
 */
package com.evravex.ipfcst.dataexchange.service.equipmentstatusdata;

import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PowerStationStatusDataService {
    
    @Autowired
    PowerStationStatusDataRepository powerStationStatusDataRepository;
    
    public PowerStationStatusData save(PowerStationStatusData powerStationStatusData) {
        return powerStationStatusDataRepository.save(powerStationStatusData);
    }
    
}
