/*
 * Spring configuration that chooses which reference-power calculator to expose as a bean, using
 * the system parameter stored under YBJSF. Because the bean is lazy, the parameter is read and the
 * chosen calculator's init() runs when the bean is first requested, not at startup. As a
 * default-scoped bean it is built once, so a later change to the parameter does not swap the
 * calculator already created.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.powerofreference.iml;

import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.powerofreference.BasePowerOfReferenceCalculator;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/**
 * 根据系统参数选择理论功率计算器（"1" 为算法一，其余为算法二）
 */
@Configuration
public class BasePowerOfReferenceCalculatorConfig {

    private final static String YBJSF = "ybjsf";


    @Autowired
    SysParameterService sysParameterService;

    @Bean
    @Lazy
    public BasePowerOfReferenceCalculator basePowerOfReferenceCalculator(
            WindTurbineInfoService windTurbineInfoService,
            InverterInfoService inverterInfoService,
            ElectricFieldService electricFieldService,
            ProtocolGatherDataPointService protocolGatherDataPointService){
        // Only the exact string "1" selects algorithm one. Any other returned value, including
        // null or padded text, falls through to algorithm two.
        if ("1".equals(sysParameterService.getSysParameter(YBJSF, "1"))){
            return new PowerOfReferenceCalculator1(
                        windTurbineInfoService,
                        inverterInfoService,
                        electricFieldService,
                        protocolGatherDataPointService)
                    .init();
        }
        // Algorithm two is the fallback for every value other than "1".
        return new PowerOfReferenceCalculator2(
                    windTurbineInfoService,
                    inverterInfoService,
                    electricFieldService,
                    protocolGatherDataPointService)
                .init();
    }
}
