/*
 * Abstract source of one forwarded point's value: each subclass implements getData to produce a V.
 * It also holds the expected type (number or boolean) and a scale factor that the container and
 * forecast subclasses multiply into numeric results.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler;

import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import lombok.Data;

@Data
public abstract class BaseDataGainer<V> {
    NumOrBool expectedType;

    /**
     * Unboxed by BigDecimal.valueOf in the container and forecast gainers, so it must be non-null
     * when they scale a value.
     */
    Double magnification;

    public abstract V getData() throws DataExchangeException;

    public NumOrBool getExpectedType() {
        return expectedType;
    }

    public Double getMagnification() {
        return magnification;
    }

    public void setExpectedType(NumOrBool expectedType) {
        this.expectedType = expectedType;
    }

    public void setMagnification(Double magnification) {
        this.magnification = magnification;
    }

    public BaseDataGainer(NumOrBool expectedType, Double magnification) {
        this.expectedType = expectedType;
        this.magnification = magnification;
    }
}
