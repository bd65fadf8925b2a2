/*
 * Drives a set of StatisticalDataCalculator instances for one piece of equipment, one per data
 * point whose protocol point type is not ProtocolDataType.A. Each updateAndSave call updates and
 * saves every calculator, resetting them first once a day boundary has passed.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser;

import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class EquipmentStatisticalDataCalculator {
    /**
     * Starts at the next midnight in the default time zone.
     */
    DateTime date = DateTime.now().plusDays(1).withMillisOfDay(0);
    EquipmentTypeEnum equipmentType;
    Integer equipmentNo;
    List<StatisticalDataCalculator> calculators = new ArrayList<StatisticalDataCalculator>();

    public EquipmentStatisticalDataCalculator(EquipmentTypeEnum equipmentType,
                                              Integer equipmentNo,
                                              List<ProtocolGatherDataPoint> dataPoints) {
        this.equipmentType = equipmentType;
        this.equipmentNo = equipmentNo;
        for (ProtocolGatherDataPoint p : dataPoints) {
            if (!p.getProtocolPointType().equals(ProtocolDataType.A)) {
                calculators.add(new StatisticalDataCalculator(p));
            }
        }
    }

    public void updateAndSave() {
        boolean flag = false;
        // On the first call after the boundary, every calculator is reset before updateData and
        // saveData, and the boundary moves to the following midnight. If calls skip whole days,
        // the reset still happens only once.
        if (DateTime.now().isAfter(date)) {
            flag = true;
            date = DateTime.now().plusDays(1).withMillisOfDay(0);
        }
        for (StatisticalDataCalculator c : calculators) {
            if (flag) {
                c.reset();
            }
            c.updateData();
            c.saveData();
        }
    }
}
