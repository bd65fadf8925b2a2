/*
 * Serves wind tower data. It lists tower records from the repository in ascending id order, and
 * lists the field names WindTowerStatusData declares by reading them through reflection.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WindTowerInfoService {
   private final WindTowerInfoRepository windTowerInfoRepository;

   @Autowired
   public WindTowerInfoService(WindTowerInfoRepository windTowerInfoRepository) {
      this.windTowerInfoRepository = windTowerInfoRepository;
   }

   /**
    * NOT_SUPPORTED suspends any caller transaction, so this plain read runs outside one.
    */
   @Transactional(propagation = Propagation.NOT_SUPPORTED,readOnly = true)
   public List<WindTowerInfo> findAllByOrderByIdAsc() {
      return windTowerInfoRepository.findAllByOrderByIdAsc();
   }

   /**
    * getDeclaredFields returns only fields declared by WindTowerStatusData itself, including
    * static ones and excluding inherited ones. The JVM promises no order for them. The new
    * instance serves only to reach its class.
    */
   public List<String> getWindTowerStatusDataAttributeName(){
      List<String> attributeName = new ArrayList<>();
      WindTowerStatusData windTowerStatusData = new WindTowerStatusData();
      Class clazz = windTowerStatusData.getClass();
      Field[] fields = clazz.getDeclaredFields();
      for (Field field : fields) {
         attributeName.add(field.getName());
      }
      return attributeName;
   }
}
