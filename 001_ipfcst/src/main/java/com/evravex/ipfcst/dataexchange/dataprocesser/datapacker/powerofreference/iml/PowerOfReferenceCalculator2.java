/*
 * Estimates station reference power by averaging the live active power of the sample devices and
 * scaling the average by the station's gridCE value. init() reads the field type and, for each
 * inverter (E1) or wind turbine (E2) sample with an activePower point, registers one data gainer
 * keyed by equipment id. getEstimatePower() reads every gainer again on each call. Unlike
 * algorithm one, it keeps no capacities, and it also applies the point magnification to gathered
 * points.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.powerofreference.iml;

import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml.GetDataFromContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml.PointDataCalculator;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.powerofreference.BasePowerOfReferenceCalculator;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.SneakyThrows;

/**
 * 类描述：通过样板机计算理论功率（算法2）
 * 逻辑说明：求出各样板机实时发电功率的平均值，乘以场站的 gridCE 值，作为场站理论功率的估算值。
*/
public class  PowerOfReferenceCalculator2 extends BasePowerOfReferenceCalculator {

    /**
     * Keyed by equipment id, so registering the same id twice keeps only the later gainer and the
     * device is counted once. The map size is the divisor of the average.
     */
    Map<Integer, BaseDataGainer<BigDecimal>> samples = new HashMap<>();

    public PowerOfReferenceCalculator2(
            WindTurbineInfoService windTurbineInfoService,
            InverterInfoService inverterInfoService,
            ElectricFieldService electricFieldService,
            ProtocolGatherDataPointService protocolGatherDataPointService
    ){
        super(windTurbineInfoService, inverterInfoService, electricFieldService, protocolGatherDataPointService);
    }

    /**
     * A gathered point reads by point id with its own magnification. A generated point computes
     * from its generation rule with the same magnification.
     */
    public void addSampleEquipment(@NonNull Integer equipmentId, @NonNull ProtocolGatherDataPoint protocolGatherDataPoint){
        BaseDataGainer<BigDecimal> dg = null;
        if (protocolGatherDataPoint != null){
            if (DataSourceEnum.GATHER.equals(protocolGatherDataPoint.getDataSource())){
                dg = new GetDataFromContainer<>(
                        NumOrBool.NUM,
                        protocolGatherDataPoint.getId(),
                        protocolGatherDataPoint.getMagnification());
            }else if (DataSourceEnum.GENERATE.equals(protocolGatherDataPoint.getDataSource())){
                dg = new PointDataCalculator<>(
                        NumOrBool.NUM,
                        protocolGatherDataPoint.getGenerationRegulation(),
                        protocolGatherDataPoint.getMagnification());
            }
            // A point whose source is neither GATHER nor GENERATE is not stored, so it neither
            // adds power nor counts in the divisor.
            if (dg != null){
                samples.put(equipmentId, dg);
            }
        }
    }

    @SneakyThrows
    @Override
    public BigDecimal getEstimatePower() {
        BigDecimal total = BigDecimal.valueOf(0);
        // With no samples, the result is zero at scale 0, and gridCE is not read.
        if (samples.size() == 0){
            return total;
        }else {
            for (BaseDataGainer<BigDecimal> dg : samples.values()){
                total = total.add(dg.getData());
            }
            // The average is rounded half up to 2 places. gridCE is read on every call and
            // truncated by intValue(). For example, sample powers 3.0 and 5.0 with gridCE 12.7
            // give 4.00 × 12 = 48.00.
            return total.divide(BigDecimal.valueOf(samples.size()),2, BigDecimal.ROUND_HALF_UP)
                    .multiply(BigDecimal.valueOf(electricFieldService.getElectricField().getGridCE().intValue()));
        }
    }


    /**
     * Unlike algorithm one, no station capacity is kept. Field types other than E1 and E2 register
     * nothing, so estimates return zero.
     */
    @SneakyThrows
    @Override
    public BasePowerOfReferenceCalculator init() {
        ElectricField electricField = electricFieldService.getElectricField();
        electricFieldType = electricField.getElectricFieldTypeEnum();
        if (ElectricFieldTypeEnum.E1.equals(electricFieldType)){
            List<InverterInfo> inverterInfos = inverterInfoService.getAllSample();
            for (InverterInfo i : inverterInfos){
                ProtocolGatherDataPoint point = protocolGatherDataPointService.get(i.getId(), EquipmentTypeEnum.INVERTER, "activePower");
                if (point != null){
                    addSampleEquipment(i.getId(), point);
                }
            }
        }else if (ElectricFieldTypeEnum.E2.equals(electricFieldType)){
            List<WindTurbineInfo> windTurbineInfos = windTurbineInfoService.getAllSample();
            for (WindTurbineInfo i : windTurbineInfos){
                ProtocolGatherDataPoint point = protocolGatherDataPointService.get(i.getId(), EquipmentTypeEnum.WINDTURBINE, "activePower");
                if (point != null){
                    addSampleEquipment(i.getId(), point);
                }
            }
        }
        return this;
    }
}
