/*
 * Estimates station reference power by the sample-ratio method. init() reads the electric field
 * record and keeps the station capacity. For inverter (E1) or wind turbine (E2) stations, it
 * registers each sample device that has an activePower point as a SampleEquipment with a data
 * gainer. getEstimatePower() refreshes each sample's live power, takes its power-to-capacity
 * ratio, averages over every registered sample, and scales by station capacity. init() or the
 * setters must supply capacity and samples before an estimate is meaningful.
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
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml.GetDataFromContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml.PointDataCalculator;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.powerofreference.BasePowerOfReferenceCalculator;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类描述：通过样板机计算理论功率（算法一）
 * 算法思想：求出各样板机实时发电功率与其装机容量的比值，取平均后乘以场站总装机容量，
 *         作为场站理论功率的估算值。
 */
public class PowerOfReferenceCalculator1 extends BasePowerOfReferenceCalculator {

    private static final Logger log = LoggerFactory.getLogger(PowerOfReferenceCalculator1.class);

    /**
     * Set by init() from the electric field record. If it is null or zero, no ratios are summed
     * and the estimate comes out as zero.
     */
    BigDecimal stationTotalCapacity;

    /**
     * Every registered sample, including any without a gainer. The list size is the divisor of the
     * average.
     */
    List<SampleEquipment> equipments = new ArrayList<SampleEquipment>();

    public PowerOfReferenceCalculator1(
            WindTurbineInfoService windTurbineInfoService,
            InverterInfoService inverterInfoService,
            ElectricFieldService electricFieldService,
            ProtocolGatherDataPointService protocolGatherDataPointService
    ){
        super(windTurbineInfoService, inverterInfoService, electricFieldService, protocolGatherDataPointService);
    }

    public void addSampleEquipment(@NonNull Integer equipmentId, @NonNull BigDecimal capacity, @NonNull ProtocolGatherDataPoint protocolGatherDataPoint){
        SampleEquipment sample = new SampleEquipment();
        sample.setCapacity(capacity);
        sample.setEquipmentId(equipmentId);
        if (protocolGatherDataPoint != null){
            if (DataSourceEnum.GATHER.equals(protocolGatherDataPoint.getDataSource())){
                // Gathered points are read by point id with a fixed multiplier of 1.0, so the
                // point's magnification is not applied here, unlike the GENERATE branch.
                sample.gainer = new GetDataFromContainer<>(
                        NumOrBool.NUM,
                        protocolGatherDataPoint.getId(),
                        BigDecimal.ONE.doubleValue());
            }else if (DataSourceEnum.GENERATE.equals(protocolGatherDataPoint.getDataSource())){
                sample.gainer = new PointDataCalculator<>(
                        NumOrBool.NUM,
                        protocolGatherDataPoint.getGenerationRegulation(),
                        protocolGatherDataPoint.getMagnification());
            }
        }
        // The sample is added even when neither data source matched and the gainer stayed null.
        this.equipments.add(sample);
    }

    @Override
    public BigDecimal getEstimatePower() {
        // Holds the running sum of ratios first, and is then overwritten with the final estimate.
        BigDecimal avgRatio = BigDecimal.ZERO;
        BigDecimal ratio = BigDecimal.ZERO;
        try {
            if (stationTotalCapacity != null && stationTotalCapacity.compareTo(BigDecimal.ZERO) != 0){
                for (SampleEquipment e : equipments){
                    // The ratio is refreshed and stored in one step. A ratio above 1 only logs a
                    // warning and is still summed.
                    if ((ratio = (e.updatePower().getSamplePowerGenerationRatio())).compareTo(BigDecimal.ONE) > 0){
                        log.warn("样板机" + e.equipmentId + "发电量超装");
                    }
                    // Zero or negative ratios are left out of the sum but still count in the
                    // divisor. For example, ratios 0.80, 0.60 and 0 with capacity 100 give 1.40 /
                    // 3 = 0.4666666667 × 100 = 46.67.
                    if (ratio.compareTo(BigDecimal.ZERO) > 0){
                        avgRatio = avgRatio.add(ratio);
                    }
                }
            }
            // This is checked after the loop, so with no samples the result is zero whatever the
            // capacity.
            if (equipments.size() == 0){
                return BigDecimal.ZERO;
            }else {
                // The division keeps 10 places so that only the final result is rounded, to 2
                // places half-up.
                avgRatio = avgRatio.divide(BigDecimal.valueOf(equipments.size()),10, BigDecimal.ROUND_HALF_UP)
                        .multiply(stationTotalCapacity)
                        .setScale(2, BigDecimal.ROUND_HALF_UP);
            }
        }catch (Exception e){
            log.error("计算样板机法理论功率数据时发生了异常" + e);
            avgRatio = BigDecimal.ZERO;
        }
        return avgRatio;
    }

    @SneakyThrows
    @Override
    public BasePowerOfReferenceCalculator init() {
        ElectricField electricField = electricFieldService.getElectricField();
        electricFieldType = electricField.getElectricFieldTypeEnum();
        stationTotalCapacity = electricField.getCapacity();
        if (ElectricFieldTypeEnum.E1.equals(electricFieldType)){
            List<InverterInfo> inverterInfos = inverterInfoService.getAllSample();
            for (InverterInfo i : inverterInfos){
                // Only devices that have an activePower data point become samples; the others are
                // skipped entirely.
                ProtocolGatherDataPoint point = protocolGatherDataPointService.get(i.getId(), EquipmentTypeEnum.INVERTER, "activePower");
                if (point != null){
                    addSampleEquipment(i.getId(), i.getCapacity(), point);
                }
            }
        }else if (ElectricFieldTypeEnum.E2.equals(electricFieldType)){
            List<WindTurbineInfo> windTurbineInfos = windTurbineInfoService.getAllSample();
            for (WindTurbineInfo i : windTurbineInfos){
                ProtocolGatherDataPoint point = protocolGatherDataPointService.get(i.getId(), EquipmentTypeEnum.WINDTURBINE, "activePower");
                if (point != null){
                    // A wind turbine's capacity is its maximum power, converted through double
                    // into a BigDecimal.
                    addSampleEquipment(i.getId(), BigDecimal.valueOf(i.getMaxPower().doubleValue()), point);
                }
            }
        }
        return this;
    }

    /**
     * Overrides the capacity read by init(). Setting it to zero or null makes the estimate zero.
     */
    public void setStationTotalCapacity(BigDecimal stationTotalCapacity) {
        this.stationTotalCapacity = stationTotalCapacity;
    }

    /**
     * Replaces the whole sample list, including any samples registered by init().
     */
    public void setEquipments(List<SampleEquipment> equipments) {
        this.equipments = equipments;
    }
}
