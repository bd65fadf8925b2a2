/*
 * Defines the common shape of the reference-power calculators. Subclasses receive four services
 * through the constructor, then fill their own configuration and electricFieldType in init(), and
 * afterwards answer getEstimatePower() from live readings. init() returns the instance itself, so
 * a calculator can be built and set up in one expression, as the configuration class does.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.powerofreference;

import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

/**
 * 类描述：理论功率计算器基类。
 */
@Component
public abstract class BasePowerOfReferenceCalculator {

    protected WindTurbineInfoService windTurbineInfoService;

    protected InverterInfoService inverterInfoService;

    protected ElectricFieldService electricFieldService;

    protected ProtocolGatherDataPointService protocolGatherDataPointService;

    /**
     * The constructor does not set this; it stays null until a subclass's init() copies it from
     * the electric field record.
     */
    protected ElectricFieldTypeEnum electricFieldType;

    public BasePowerOfReferenceCalculator(
            WindTurbineInfoService windTurbineInfoService,
            InverterInfoService inverterInfoService,
            ElectricFieldService electricFieldService,
            ProtocolGatherDataPointService protocolGatherDataPointService
    ){
        this.windTurbineInfoService = windTurbineInfoService;
        this.electricFieldService = electricFieldService;
        this.inverterInfoService = inverterInfoService;
        this.protocolGatherDataPointService = protocolGatherDataPointService;
    }

    /**
     * 用于初始化各配置项，结果需要通过getEstimatePower()方法得到
     * @return 当前计算器
     */
    public abstract BasePowerOfReferenceCalculator init();

    /**
     * 获得预测功率
     * @return 预测功率
     */
    public abstract BigDecimal getEstimatePower();
}
