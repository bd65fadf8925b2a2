/*
 * Extends the packer so that environment data generated from the forecast can replace live
 * readings before normal packaging. When substitution is due, each mapped numeric field of the
 * generated entity is written into the container under its point id, and super.packageData then
 * reads those values back like live ones. Substitution happens in four cases: the parameter
 * "qzsyycqx" equals "1"; neither a protocol tunnel nor a file parse tunnel status exists; only the
 * file parse tunnel exists and reports LOSECONN; or the protocol tunnel status is outside
 * CORRECT_STATUS. Without points or a tunnelId, the generated entity is returned directly.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml;

import cn.hutool.core.date.DateTime;

import com.alibaba.fastjson.JSON;
import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.TunnelStatus;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.dataexchange.container.ProtocolTunnelContainer;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.service.EnvironmentDataAnyTimeGenerator;
import com.evravex.ipfcst.dataexchange.service.FileParseTunnelService;
import com.evravex.ipfcst.dataexchange.service.GetDataService;
import com.evravex.ipfcst.dataexchange.tunnelworker.BaseProtocolTunnel;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 通道异常或配置要求时，将预测数据生成的环境数据反向注入数据容器后再封装
 */
public class EquipmentDataPackerWithReverseInjection<T extends AbstractEquipmentStatusData> extends EquipmentDataPacker<T> {
    private static final Logger log = LoggerFactory.getLogger(EquipmentDataPackerWithReverseInjection.class);
    String tunnelId;
    /**
     * Both beans are looked up from the Spring context when the packer is constructed, so the
     * context must already be up.
     */
    SysParameterService sysParameterService = SpringContextHolder.getBean(SysParameterService.class);
    EnvironmentDataAnyTimeGenerator environmentDataGenerator = SpringContextHolder.getBean(EnvironmentDataAnyTimeGenerator.class);

    /**
     * @param t             该对象响应的实体类
     * @param tunnelId      该设备归属通道id
     * @param pointList 该对象响应的采集点集合
     */
    public EquipmentDataPackerWithReverseInjection(T t, String tunnelId, List<ProtocolGatherDataPoint> pointList) {
        super(t, pointList);
        this.tunnelId = tunnelId;
    }

    @Override
    public synchronized T packageData() throws DataExchangeException {
        // This shortcut bypasses the container and the parent's equipment number and time
        // stamping.
        if (getPointList() == null || getPointList().size() == 0 || tunnelId == null) {
            return getFakeDateBasedOnForecast();
        }
        //获取协议通道及文件解析通道的状态
        BaseProtocolTunnel tunnel = ProtocolTunnelContainer.getInstance().getTunnel(this.tunnelId);
        TunnelStatus fileParseTunnelStatus = SpringContextHolder.getBean(FileParseTunnelService.class).getFileParseTunnelStatus(tunnelId);
        //标识是否需要反向注入
        boolean flag = false;
        // The default "0" means a missing parameter never forces substitution by itself.
        if ("1".equals(sysParameterService.getSysParameter("qzsyycqx", "0")) || (tunnel == null && fileParseTunnelStatus == null)) {
            log.info("根据配置生成假数据");
            flag = true;
        } else {
            // The file parse tunnel status is consulted only when no protocol tunnel is registered
            // for the id.
            if (tunnel == null) {
                if (fileParseTunnelStatus == TunnelStatus.LOSECONN) {
                    log.info("{}-通道状态:{}", tunnelId, fileParseTunnelStatus);
                    flag = true;
                }
            } else if (!TunnelStatus.CORRECT_STATUS.contains(tunnel.getTunnelStatus())) {
                log.info("{}-通道状态:{}", tunnel.getTunnelId(), tunnel.getTunnelStatus());
                flag = true;
            }
        }

        if (flag) {
            log.info("使用预测气象生成环境数据");
            T t = getFakeDateBasedOnForecast();
            for (Map.Entry<ProtocolGatherDataPoint, Field> e : getPoint2FiledMap().entrySet()) {
                try {
                    // Only BigDecimal and Integer fields are injected; Boolean points keep
                    // whatever the container already holds.
                    if (BigDecimal.class.equals(e.getValue().getType())) {
                        getProtocolDataContainer().putNumber(e.getKey().getId(), (BigDecimal) e.getValue().get(t));
                    } else if (Integer.class.equals(e.getValue().getType())) {
                        getProtocolDataContainer().putNumber(e.getKey().getId(), BigDecimal.valueOf((Integer) e.getValue().get(t)));
                    }
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    log.error("反向注入包装类，反向注数据时发生异常");
                }
            }
        }

        // The parent reads the container, so injected values also pass through auditing and
        // rounding.
        return super.packageData();
    }


    /**
     * Only wind tower and weather station entities are replaced; any other type returns the
     * template t unchanged. Generation uses getEquipmentNo, which comes from the first gather
     * point.
     */
    public T getFakeDateBasedOnForecast() {
        GetDataService getDataService = SpringContextHolder.getBean(GetDataService.class);
        T t = getT();
        if (t instanceof WindTowerStatusData) {
            t = (T) environmentDataGenerator.getWindTowerDataGenerator(getEquipmentNo()).generateWindTowerData();

            log.info("测风塔" + getEquipmentNo() + "由于通道或配置原因使用预测数据生成的实时数据");
            log.info("测风塔" + getEquipmentNo() + "生成的假数据：" + ((WindTowerStatusData) t).iToString());

        } else if (t instanceof WeatherStationStatusData) {
            // Weather station data is requested for the current moment.
            t = (T) getDataService.getWeatherStationStatusData(getEquipmentNo(), DateTime.now().toJdkDate());
            log.info("气象站" + getEquipmentNo() + "由于通道或配置原因使用预测数据生成的实时数据");
            log.info("气象站" + getEquipmentNo() + "生成的假数据：" + JSON.toJSONString(t));
        }
        return t;
    }
}
