/*
 * Holds one power-curve calculator per wind turbine id in a process-wide singleton. It fills the
 * theoretical power (hub speed method) of turbine status records from their wind speed.
 * addWindTurbine compiles the turbine's power curve expression with Aviator and stores the
 * calculator under the turbine id. calculate finds the calculator by the record's equipment number
 * and lets it fill the value. A turbine must be added before its records are calculated, or they
 * pass through unchanged.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datapacker;

import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.Expression;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: 机头风速法计算器工厂，封装机头风速法的计算及结果注入
 */
public class TheoreticalPowerByHubSpeedCalculateFactory {
    private static final Logger log = LoggerFactory.getLogger(TheoreticalPowerByHubSpeedCalculateFactory.class);

    /**
     * Keyed by WindTurbineInfo id; adding the same id again replaces the earlier calculator.
     */
    private final Map<Integer, TheoreticalPowerByHubSpeedCalculator> calculators = new ConcurrentHashMap();


    public void addWindTurbine(WindTurbineInfo windTurbineInfo){
        if(windTurbineInfo==null){
            return ;
        }
        // A turbine with no power curve expression gets no calculator, so calculate leaves its
        // records untouched.
        if(StringUtils.isEmpty(windTurbineInfo.getPowerCurveFunction())){
            return ;
        }

        try {
            calculators.put(windTurbineInfo.getId(), new TheoreticalPowerByHubSpeedCalculator(windTurbineInfo));
        } catch (DataExchangeException e) {
            log.error("{}创建机头风速法算法失败",windTurbineInfo.getName());
        }
    }


    private TheoreticalPowerByHubSpeedCalculateFactory() {

    }


    public static final TheoreticalPowerByHubSpeedCalculateFactory getInstance() {
        return LazyHolder.INSTANCE;
    }


    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * makes that happen once.
     */
    private static class LazyHolder {
        private static final TheoreticalPowerByHubSpeedCalculateFactory INSTANCE = new TheoreticalPowerByHubSpeedCalculateFactory();
    }

    public WindTurbineStatusData calculate(WindTurbineStatusData windTurbineStatusData){
        // The record's equipment number must equal the turbine id used as the key in
        // addWindTurbine.
        if(calculators.containsKey(windTurbineStatusData.getEquipmentNo()) ){
            return calculators.get(windTurbineStatusData.getEquipmentNo()).calculate(windTurbineStatusData);
        }
        return windTurbineStatusData;
    }


    /**
     * @description: 机头风速法计算器,支持解析功率曲线的表达式，并根据风机实时风速/功率值，计算出理论功率
     */
    public class TheoreticalPowerByHubSpeedCalculator {

        private int equipmentNo;
        private String function;
        Expression compiledExp;


        public TheoreticalPowerByHubSpeedCalculator(WindTurbineInfo windTurbineInfo) throws DataExchangeException {
            this.equipmentNo = windTurbineInfo.getId();
            this.function = windTurbineInfo.getPowerCurveFunction();
            try {
                compiledExp =  AviatorEvaluator.compile(function);
            } catch (Exception e) {
                log.error("{}号风机的功率曲线公式解析失败，公式不可用",equipmentNo,e);
                throw new DataExchangeException(50001,"公式解析失败，公式不可用");
            }
            // X is seeded so the variable map is complete before the first calculation overwrites
            // it.
            params.put(X,BigDecimal.ZERO);
            this.correctState = windTurbineInfo.getCorrectState();
        }

        /**
         * Reused on every calculate call of this calculator and only ever holds the single
         * variable X.
         */
        private final Map<String,Object> params = new HashMap<>();
        private static final String X = "X";

        private final Integer correctState;


        public WindTurbineStatusData calculate(WindTurbineStatusData windTurbineStatusData){

            // Speed is compared with compareTo, so -99 at any scale (for example -99.00) also
            // returns the record with no theoretical power set.
            if(windTurbineStatusData.getWs()==null || windTurbineStatusData.getWs().compareTo(BigDecimal.valueOf(-99))==0){
                return windTurbineStatusData;
            }

            // A status other than the turbine's correctState forces a theoretical power of zero
            // instead of evaluating the curve.
            if(!windTurbineStatusData.getStatus().equals(correctState)){
                windTurbineStatusData.setTheoreticalPowerByHubSpeed(BigDecimal.ZERO);
                return windTurbineStatusData;
            }

            params.put(X,windTurbineStatusData.getWs());

            // The expression is evaluated with X set to the wind speed; toString lets any numeric
            // result type feed the BigDecimal parse.
            String result = compiledExp.execute(params).toString();
            try {
                // Rounds half-up to two places, for example 1234.5678 becomes 1234.57. A
                // non-numeric result is logged and leaves the field as it was.
                BigDecimal v = new BigDecimal(result).setScale(2, RoundingMode.HALF_UP);
                windTurbineStatusData.setTheoreticalPowerByHubSpeed(v);
            } catch (Exception e){
                log.error("{}号风机机头风速法计算结果出错",equipmentNo);
            }

            return windTurbineStatusData;
        }
    }
}
