/*
 * Per-point audit state that DataAuditor reads and rewrites: the last raw reading, the value being
 * reported, when the current unchanged run began, and the time of the last update.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser;

import java.math.BigDecimal;

import lombok.Data;

import org.joda.time.DateTime;

@Data
public class CheckDataRecode {

    private BigDecimal originalVal;
    private BigDecimal usedVal;
    private DateTime deadDataStartTime = DateTime.now();
    private DateTime time;

    public CheckDataRecode initValue(BigDecimal val , Double max,Double min){

        // Each field is set only while still null, so repeat calls keep existing state. A first
        // reading of -99 reports 0. Otherwise the reading is clamped: with max 100, a reading of
        // 120 reports 100.
        if(getUsedVal()==null){
            if((val.compareTo(BigDecimal.valueOf(-99L)) == 0)){
                setUsedVal(BigDecimal.ZERO);
            }else if(max!=null&&val.doubleValue()>max){
                setUsedVal(BigDecimal.valueOf(max));
            }else if(min!=null&&val.doubleValue()<min){
                setUsedVal(BigDecimal.valueOf(min));
            }else{
                setUsedVal(val);
            }
        }
        if(getOriginalVal()==null){
            setOriginalVal(val);
        }
        if(getTime()==null){
            setTime(DateTime.now());
        }

        return this;
    }

}
