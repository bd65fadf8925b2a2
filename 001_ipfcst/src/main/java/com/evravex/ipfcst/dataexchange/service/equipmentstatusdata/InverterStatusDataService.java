/*
 * Stores inverter status records, one at a time or as a batch, by passing them to the inverter
 * status repository.
 */
package com.evravex.ipfcst.dataexchange.service.equipmentstatusdata;

import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InverterStatusDataService {
    
    @Autowired
    InverterStatusDataRepository inverterStatusDataRepository;

    public InverterStatusData save(InverterStatusData inverterStatusData) {
        return inverterStatusDataRepository.save(inverterStatusData);
    }
    
    /**
     * This overload handles a whole list in one saveAll call and returns the saved entities.
     */
    public List<InverterStatusData> save(List<InverterStatusData> inverterStatusData) {
        return inverterStatusDataRepository.saveAll(inverterStatusData);
    }
}
