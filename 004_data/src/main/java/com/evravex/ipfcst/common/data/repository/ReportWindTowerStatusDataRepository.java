/*
 * Deletes and reads reported tower status rows. Extends JpaRepository and JpaSpecificationExecutor
 * directly instead of BaseRepository.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.ReportWindTowerStatusData;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

/**
 * 测风塔数据表前置机上报 数据访问类
 */
public interface ReportWindTowerStatusDataRepository extends JpaRepository<ReportWindTowerStatusData, Integer>, JpaSpecificationExecutor<ReportWindTowerStatusData> {

    /**
     * Loads every row in the inclusive window, then removes each; needs a transaction.
     */
    void deleteByTimeBetween(Date startTime, Date endTime);

    /**
     * Removes only rows whose time equals this instant exactly.
     */
    void deleteAllByTime(Date time);

    /**
     * equipmentId binds to equipmentNo first, then the inclusive window.
     */
    List<ReportWindTowerStatusData> findByEquipmentNoAndTimeBetween(Integer equipmentId, Date startTime, Date endTime);//查询
}
