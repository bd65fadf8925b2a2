/*
 * Gives read access to wind turbine records, returning all of them in ascending id order straight
 * from the repository.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WindTurbineInfoService {
   private final WindTurbineInfoRepository windTurbineInfoRepository;

   @Autowired
   public WindTurbineInfoService(WindTurbineInfoRepository windTurbineInfoRepository) {
      this.windTurbineInfoRepository = windTurbineInfoRepository;
   }

   /**
    * NOT_SUPPORTED suspends any caller transaction, so this read-only query runs outside one.
    */
   @Transactional(propagation = Propagation.NOT_SUPPORTED,readOnly = true)
   public List<WindTurbineInfo> findAllByOrderByIdAsc() {
      return windTurbineInfoRepository.findAllByOrderByIdAsc();
   }
}
