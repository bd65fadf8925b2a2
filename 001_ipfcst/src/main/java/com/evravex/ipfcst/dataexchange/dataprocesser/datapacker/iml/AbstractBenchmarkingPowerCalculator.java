/*
 * Totals benchmark power over every machine model in modelPowerMap. For each model, the average
 * benchmark power of its online units is multiplied by a unit count. The available total
 * multiplies by the online count and the theoretical total by the count of all units. Each model's
 * updateData is called before its totals are read, so modelPowerMap must be filled first.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;

/**
 * @description: 基准功率法计算总可用功率及总理论功率
 */
public class AbstractBenchmarkingPowerCalculator {

    Map<String,AbstractOneModelPower> modelPowerMap;


    /**
     * 计算基准功率法总可用理论功率
     * 各机型基准功率*该机型在线机组台数,然后求和
     */
    public BigDecimal getTotalAvailablePower(){
        BigDecimal total = BigDecimal.valueOf(0);
        for (AbstractOneModelPower p : modelPowerMap.values()) {
            // updateData runs first so the model's maps are refreshed, and the object it returns
            // supplies the total.
            total = total.add(p.updateData().oneModelTotalAvailablePower());
        }
        return total;
    }

    /**
     * 计算基准功率法总理论功率
     * 各机型基准功率*该机型总机组台数,然后求和
     */
    public BigDecimal getTotalTheoreticalPower(){
        BigDecimal total = BigDecimal.valueOf(0);
        for (AbstractOneModelPower p : modelPowerMap.values()) {
            total = total.add(p.updateData().oneModelTotalTheoreticalPower());
        }
        return total;
    }


    abstract class AbstractOneModelPower{
        /**
         * 某机型每台机组的基准功率
         */
        Map<Integer,BigDecimal> benchmarkPower;
        /**
         * 某机型每台机组的运行状态
         */
        Map<Integer,Boolean> machineStatus;


        /**
         * 计算某机型总可用功率
         * 该机型所有可用机组求平均再乘在线机组台数
         */
        protected BigDecimal oneModelTotalAvailablePower(){

            // Counts units whose status is true, for example {1:true, 2:false, 3:true} gives 2.
            int num = 0;
            for (Boolean b : machineStatus.values()) {
                if(b){
                    num ++;
                }
            }
            // For example, an average of 1500 with 2 online units gives 3000.
            return getBenchmarkAvg().multiply(BigDecimal.valueOf(num));

        }

        /**
         * 计算某机型总理论功率
         * 该机型所有机组求平均再乘以该机型总的风机台数
         */
        protected BigDecimal oneModelTotalTheoreticalPower(){
            // Multiplies by every unit in the status map, offline ones included, while the average
            // still comes from online units only.
            return getBenchmarkAvg().multiply(BigDecimal.valueOf(machineStatus.size()));
        }


        /**
         * 获取某机型可用机组功率平均值
         */
        protected BigDecimal getBenchmarkAvg(){
            BigDecimal avg = BigDecimal.valueOf(0d);
            int totalSample = 0;
            for (Map.Entry<Integer, BigDecimal> e : benchmarkPower.entrySet()) {
                // Units missing from machineStatus, or marked false, are left out of the average.
                if(machineStatus.containsKey(e.getKey())){
                    if(machineStatus.get(e.getKey())){
                        avg=avg.add(e.getValue());
                        totalSample ++;
                    }
                }
            }
            // With no online unit the average stays 0, so both totals are 0. Otherwise 1000 and
            // 2000 give 1500. DECIMAL64 caps the quotient at 16 digits, so a non-terminating
            // result such as 1/3 does not throw.
            if(totalSample!=0){
                avg=avg.divide(BigDecimal.valueOf(totalSample), MathContext.DECIMAL64);
            }
            return avg;
        }
        public abstract AbstractOneModelPower updateData();

    }
}
