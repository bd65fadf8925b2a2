/*
 * Reads a gathered point's latest value from the shared protocol data container and converts it to
 * the expected type. When a boolean is expected, numbers become booleans by their sign. When a
 * number is expected, booleans become 1 or 0, and numbers are scaled by magnification and rounded
 * half-up to two decimals.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml;

import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;

import java.math.BigDecimal;

public class GetDataFromContainer<V> extends BaseDataGainer<V> {
    Integer sourcePoint;

    public GetDataFromContainer(NumOrBool expectedType,Integer sourcePoint, Double magnification) {
        super(expectedType, magnification);
        this.sourcePoint=sourcePoint;
    }

    @Override
    public V getData() throws DataExchangeException {
        Object object=ProtocolDataContainer.getInstance().getData(sourcePoint);
        if(NumOrBool.BOOL.equals(getExpectedType())){
            // A positive number reads as true; zero or a negative number reads as false. Any other
            // object, including null, is returned unchanged.
            if(object instanceof BigDecimal)  object=((BigDecimal) object).signum()>0;
        }else {
            // Booleans map to 1 or 0 without magnification. Anything else is cast to BigDecimal,
            // so null or another type throws here. Example: 1.005 × 1 rounds to 1.01.
            if(object instanceof Boolean)  object=(boolean) object? BigDecimal.valueOf(1L) : BigDecimal.valueOf(0L);
            else  object=((BigDecimal)object).multiply(BigDecimal.valueOf(getMagnification())).setScale(2, BigDecimal.ROUND_HALF_UP);
        }
        return (V) object;
    }

    public Integer getSourcePoint() {
        return sourcePoint;
    }
}
