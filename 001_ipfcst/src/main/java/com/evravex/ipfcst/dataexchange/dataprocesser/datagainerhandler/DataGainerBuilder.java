/*
 * Chooses and constructs the data gainer for one forwarding point from the point's data source.
 * Gathered points read the shared protocol data container, and generated points evaluate a formula
 * over container values. Forecast points read the cached forecast series. Each gainer receives the
 * point's magnification. A source not handled here yields null, so callers must check the result.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler;

import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolSenderDataPoint;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml.ForecastDataGainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml.GetDataFromContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml.PointDataCalculator;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml.WindTowerOrWeatherStationDataGainer;

public class DataGainerBuilder {
    /**
     * 根据点位的数据来源（网关采集、计算公式、预测数据）构建对应的数据获取器
     * @param protocolSenderDataPoint 转发点位
     */
    public static BaseDataGainer build(ProtocolSenderDataPoint protocolSenderDataPoint) {
        switch (protocolSenderDataPoint.getDataSource()) {
            case GATHER:
                GetDataFromContainer getDataFromContainer;
                // Points of protocol type A are read as booleans; every other type is read as a
                // number.
                if(ProtocolDataType.A.equals(protocolSenderDataPoint.getProtocolPointType())){
                    //遥信数据只有网关接入方案
                    getDataFromContainer =new GetDataFromContainer<>(NumOrBool.BOOL,protocolSenderDataPoint.getGatherPoint(),protocolSenderDataPoint.getMagnification());
                }else{
                    // The wind tower/weather station constructor throws RuntimeException when the
                    // gathered point belongs to other equipment, and this catch then falls back to
                    // the plain container gainer. Any other RuntimeException from that constructor
                    // also ends in the fallback.
                    try {
                        getDataFromContainer =new WindTowerOrWeatherStationDataGainer(NumOrBool.NUM,protocolSenderDataPoint.getGatherPoint(),protocolSenderDataPoint.getMagnification());
                    }catch (RuntimeException e){
                        getDataFromContainer =new GetDataFromContainer<>(NumOrBool.NUM,protocolSenderDataPoint.getGatherPoint(),protocolSenderDataPoint.getMagnification());
                    }
                }

                return getDataFromContainer;
            case GENERATE:
                // Type A again selects a boolean-expected calculator; the formula text comes from
                // the point's generation regulation.
                if(ProtocolDataType.A.equals(protocolSenderDataPoint.getProtocolPointType())) {
                    return  new PointDataCalculator<>(NumOrBool.BOOL,protocolSenderDataPoint.getGenerationRegulation(),protocolSenderDataPoint.getMagnification());
                }else{
                    return  new PointDataCalculator<>(NumOrBool.NUM,protocolSenderDataPoint.getGenerationRegulation(),protocolSenderDataPoint.getMagnification());
                }
            case FORECAST:
                // The forecast gainer always passes NUM to its parent, so no type check is made
                // here.
                return new ForecastDataGainer(protocolSenderDataPoint.getForecastForSendAttribute(),protocolSenderDataPoint.getMagnification());
            default:
                return null;
            //新增数据组装方式在此添加
        }
    }

}
