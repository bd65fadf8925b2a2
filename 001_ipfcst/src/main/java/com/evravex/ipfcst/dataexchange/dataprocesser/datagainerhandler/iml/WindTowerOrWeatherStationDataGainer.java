/*
 * Numeric gainer for points on a wind tower or weather station. The constructor looks up the
 * gathered point's equipment and rejects any other equipment with a RuntimeException, which
 * DataGainerBuilder catches in order to fall back. For a wind tower whose status is not NORMAL,
 * getData returns the named field from the environment generator's simulated record. Every other
 * case reads the container as the parent does.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.constant.enums.AbnormalCode;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.service.EnvironmentDataAnyTimeGenerator;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WeatherStationStatusDataService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WindTowerStatusDataService;

import java.math.BigDecimal;

/**
 * 继承GetDataFromContainer,仅用于测风塔或气象站点位；测风塔状态异常时采用环境数据生成器生成的模拟数据，
 * 其余情况采用网关上传数据
 */
public class WindTowerOrWeatherStationDataGainer extends GetDataFromContainer<BigDecimal>{

    /**
     * These beans are fetched from the Spring context whenever an instance is constructed, so the
     * context must already be running.
     */
    private WindTowerStatusDataService windTowerStatusDataService= SpringContextHolder.getBean(WindTowerStatusDataService.class);

    private EnvironmentDataAnyTimeGenerator environmentDataAnyTimeGenerator= SpringContextHolder.getBean(EnvironmentDataAnyTimeGenerator.class);

    private WeatherStationStatusDataService weatherStationStatusDataService= SpringContextHolder.getBean(WeatherStationStatusDataService.class);

    private ProtocolGatherDataPointService gatherDataPointService= SpringContextHolder.getBean(ProtocolGatherDataPointService.class);

    private EquipmentTypeEnum equipmentType;

    private Integer equipmentNo;

    private String fieldName;

    public WindTowerOrWeatherStationDataGainer(NumOrBool expectedType, Integer sourcePoint, Double magnification) {
        super(expectedType, sourcePoint, magnification);
        ProtocolGatherDataPoint dataPoint=gatherDataPointService.getDataPointById(sourcePoint);
        equipmentType=dataPoint.getEquipmentType();
        if(!(EquipmentTypeEnum.WINDTOWER==equipmentType||EquipmentTypeEnum.WEATHERSTATION==equipmentType)){
            throw new RuntimeException("该点位非测风塔或气象站点位");
        }
        equipmentNo=dataPoint.getEquipmentId();
        // The field name selects which value getData reads from the generated wind tower record.
        fieldName=dataPoint.getEquipmentAttribute().getFieldName();
    }

    @Override
    public BigDecimal getData() throws DataExchangeException {
        // Any status other than NORMAL, including a null result, switches to generated data;
        // generated values are returned without magnification or rounding.
        if (EquipmentTypeEnum.WINDTOWER==equipmentType&&AbnormalCode.NORMAL!=windTowerStatusDataService.getIsAbnormalData(equipmentNo)){
            try {
                return environmentDataAnyTimeGenerator.getWindTowerDataGenerator(equipmentNo).generateWindTowerData().getNumberValueByFiled(fieldName);
            } catch (IllegalAccessException e) {
                // If the generated record's field cannot be read, zero is returned instead of
                // falling back to container data.
                return BigDecimal.ZERO;
            }
        }
        if (EquipmentTypeEnum.WEATHERSTATION==equipmentType);
        // Weather stations and normal wind towers use the parent's container read. With NUM
        // expected, as the builder passes, it scales by magnification and rounds to two decimals.
        return super.getData();
    }
}
